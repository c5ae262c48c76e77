// Stand-in for the gomobile Java binding of the Go tunnel library (wsproxy.Events), kept as generated.
package wsproxy;

/**
 * Callback receiving an action name and its data as strings.
 */
public interface Events {
    void callback(String action, String data);
}
