// Stand-in for the gomobile Java binding of the Go tunnel library (wsproxy.InitConfig); unused by the app, kept as generated.
package wsproxy;

import go.Seq;

import java.util.Arrays;

/**
 * Proxy for a Go object with no fields exposed to Java.
 */
public final class InitConfig implements Seq.Proxy {
    static { Wsproxy.touch(); }

    public final int refnum;

    @Override public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }

    public InitConfig(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }

    public InitConfig() { this.refnum = __New(); Seq.trackGoRef(refnum, this); }

    public static native int __New();

    /**
     * Every InitConfig equals every other, and hashCode is always 1, the hash of an empty array.
     */
    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof InitConfig)) {
            return false;
        }
        InitConfig that = (InitConfig)o;
        return true;
    }

    @Override public int hashCode() {
        return Arrays.hashCode(new Object[]{});
    }

    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("InitConfig").append("{");
        return b.append("}").toString();
    }
}
