/*
 * Starts, stops and checks for running services by class, choosing a foreground start on newer
 * Android versions when the caller asks for it.
 */
package app.support

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.os.Build

object ServiceUtils {

    fun isServiceRunning(context: Context, serviceClass: Class<*>): Boolean {
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // Matches on class name alone; the package of the running service is not compared.
        return manager.getRunningServices(Integer.MAX_VALUE).any {
            isSameService(serviceClass, it)
        }
    }

    private fun isSameService(serviceClass: Class<*>, it: ActivityManager.RunningServiceInfo) =
        serviceClass.name == it.service.className

    fun startService(context: Context, serviceClass: Class<*>, waitForeground: Boolean) {
        // A foreground start is used only on O and above when the caller asks for it; every other
        // case uses a plain start.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && waitForeground) {
            // A service started this way must call startForeground soon after, or the system stops
            // it with an error.
            context.startForegroundService(Intent(context, serviceClass))
        } else {
            context.startService(Intent(context, serviceClass))
        }
    }

    fun stopService(context: Context, serviceClass: Class<*>) {
        try {
            // A SecurityException from stopping is ignored, so this call never throws it.
            context.stopService(Intent(context, serviceClass))
        } catch (ignored: SecurityException) {
        }

    }
}
