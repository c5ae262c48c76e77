package wsproxy;

/**
 * Callback for saving and reading byte content by file path.
 */
public interface CacheOP {
    void saveCache(String filepath, byte[] content);
    byte[] readCache(String filepath);
}
