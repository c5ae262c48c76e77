/*
 * Loads a native library once, ignoring any load failure, and exposes its single native check.
 */
package world.letsgo.booster.android.util;

public class DeviceCheckDualNative {
    static {
        try {
            System.loadLibrary("dualAppNativeLib");
        } catch (Error | Exception e) { }
    }

    public static native boolean isDualAppNative(String dataDir);
}
