// Stand-in for the Go tunnel engine (wsproxy.Falcon, gomobile binding): a plain Java tunnel that moves no packets and, under Robolectric, goes on without a real TUN.
package wsproxy;

import android.os.Build;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import go.Seq;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The Go engine's natives are replaced by Java bodies. start() asks the TunController for a
 * tunnel and reports the states connecting and connected and the link info. No packet is read or
 * written, so no traffic is reported, and getAndroidTunFD() and protectFd() are never called.
 * Robolectric's VpnService.Builder builds no TUN (addAddress needs libcore, establish() returns
 * null), so there the connection goes on without a tunnel; elsewhere it fails with "Tun start
 * failed", as the engine does. Tests may switch this with {@link #setRequireTun}.
 */
public final class Falcon implements Seq.Proxy {
    static { Wsproxy.touch(); }

    private static final AtomicInteger nextRefnum = new AtomicInteger(1);

    private static volatile boolean requireTun = !"robolectric".equals(Build.FINGERPRINT);

    private static volatile Falcon latest;

    private static final String TUN_ADDRESS = "10.8.0.2";

    public final int refnum;

    private final Protector protector;
    private final ProxyCallback callback;
    private final TunController tunController;
    private final Events events;

    private volatile String state = "disconnected";
    private volatile String linkInfo = "";
    private volatile long logLevel;

    private String serverCountry = "";
    private String hostname = "";
    private String clientCountry = "";
    private String dns = "";
    private long tcpLimit;
    private long udpLimit;
    private String gid = "";
    private String rid = "";

