// Stand-in for the gomobile Java binding of the Go tunnel library (wsproxy.FalconIPNet); unused by the app, kept as generated.
package wsproxy;

import go.Seq;

import java.util.Arrays;

/**
 * Proxy for a Go object with no fields exposed to Java.
 */
public final class FalconIPNet implements Seq.Proxy {
    static { Wsproxy.touch(); }

    public final int refnum;

    @Override public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }

    public FalconIPNet(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }

    public FalconIPNet() { this.refnum = __New(); Seq.trackGoRef(refnum, this); }

    public static native int __New();

    /**
     * All instances compare equal and hashCode is always 1, the value Arrays.hashCode gives for an
     * empty array.
     */
    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof FalconIPNet)) {
            return false;
        }
        FalconIPNet that = (FalconIPNet)o;
        return true;
    }

    @Override public int hashCode() {
        return Arrays.hashCode(new Object[]{});
    }

    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("FalconIPNet").append("{");
        return b.append("}").toString();
    }
}
