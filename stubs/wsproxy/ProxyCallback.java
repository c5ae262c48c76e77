// Stand-in for the gomobile interface wsproxy.ProxyCallback of the Go tunnel library.
package wsproxy;

/**
 * Engine to app: deal results, state changes ("connecting", "connected", "disconnecting",
 * "disconnected") and traffic counters.
 */
public interface ProxyCallback {
    void onDealFailed(String status, String jsonStr);

    void onDealSucceed(String status, String jsonStr);

    void onStateChanged(String current, String old);

    void onTrafficUpdated(long txBytes, long rxBytes, long totalTxBytes, long totalRxBytes);
}
