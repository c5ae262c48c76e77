// Stand-in for falconapi.IxbeVan, the Go API agent (gomobile binding of falconapi).
package falconapi;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valtavo.logic.core.application.ADFreeBaseApplication;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The API agent, built from the config JSON that IxbeVanManager writes (hosts and IPs per classify,
 * SNI hosts, stage flag, package and API version).
 *
 * The stand-in keeps the config's hosts unused (they stay hidden): it sends every call to the base
 * URL of the system property {@code falconapi.base} (e.g. "http://127.0.0.1:PORT") followed by the
 * descriptor's uri. Without that property every call fails with "network". The account ids go in
 * the headers X-Gid and X-Rid, the auto-upload name of a log in X-Log-Name.
 */
public final class IxbeVan {
    public static final String BASE_PROPERTY = "falconapi.base";

    private static final ExecutorService CALLS = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "falconapi-call");
        t.setDaemon(true);
        return t;
    });

    private static final HttpClient CLIENT = HttpClient.newBuilder()
            .version(HttpClient.Version.HTTP_1_1)
            .connectTimeout(Duration.ofSeconds(10))
            .executor(CALLS)
            .build();

    public IxbeVan(String config) {
    }

    /**
     * Starts one call described by {@code descriptor} ({"method","classify","uri","type"[,"log_extra"]})
     * with {@code body} (JSON bytes, or for type "binary" the path of the file to upload). Calls
     * {@code callback} exactly once, on an agent thread, and returns the handle of the started call,
     * or null when the call could not start.
     */
    public Object callAPI(String descriptor, byte[] body, AsyncCallback callback) {
        if (descriptor == null || callback == null) {
            return null;
        }
        JsonObject request;
        try {
            request = JsonParser.parseString(descriptor).getAsJsonObject();
        } catch (RuntimeException e) {
            return null;
        }
        return CALLS.submit(() -> callback.callback(perform(request, body)));
    }

    private static ApiResult perform(JsonObject request, byte[] body) {
        String base = System.getProperty(BASE_PROPERTY, "");
        long start = System.currentTimeMillis();
        if (base.isEmpty()) {
            return new ApiResult(0, "", "network", "", false);
        }
        try {
            String uri = text(request, "uri");
            String method = text(request, "method").isEmpty() ? "GET" : text(request, "method");
            byte[] payload = body == null ? new byte[0] : body;
            String contentType = "application/json";
            if ("binary".equals(text(request, "type"))) {
                payload = Files.readAllBytes(Paths.get(new String(payload, "UTF-8")));
                contentType = "application/octet-stream";
            }
            HttpRequest.Builder builder = HttpRequest.newBuilder(URI.create(base.replaceAll("/+$", "") + "/" + uri.replaceAll("^/+", "")))
                    .timeout(Duration.ofSeconds(20))
                    .header("Content-Type", contentType)
                    .header("X-Gid", String.valueOf(ADFreeBaseApplication.INSTANCE.getGid()))
                    .header("X-Rid", String.valueOf(ADFreeBaseApplication.INSTANCE.getRid()))
                    .method(method, "GET".equals(method) ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofByteArray(payload));
            JsonElement extra = request.get("log_extra");
            if (extra != null && extra.isJsonObject() && extra.getAsJsonObject().has("auto_upload_name")) {
                builder.header("X-Log-Name", extra.getAsJsonObject().get("auto_upload_name").getAsString());
            }
            HttpResponse<String> response = CLIENT.send(builder.build(), HttpResponse.BodyHandlers.ofString());
            int code = response.statusCode();
            boolean ok = (code >= 200 && code < 300) || code == 304;
            return new ApiResult(code, response.body(), ok ? "" : errorKind(code), monitor(base, ok, start), ok);
        } catch (Exception e) {
            if (e instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
            return new ApiResult(0, "", "network", monitor(base, false, start), false);
        }
    }

    /** The error kind of a failed HTTP status. */
    private static String errorKind(int code) {
        if (code >= 500) return "server";
        if (code == 401 || code == 403) return "private";
        if (code == 409) return "changed";
        if (code == 426) return "upgrade";
        if (code >= 400) return "params";
        return "unknown";
    }

    /** The agent's report of one call: one host, no IP list, no scan. */
    private static String monitor(String base, boolean ok, long start) {
        JsonObject ip = new JsonObject();
        ip.addProperty("idle", 0);
        ip.addProperty("checking", 0);
        ip.addProperty("available", ok ? 1 : 0);
        ip.addProperty("disabled", ok ? 0 : 1);
        JsonObject count = new JsonObject();
        count.add("ip", ip);
        count.addProperty("host", 1);
        JsonObject scan = new JsonObject();
        scan.addProperty("ip", 0);
        scan.addProperty("sni", 0);
        JsonObject info = new JsonObject();
        info.addProperty("endpoint", URI.create(base).getAuthority());
        info.add("count", count);
        info.add("scan", scan);
        info.addProperty("result", ok ? "success" : "failed");
        info.addProperty("took", System.currentTimeMillis() - start);
        return info.toString();
    }

    private static String text(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }
}
