// Stand-in for the gomobile Java binding of the Go tunnel library (wsproxy.FalconNode); unused by the app, kept as generated.
package wsproxy;

import go.Seq;

import java.util.Arrays;

/**
 * Proxy for a Go object exposing only a country code through native accessors.
 */
public final class FalconNode implements Seq.Proxy {
    static { Wsproxy.touch(); }

    public final int refnum;

    @Override public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }

    public FalconNode(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }

    public FalconNode() { this.refnum = __New(); Seq.trackGoRef(refnum, this); }

    public static native int __New();


    public final native void setCountryCode(String v);

    public final native String getCountryCode();

    /**
     * Equal when both country codes are null or equal strings, even if the two proxies wrap
     * different Go objects.
     */
    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof FalconNode)) {
            return false;
        }
        FalconNode that = (FalconNode)o;
        String thisCountryCode = getCountryCode();
        String thatCountryCode = that.getCountryCode();
        if (thisCountryCode == null) {
            if (thatCountryCode != null) {
                return false;
            }
        } else if (!thisCountryCode.equals(thatCountryCode)) {
            return false;
        }
        return true;
    }

    /**
     * Matches equals by hashing only the country code; changing it after insertion into a hashed
     * collection loses the entry.
     */
    @Override public int hashCode() {
        return Arrays.hashCode(new Object[]{getCountryCode()});
    }

    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("FalconNode").append("{");
        b.append("CountryCode:").append(getCountryCode()).append(",");
        return b.append("}").toString();
    }
}
