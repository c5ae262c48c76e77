// Stand-in for the app's API server (the hidden hosts of FreeAppConfig), serving the endpoints the app calls on this machine.
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A small HTTP server keeping the API's state in memory: registered devices (gid and rid per
 * client id), the notices each device was sent (read on later fetches), the node list and its
 * version (the time it was published), the latest release, the ad units per position (sent with
 * every account answer); uploaded logs are stored under the
 * upload folder. Paths are "/appNN/...", where NN is the API version of
 * the client; versions below {@link #MIN_API} are told to upgrade.
 *
 * Answers: 200 with status 0 (login: 0 new device, 1 returner), 304 for an unchanged node list,
 * 400 (status 1 bad body, 2 missing field, 4 unknown path) for bad input, 401 (status 3) for an
 * unknown device, 409 with the device's gid and rid when the rid sent is not the device's, 426 with
 * upgrade info for an API version that is too old.
 */
public final class ApiServer {
    public static final int MIN_API = 28;
    private static final Pattern PATH = Pattern.compile("^/app(\\d+)(/.*)$");

    private final HttpServer server;
    private final File uploadDir;
    private final Map<String, Device> devicesByClient = new HashMap<>();
    private final Map<Long, Device> devicesByGid = new HashMap<>();
    private final List<JsonObject> notices = new ArrayList<>();
    private final JsonArray nodes = new JsonArray();
    private final String nodeVersion;
    private final JsonObject ads = new JsonObject();
    private volatile String[] autoLog = {"shell_log"};
    private long nextGid = 100001;
    private int uploads;

    private static final class Device {
        long gid;
        long rid;
        String clientId;
        long registerTime;
        JsonObject info = new JsonObject();
        final Set<String> seenNotices = new HashSet<>();
    }

    private ApiServer(HttpServer server, File uploadDir) {
        this.server = server;
        this.uploadDir = uploadDir;
        String host = server.getAddress().getAddress().getHostAddress();
        String[][] countries = {{"us", "United States"}, {"de", "Germany"}, {"jp", "Japan"}};
        for (String[] c : countries) {
            JsonObject node = new JsonObject();
            node.addProperty("country", c[0]);
            node.addProperty("name", c[1]);
            node.addProperty("ip", host);
            nodes.add(node);
        }
        nodeVersion = Long.toString(System.currentTimeMillis());
        JsonObject positions = new JsonObject();
        String[][] slots = {{"open-cold-first", "app"}, {"open-cold-unlink", "app"}, {"open-hot-unlink", "app"},
                {"link-after", "x"}, {"link-extend", "reward"}, {"link-boost", "reward"},
                {"maindown", "banner"}, {"maindown-linked", "native"}};
        for (String[] s : slots) {
            JsonObject position = new JsonObject();
            position.addProperty("name", s[0]);
            JsonArray ids = new JsonArray();
            for (int level = 1; level <= 3; level++) ids.add("unit-" + s[0] + "-" + level);
            position.add("id", ids);
            position.addProperty("format", s[1]);
            positions.add(s[0], position);
        }
        ads.add("position", positions);
        addNotice("normal", "Welcome", "Thanks for installing.", false);
        addNotice("discounts", "Service notice", "Some lines are being upgraded.", true);
    }

    /** Starts the server on the loopback address; port 0 takes any free port. */
    public static ApiServer start(int port, File uploadDir) {
        HttpServer http;
        try {
            http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        ApiServer api = new ApiServer(http, uploadDir);
        http.createContext("/", api::handle);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "api-server");
            t.setDaemon(true);
            return t;
        }));
        http.start();
        return api;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The log names the account answers ask the app to upload by itself ("shell_log" at start). */
    public void setAutoLog(String... names) {
        autoLog = names;
    }

    private void addNotice(String attribute, String title, String content, boolean urgent) {
        JsonObject n = new JsonObject();
        n.addProperty("notice_id", Integer.toString(notices.size() + 1));
        n.addProperty("title", title);
        n.addProperty("content", content);
        n.addProperty("attribute", attribute);
        n.addProperty("is_urgency", urgent);
        notices.add(n);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            byte[] body = readAll(ex.getRequestBody());
            Matcher m = PATH.matcher(ex.getRequestURI().getPath());
            Reply reply;
            if (!m.matches()) {
                reply = error(400, 4, "unknown path");
            } else if (Integer.parseInt(m.group(1)) < MIN_API) {
                reply = upgradeRequired();
            } else {
                synchronized (this) {
                    reply = route(ex, m.group(2), query(ex.getRequestURI().getRawQuery()), body);
                }
            }
            byte[] out = reply.body == null ? new byte[0] : reply.body.toString().getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json");
            ex.sendResponseHeaders(reply.code, reply.code == 304 || out.length == 0 ? -1 : out.length);
            if (out.length > 0 && reply.code != 304) {
                try (OutputStream os = ex.getResponseBody()) {
                    os.write(out);
                }
            }
        } catch (RuntimeException e) {
            byte[] out = error(500, 5, String.valueOf(e)).body.toString().getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(500, out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        } finally {
            ex.close();
        }
    }

    private Reply route(HttpExchange ex, String path, Map<String, String> query, byte[] body) throws IOException {
        String method = ex.getRequestMethod();
        Device device = devicesByGid.get(parseLong(ex.getRequestHeaders().getFirst("X-Gid")));
        long rid = parseLong(ex.getRequestHeaders().getFirst("X-Rid"));
        switch (method + " " + path) {
            case "POST /device":
                return register(body);
            case "PATCH /device":
                if (device == null) return error(401, 3, "unknown device");
                if (device.rid != rid) return changed(device);
                return updateDevice(device, body);
            case "POST /app/log":
            case "POST /app/log/auto":
                if (device != null && device.rid != rid) return changed(device);
                return storeLog(device, path.endsWith("/auto") ? ex.getRequestHeaders().getFirst("X-Log-Name") : "manual", body);
            case "GET /app/upgrade":
                if (!query.containsKey("has_google")) return error(400, 2, "has_google required");
                return upgradeInfo(device, query);
            case "GET /app/notice":
                return notices(device);
            case "GET /nodes":
                if (!query.containsKey("version")) return error(400, 2, "version required");
                if (nodeVersion.equals(query.get("version"))) return new Reply(304, null);
                JsonObject r = ok(device);
                r.addProperty("version", nodeVersion);
                r.add("list", nodes.deepCopy());
                return new Reply(200, r);
            default:
                return error(400, 4, "unknown path");
        }
    }

    private Reply register(byte[] body) {
        JsonObject req = json(body);
        if (req == null) return error(400, 1, "bad body");
        String clientId = req.has("client_id") && !req.get("client_id").isJsonNull() ? req.get("client_id").getAsString() : "";
        if (clientId.isEmpty()) return error(400, 2, "client_id required");
        Device device = devicesByClient.get(clientId);
        int status = 1;
        if (device == null) {
            status = 0;
            device = new Device();
            device.gid = nextGid++;
            device.rid = (long) (Math.random() * 1_000_000_000L) + 1;
            device.clientId = clientId;
            device.registerTime = System.currentTimeMillis() / 1000;
            devicesByClient.put(clientId, device);
            devicesByGid.put(device.gid, device);
        }
        for (String key : new String[]{"alias", "root", "brand", "type", "virtual"}) {
            if (req.has(key)) device.info.add(key, req.get(key));
        }
        JsonObject r = account(device);
        r.addProperty("status", status);
        if (status == 0) r.addProperty("login_tip", "Welcome, " + (req.has("alias") ? req.get("alias").getAsString() : "new user"));
        return new Reply(200, r);
    }

    private Reply updateDevice(Device device, byte[] body) {
        JsonObject req = json(body);
        if (req == null) return error(400, 1, "bad body");
        for (Map.Entry<String, JsonElement> e : req.entrySet()) {
            device.info.add(e.getKey(), e.getValue());
        }
        return new Reply(200, account(device));
    }

    private JsonObject account(Device device) {
        JsonObject r = ok(device);
        r.addProperty("username", "user" + device.gid);
        r.addProperty("edate", 0L);
        r.addProperty("level", "standard");
        r.addProperty("log_level", "info");
        r.addProperty("register_time", device.registerTime);
        if (device.info.has("country")) r.add("country", device.info.get("country"));
        JsonArray names = new JsonArray();
        for (String name : autoLog) names.add(name);
        r.add("auto_log", names);
        r.add("ads", ads);
        return r;
    }

    private Reply storeLog(Device device, String name, byte[] body) throws IOException {
        if (body.length == 0) return error(400, 2, "empty log");
        if (name == null || !name.matches("[A-Za-z0-9_]+")) return error(400, 2, "bad log name");
        File dir = new File(uploadDir, device == null ? "anonymous" : Long.toString(device.gid));
        if (!dir.isDirectory() && !dir.mkdirs()) throw new IllegalStateException("cannot create " + dir);
        Files.write(new File(dir, name + "-" + (++uploads) + ".log").toPath(), body);
        JsonObject r = ok(device);
        r.addProperty("log_level", "info");
        return new Reply(200, r);
    }

    private Reply upgradeInfo(Device device, Map<String, String> query) {
        JsonObject r = ok(device);
        r.addProperty("version", Integer.toString(MIN_API));
        r.addProperty("title", "Version " + MIN_API);
        r.addProperty("desc", "Latest release" + (query.containsKey("country") ? " for " + query.get("country") : ""));
        r.addProperty("url", downloadUrl());
        return new Reply(200, r);
    }

    private String downloadUrl() {
        InetSocketAddress a = server.getAddress();
        return "http://" + a.getAddress().getHostAddress() + ":" + a.getPort() + "/download/app" + MIN_API + ".apk";
    }

    private Reply notices(Device device) {
        JsonObject r = ok(device);
        JsonArray list = new JsonArray();
        for (JsonObject n : notices) {
            JsonObject copy = n.deepCopy();
            String id = n.get("notice_id").getAsString();
            copy.addProperty("has_read", device != null && !device.seenNotices.add(id));
            list.add(copy);
        }
        r.add("notice", list);
        return new Reply(200, r);
    }

    private Reply upgradeRequired() {
        Reply r = error(426, 35, "upgrade required");
        JsonObject upgrade = new JsonObject();
        upgrade.addProperty("desc", "This version is no longer supported.");
        upgrade.addProperty("button", "Upgrade");
        upgrade.addProperty("url", downloadUrl());
        r.body.add("upgrade", upgrade);
        return r;
    }

    private Reply changed(Device device) {
        Reply r = error(409, 6, "account changed");
        r.body.addProperty("gid", Long.toString(device.gid));
        r.body.addProperty("rid", Long.toString(device.rid));
        return r;
    }

    private static JsonObject ok(Device device) {
        JsonObject r = new JsonObject();
        r.addProperty("status", 0);
        if (device != null) {
            r.addProperty("gid", Long.toString(device.gid));
            r.addProperty("rid", Long.toString(device.rid));
        }
        return r;
    }

    private static Reply error(int code, int status, String message) {
        JsonObject r = new JsonObject();
        r.addProperty("status", status);
        r.addProperty("error", message);
        return new Reply(code, r);
    }

    private static final class Reply {
        final int code;
        final JsonObject body;

        Reply(int code, JsonObject body) {
            this.code = code;
            this.body = body;
        }
    }

    private static JsonObject json(byte[] body) {
        try {
            JsonElement e = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
            return e.isJsonObject() ? e.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    private static long parseLong(String s) {
        try {
            return s == null ? 0 : Long.parseLong(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try (InputStream is = in) {
            return is.readAllBytes();
        }
    }
}
