/*
 * Stops the runtime's finalizer watchdog daemon through reflection, and only on Android versions
 * below P (API 28).
 */
package app.support;

import android.os.Build;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class FinalizerWatchdogStopper {
    public static void stopFinalizerWatchdog() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            try {
                Class<?> aClass = Class.forName("java.lang.Daemons$FinalizerWatchdogDaemon");
                // The stop method is declared on the daemon's superclass, so it is looked up there
                // and then invoked on the watchdog's INSTANCE object.
                Class<?> disabledDaemonClass = aClass.getSuperclass();
                Method method = disabledDaemonClass.getDeclaredMethod("stop");
                method.setAccessible(true);

                Field field = aClass.getDeclaredField("INSTANCE");
                field.setAccessible(true);

                // INSTANCE is static, so the receiver passed to get is null.
                Object obj = field.get(null);
                method.invoke(obj);
            } catch (Exception e) {
                // Any reflection failure is printed and swallowed, and the watchdog keeps running.
                e.printStackTrace();
            }
        }
    }
}
