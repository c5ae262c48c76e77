// Stand-in for the gomobile Java binding of the Go tunnel library (wsproxy.CacheOP); unused by the app, kept as generated.
package wsproxy;

/**
 * Callback for saving and reading byte content by file path.
 */
public interface CacheOP {
    void saveCache(String filepath, byte[] content);
    byte[] readCache(String filepath);
}
