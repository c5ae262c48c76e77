// Stand-in for falconapi.IxbeVan, the Go API agent (gomobile binding of falconapi).
package falconapi;

/**
 * The API agent, built from the config JSON that IxbeVanManager writes (hosts and IPs per classify,
 * SNI hosts, stage flag, package and API version). It chooses the host by the descriptor's classify
 * and performs the call.
 *
 * The stand-in does not reach any server yet: every call answers at once with a "network" failure.
 */
public final class IxbeVan {
    private final String config;

    public IxbeVan(String config) {
        this.config = config == null ? "" : config;
    }

    public String getConfig() { return config; }

    /**
     * Starts one call described by {@code descriptor} ({"method","classify","uri","type"[,"log_extra"]})
     * with {@code body} (JSON bytes, or for type "binary" the path of the file to upload). Calls
     * {@code callback} exactly once and returns the handle of the started call, or null when the call
     * could not start.
     */
    public Object callAPI(String descriptor, byte[] body, AsyncCallback callback) {
        if (descriptor == null || callback == null) {
            return null;
        }
        Object handle = new Object();
        callback.callback(new ApiResult(0, "", "network", "", false));
        return handle;
    }
}
