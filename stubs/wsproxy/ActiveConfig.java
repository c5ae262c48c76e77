// Stand-in for the gomobile Java binding of the Go tunnel library (wsproxy.ActiveConfig); unused by the app, kept as generated.
package wsproxy;

import go.Seq;

import java.util.Arrays;

/**
 * Java proxy for a Go object identified by refnum; Seq tracks each proxy against that reference.
 */
public final class ActiveConfig implements Seq.Proxy {
    static { Wsproxy.touch(); }

    public final int refnum;

    /**
     * Registers one more Go reference for this proxy before its refnum is handed out.
     */
    @Override public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }

    public ActiveConfig(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }

    /**
     * Allocates a new Go-side object and registers this proxy for it.
     */
    public ActiveConfig() { this.refnum = __New(); Seq.trackGoRef(refnum, this); }

    public static native int __New();


    public final native void setRandonContent(String v);

    public final native String getRandonContent();

    /**
     * Compares only RandonContent via native getters, so proxies of different Go objects are equal
     * when contents match.
     */
    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof ActiveConfig)) {
            return false;
        }
        ActiveConfig that = (ActiveConfig)o;
        String thisRandonContent = getRandonContent();
        String thatRandonContent = that.getRandonContent();
        if (thisRandonContent == null) {
            if (thatRandonContent != null) {
                return false;
            }
        } else if (!thisRandonContent.equals(thatRandonContent)) {
            return false;
        }
        return true;
    }

    @Override public int hashCode() {
        return Arrays.hashCode(new Object[]{getRandonContent()});
    }

    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("ActiveConfig").append("{");
        b.append("RandonContent:").append(getRandonContent()).append(",");
        return b.append("}").toString();
    }
}
