// Stand-in for falconapi.AsyncCallback of the Go API agent (gomobile binding of falconapi).
package falconapi;

/**
 * Receives the one result of an API call, on any thread.
 */
public interface AsyncCallback {
    void callback(ApiResult result);
}
