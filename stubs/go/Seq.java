// Stand-in for gomobile's go.Seq (golang.org/x/mobile/bind/java): reference counting only, no native library is loaded.
package go;

/**
 * The wsproxy proxies register their Go references here. With no Go side, references are only
 * counted, so a proxy's refnum stays valid for as long as the JVM object lives.
 */
public final class Seq {
    private static final java.util.Map<Integer, Integer> refs = new java.util.HashMap<>();

    private Seq() { }

    /**
     * A Java object standing for a Go object.
     */
    public interface Proxy {
        int incRefnum();
    }

    public static synchronized void incGoRef(int refnum, Proxy obj) {
        Integer count = refs.get(refnum);
        refs.put(refnum, count == null ? 1 : count + 1);
    }

    public static synchronized void trackGoRef(int refnum, Proxy obj) {
        if (!refs.containsKey(refnum)) {
            refs.put(refnum, 0);
        }
    }
}
