// Stand-in for the gomobile Java binding of the Go tunnel library (wsproxy.FalconUpdate); unused by the app, kept as generated.
package wsproxy;

import go.Seq;

import java.util.Arrays;

/**
 * Proxy for a Go object holding a version and an update URL.
 */
public final class FalconUpdate implements Seq.Proxy {
    static { Wsproxy.touch(); }

    public final int refnum;

    @Override public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }

    public FalconUpdate(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }

    public FalconUpdate() { this.refnum = __New(); Seq.trackGoRef(refnum, this); }

    public static native int __New();


    public final native void setVersion(String v);

    public final native String getVersion();

    public final native void setUpdateURL(String v);

    public final native String getUpdateURL();

    /**
     * Compares Version, then UpdateURL, each null-safe: two nulls match, null against non-null
     * does not.
     */
    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof FalconUpdate)) {
            return false;
        }
        FalconUpdate that = (FalconUpdate)o;
        String thisVersion = getVersion();
        String thatVersion = that.getVersion();
        if (thisVersion == null) {
            if (thatVersion != null) {
                return false;
            }
        } else if (!thisVersion.equals(thatVersion)) {
            return false;
        }
        String thisUpdateURL = getUpdateURL();
        String thatUpdateURL = that.getUpdateURL();
        if (thisUpdateURL == null) {
            if (thatUpdateURL != null) {
                return false;
            }
        } else if (!thisUpdateURL.equals(thatUpdateURL)) {
            return false;
        }
        return true;
    }

    /**
     * Hashes the same two fields as equals; with both null the result is 31 * (31 * 1 + 0) + 0 =
     * 961.
     */
    @Override public int hashCode() {
        return Arrays.hashCode(new Object[]{getVersion(), getUpdateURL()});
    }

    /**
     * Output keeps a trailing comma before the brace, e.g.
     * FalconUpdate{Version:1,UpdateURL:null,}.
     */
    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("FalconUpdate").append("{");
        b.append("Version:").append(getVersion()).append(",");
        b.append("UpdateURL:").append(getUpdateURL()).append(",");
        return b.append("}").toString();
    }
}
