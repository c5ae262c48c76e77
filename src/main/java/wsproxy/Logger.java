package wsproxy;

public interface Logger {
    /**
     * Takes raw bytes and returns a long; may throw any Exception.
     */
    long write(byte[] data) throws Exception;
}
