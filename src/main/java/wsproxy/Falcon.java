package wsproxy;

import go.Seq;

import java.util.Arrays;

/**
 * Proxy for a Go object; all state stays on the Go side.
 */
public final class Falcon implements Seq.Proxy {
    static { Wsproxy.touch(); }

    public final int refnum;

    @Override public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }

    public Falcon(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }

    /**
     * Creates the Go-side object with the four callbacks and tracks the returned refnum.
     */
    public Falcon(Protector deal, ProxyCallback proxyCBK, TunController ctrl, Events events) { this.refnum = __NewFalcon(deal, proxyCBK, ctrl, events); Seq.trackGoRef(refnum, this); }

    public static native int __NewFalcon(Protector deal, ProxyCallback proxyCBK, TunController ctrl, Events events);

    public native String getCountry();

    public native boolean start(String param);

    public native String getState();

    public native String getMemInfo();

    public native String getLinkInfo();

    public native void setLogLevel(long v);

    public native void stop();

    public native boolean updateConfig(String param);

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
