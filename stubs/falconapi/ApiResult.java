// Stand-in for falconapi.ApiResult of the Go API agent (gomobile binding of falconapi).
package falconapi;

/**
 * Outcome of one API call: the HTTP status, the response body, the error kind ("" on success, else
 * private, server, network, changed, params, upgrade or unknown) and the agent's monitor report
 * (JSON, or "" when there is none).
 */
public final class ApiResult {
    private final long code;
    private final String body;
    private final String error;
    private final String monitorInfo;
    private final boolean successful;

    public ApiResult(long code, String body, String error, String monitorInfo, boolean successful) {
        this.code = code;
        this.body = body == null ? "" : body;
        this.error = error == null ? "" : error;
        this.monitorInfo = monitorInfo == null ? "" : monitorInfo;
        this.successful = successful;
    }

    public long getCode() { return code; }

    public String getBody() { return body; }

    public String getError() { return error; }

    public String getMonitorInfo() { return monitorInfo; }

    public boolean isSuccessful() { return successful; }

    /** Releases the Go-side object; the stand-in holds nothing to release. */
    public void destroy() { }
}
