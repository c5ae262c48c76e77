// Stand-in for the gomobile package class of the Go tunnel library (wsproxy.Wsproxy): no native library to load.
package wsproxy;

/**
 * Every wsproxy class calls touch() from its static initialiser so that the Go library is loaded
 * first. The stand-in has nothing to load.
 */
public abstract class Wsproxy {
    private Wsproxy() { }

    public static void touch() { }
}
