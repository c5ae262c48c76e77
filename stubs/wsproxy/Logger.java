// Stand-in for the gomobile Java binding of the Go tunnel library (wsproxy.Logger); unused by the app, kept as generated.
package wsproxy;

public interface Logger {
    /**
     * Takes raw bytes and returns a long; may throw any Exception.
     */
    long write(byte[] data) throws Exception;
}
