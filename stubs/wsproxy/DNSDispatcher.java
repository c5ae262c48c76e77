// Stand-in for the gomobile Java binding of the Go tunnel library (wsproxy.DNSDispatcher); unused by the app, kept as generated.
package wsproxy;

import go.Seq;

import java.util.Arrays;

/**
 * Proxy for a Go object; no fields are exposed for comparison.
 */
public final class DNSDispatcher implements Seq.Proxy {
    static { Wsproxy.touch(); }

    public final int refnum;

    @Override public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }

    public DNSDispatcher(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }

    public DNSDispatcher() { this.refnum = __New(); Seq.trackGoRef(refnum, this); }

    public static native int __New();

    /**
     * Native failures surface as a thrown Exception.
     */
    public native void buildDnsDialer() throws Exception;

    public native void setContext(FalconContext ctx);

    public native void setLogLevel(long v);

    /**
     * Every DNSDispatcher equals every other and all share one hash, whatever Go object they wrap.
     */
    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof DNSDispatcher)) {
            return false;
        }
        DNSDispatcher that = (DNSDispatcher)o;
        return true;
    }

    @Override public int hashCode() {
        return Arrays.hashCode(new Object[]{});
    }

    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("DNSDispatcher").append("{");
        return b.append("}").toString();
    }
}