    @Override public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }

    public Falcon(int refnum) {
        this.refnum = refnum;
        this.protector = null;
        this.callback = null;
        this.tunController = null;
        this.events = null;
        Seq.trackGoRef(refnum, this);
    }

    /**
     * Creates the engine with the four callbacks and tracks the returned refnum.
     */
    public Falcon(Protector deal, ProxyCallback proxyCBK, TunController ctrl, Events events) {
        this.refnum = __NewFalcon(deal, proxyCBK, ctrl, events);
        this.protector = deal;
        this.callback = proxyCBK;
        this.tunController = ctrl;
        this.events = events;
        Seq.trackGoRef(refnum, this);
        latest = this;
    }

    public static int __NewFalcon(Protector deal, ProxyCallback proxyCBK, TunController ctrl, Events events) {
        return nextRefnum.getAndIncrement();
    }

    public String getCountry() {
        return serverCountry;
    }

    /**
     * Parses the start config, brings the tunnel up and reports connecting, connected and the
     * link info. Throws "Tun start failed" when the tunnel can't be built and a TUN is required.
     */
    public synchronized boolean start(String param) {
        applyConfig(param);
        String old = state;
        state = "connecting";
        callback.onStateChanged("connecting", old);
        String dnsServer = dns.isEmpty() ? "8.8.8.8" : dns;
        boolean ok;
        try {
            ok = tunController.start(TUN_ADDRESS, dnsServer);
        } catch (LinkageError e) {
            // Robolectric's VpnService.Builder.addAddress needs libcore's InetAddress.parseNumericAddress.
            ok = false;
        }
        if (!ok && requireTun) {
            state = "disconnected";
            callback.onStateChanged("disconnected", "connecting");
            throw new RuntimeException("Tun start failed");
        }
        linkInfo = buildLinkInfo();
        state = "connected";
        callback.onStateChanged("connected", "connecting");
        callback.onDealSucceed("connect", linkInfo);
        return true;
    }

    public String getState() {
        return state;
    }

    public String getMemInfo() {
        return "{}";
    }

    public String getLinkInfo() {
        return linkInfo;
    }

    public void setLogLevel(long v) {
        logLevel = v;
    }

    /**
     * Reports disconnecting and disconnected. Does nothing when already disconnected.
     */
    public synchronized void stop() {
        if ("disconnected".equals(state)) {
            return;
        }
        String old = state;
        state = "disconnecting";
        callback.onStateChanged("disconnecting", old);
        tunController.stop();
        state = "disconnected";
        linkInfo = "";
        callback.onStateChanged("disconnected", "disconnecting");
        callback.onDealSucceed("disconnect", "{}");
    }

    /**
     * Merges limits, DNS and server into the running config. A new server country gives new link
     * info. Returns false when not connected.
     */
    public synchronized boolean updateConfig(String param) {
        if (!"connected".equals(state)) {
            return false;
        }
        String oldCountry = serverCountry;
        applyConfig(param);
        if (!oldCountry.equals(serverCountry)) {
            linkInfo = buildLinkInfo();
            callback.onDealSucceed("connect", linkInfo);
        }
        return true;
    }

    /**
     * Test hook: whether a failed TUN start ends the connection with "Tun start failed".
     */
    public static void setRequireTun(boolean required) {
        requireTun = required;
    }

    /**
     * Test hook: the engine created last, or null.
     */
    public static Falcon latest() {
        return latest;
    }

    /**
     * Test hook: reports a failed deal with the given errno, optionally asking for an upgrade,
     * then brings the state down to disconnected.
     */
    public synchronized void failForTest(String status, int errno, boolean withUpgrade) {
        JsonObject result = new JsonObject();
        result.addProperty("errno", errno);
        if (withUpgrade) {
            JsonObject upgrade = new JsonObject();
            upgrade.addProperty("version", "9.9.9");
            upgrade.addProperty("url", "http://localhost/x.apk");
            JsonObject extension = new JsonObject();
            extension.add("upgrade", upgrade);
            result.add("extension", extension);
        }
        callback.onDealFailed(status, result.toString());
        if (!"disconnected".equals(state)) {
            String old = state;
            state = "disconnected";
            linkInfo = "";
            callback.onStateChanged("disconnected", old);
        }
    }

    private void applyConfig(String param) {
        JsonObject root = JsonParser.parseString(param).getAsJsonObject();
        JsonObject server = object(root, "server");
        if (server != null) {
            serverCountry = string(server, "country", serverCountry);
            JsonObject url = object(server, "url");
            if (url != null) {
                hostname = string(url, "hostname", hostname);
            }
        }
        JsonObject client = object(root, "client");
        if (client != null) {
            clientCountry = string(client, "country", clientCountry);
            JsonElement dnsList = client.get("dns");
            if (dnsList != null && dnsList.isJsonArray()) {
                JsonArray array = dnsList.getAsJsonArray();
                dns = array.size() > 0 && !array.get(0).isJsonNull() ? array.get(0).getAsString() : "";
            }
            if (client.has("tcplimit")) {
                tcpLimit = client.get("tcplimit").getAsLong();
            }
            if (client.has("udplimit")) {
                udpLimit = client.get("udplimit").getAsLong();
            }
        }
        JsonObject account = object(root, "account");
        if (account != null) {
            gid = string(account, "gid", gid);
            rid = string(account, "rid", rid);
        }
    }

    private String buildLinkInfo() {
        JsonObject location = new JsonObject();
        location.addProperty("country", clientCountry);
        location.addProperty("ip", TUN_ADDRESS);
        JsonObject remote = new JsonObject();
        remote.addProperty("country", serverCountry);
        JsonObject info = new JsonObject();
        info.add("location", location);
        info.add("remote", remote);
        return info.toString();
    }

    private static JsonObject object(JsonObject parent, String name) {
        JsonElement element = parent.get(name);
        return element != null && element.isJsonObject() ? element.getAsJsonObject() : null;
    }

    private static String string(JsonObject parent, String name, String fallback) {
        JsonElement element = parent.get(name);
        return element != null && !element.isJsonNull() ? element.getAsString() : fallback;
    }

    /**
     * Every Falcon equals every other and hashCode is always 1, the hash of an empty array, so
     * instances cannot be told apart in a set or map.
     */
    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof Falcon)) {
            return false;
        }
        Falcon that = (Falcon)o;
        return true;
    }

    @Override public int hashCode() {
        return Arrays.hashCode(new Object[]{});
    }

    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("Falcon").append("{");
        return b.append("}").toString();
    }
}
