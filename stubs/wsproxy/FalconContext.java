// Stand-in for the gomobile Java binding of the Go tunnel library (wsproxy.FalconContext); unused by the app, kept as generated.
package wsproxy;

import go.Seq;

import java.util.Arrays;

/**
 * Proxy for a Go object holding client and server settings; every getter and setter is a native
 * call.
 */
public final class FalconContext implements Seq.Proxy {
    static { Wsproxy.touch(); }

    public final int refnum;

    @Override public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }

    public FalconContext(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }

    /**
     * Allocates a new Go-side context and registers this proxy for it.
     */
    public FalconContext() { this.refnum = __NewFalconContext(); Seq.trackGoRef(refnum, this); }

    public static native int __NewFalconContext();


    public final native void setGID(String v);

    public final native String getGID();

    public final native void setRID(String v);

    public final native String getRID();


    public final native void setOSName(String v);

    public final native String getOSName();

    public final native void setClientVersion(String v);

    public final native String getClientVersion();

    public final native void setClientIP(String v);

    public final native String getClientIP();

    public final native void setCountryCode(String v);

    public final native String getCountryCode();


    public final native void setServerAddr(String v);

    public final native String getServerAddr();

    public final native void setServerName(String v);

    public final native String getServerName();

    public final native void setServerPath(String v);

    public final native String getServerPath();

    public final native void setServerScheme(String v);

    public final native String getServerScheme();

    public final native void setServerCountryCode(String v);

    public final native String getServerCountryCode();

    public native boolean containsIP(String ip);

    public final native void setVersionIP(String v);

    public final native String getVersionIP();

    public final native void setVersionHost(String v);

    public final native String getVersionHost();

    public final native void setVersionNode(String v);

    public final native String getVersionNode();

    /**
     * Native text form of the context; toString delegates to it.
     */
    public native String string();

    /**
     * Compares fourteen string fields in the same order hashCode uses, with two nulls counting as
     * equal; each getter is native, so one comparison can cost 28 native calls.
     */
    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof FalconContext)) {
            return false;
        }
        FalconContext that = (FalconContext)o;
        String thisGID = getGID();
        String thatGID = that.getGID();
        if (thisGID == null) {
            if (thatGID != null) {
                return false;
            }
        } else if (!thisGID.equals(thatGID)) {
            return false;
        }
        String thisRID = getRID();
        String thatRID = that.getRID();
        if (thisRID == null) {
            if (thatRID != null) {
                return false;
            }
        } else if (!thisRID.equals(thatRID)) {
            return false;
        }
        // The local name does not match the getter; the field compared here is OSName.
        String thisRegion = getOSName();
        String thatRegion = that.getOSName();
        if (thisRegion == null) {
            if (thatRegion != null) {
                return false;
            }
        } else if (!thisRegion.equals(thatRegion)) {
            return false;
        }
        String thisVersion = getClientVersion();
        String thatVersion = that.getClientVersion();
        if (thisVersion == null) {
            if (thatVersion != null) {
                return false;
            }
        } else if (!thisVersion.equals(thatVersion)) {
            return false;
        }
        String thisIP = getClientIP();
        String thatIP = that.getClientIP();
        if (thisIP == null) {
            if (thatIP != null) {
                return false;
            }
        } else if (!thisIP.equals(thatIP)) {
            return false;
        }
        // The local name does not match the getter; the field compared here is CountryCode.
        String thisAPI = getCountryCode();
        String thatAPI = that.getCountryCode();
        if (thisAPI == null) {
            if (thatAPI != null) {
                return false;
            }
        } else if (!thisAPI.equals(thatAPI)) {
            return false;
        }
        // Local names from here on carry numeric suffixes; each getter decides which field is
        // compared.
        String thisRegion12 = getServerAddr();
        String thatRegion12 = that.getServerAddr();
        if (thisRegion12 == null) {
            if (thatRegion12 != null) {
                return false;
            }
        } else if (!thisRegion12.equals(thatRegion12)) {
            return false;
        }
        String thisVersion13 = getServerName();
        String thatVersion13 = that.getServerName();
        if (thisVersion13 == null) {
            if (thatVersion13 != null) {
                return false;
            }
        } else if (!thisVersion13.equals(thatVersion13)) {
            return false;
        }
        String thisIP14 = getServerPath();
        String thatIP14 = that.getServerPath();
        if (thisIP14 == null) {
            if (thatIP14 != null) {
                return false;
            }
        } else if (!thisIP14.equals(thatIP14)) {
            return false;
        }
        String thisAPI15 = getServerScheme();
        String thatAPI15 = that.getServerScheme();
        if (thisAPI15 == null) {
            if (thatAPI15 != null) {
                return false;
            }
        } else if (!thisAPI15.equals(thatAPI15)) {
            return false;
        }
        String thisRegion16 = getServerCountryCode();
        String thatRegion16 = that.getServerCountryCode();
        if (thisRegion16 == null) {
            if (thatRegion16 != null) {
                return false;
            }
        } else if (!thisRegion16.equals(thatRegion16)) {
            return false;
        }
        String thisVersion17 = getVersionIP();
        String thatVersion17 = that.getVersionIP();
        if (thisVersion17 == null) {
            if (thatVersion17 != null) {
                return false;
            }
        } else if (!thisVersion17.equals(thatVersion17)) {
            return false;
        }
        String thisIP18 = getVersionHost();
        String thatIP18 = that.getVersionHost();
        if (thisIP18 == null) {
            if (thatIP18 != null) {
                return false;
            }
        } else if (!thisIP18.equals(thatIP18)) {
            return false;
        }
        String thisAPI19 = getVersionNode();
        String thatAPI19 = that.getVersionNode();
        if (thisAPI19 == null) {
            if (thatAPI19 != null) {
                return false;
            }
        } else if (!thisAPI19.equals(thatAPI19)) {
            return false;
        }
        return true;
    }

    /**
     * Hashes the same fourteen fields as equals so equal contexts hash alike; a setter call
     * changes the hash, so don't mutate a context stored in a hashed collection.
     */
    @Override public int hashCode() {
        return Arrays.hashCode(new Object[]{getGID(), getRID(), getOSName(), getClientVersion(), getClientIP(), getCountryCode(), getServerAddr(), getServerName(), getServerPath(), getServerScheme(), getServerCountryCode(), getVersionIP(), getVersionHost(), getVersionNode()});
    }

    /**
     * Uses the native string() instead of listing fields like the other proxies.
     */
    @Override public String toString() {
        return string();
    }
}
