package wsproxy;

/**
 * Callback receiving an action name and its data as strings.
 */
public interface Events {
    void callback(String action, String data);
}
