/*
 * Sets up the app's notification channels and checks or opens the system notification settings for
 * this app. On API 26 and above, notifications posted to these channels can be shown only once
 * init has created them. openNotificationSettings tries a version-specific settings screen and
 * falls back to the app details screen when nothing resolves it.
 */
package app.util.notification

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import androidx.core.app.NotificationManagerCompat
import app.resources.StringIds
import app.support.LogFileWriter
import com.valtavo.logic.core.application.ADFreeBaseApplication

object NotificationHelper {

    /**
     * Creates the VPN service, extension and status channels (API 26 on); creating an existing
     * channel again only updates its name and description.
     */
    fun init() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        val context = ADFreeBaseApplication.INSTANCE
        val manager = context.getSystemService(NotificationManager::class.java) ?: return
        // Each row holds string resource ids for a channel's id, name and description,
        // destructured in that order by the lambda; all three channels get low importance.
        arrayOf(
            intArrayOf(StringIds.NOTIFICATION_VPN_SERVICE_CHANNEL_ID, StringIds.NOTIFICATION_VPN_SERVICE_CHANNEL_NAME, StringIds.NOTIFICATION_VPN_SERVICE_CHANNEL_DESCRIPTION),
            intArrayOf(StringIds.NOTIFICATION_VPN_SERVICE_EXTEND_CHANNEL_ID, StringIds.NOTIFICATION_VPN_SERVICE_EXTEND_CHANNEL_NAME, StringIds.NOTIFICATION_VPN_SERVICE_EXTEND_CHANNEL_DESCRIPTION),
            intArrayOf(StringIds.NOTIFICATION_VPN_SERVICE_STATUS_CHANNEL_ID, StringIds.NOTIFICATION_VPN_SERVICE_STATUS_CHANNEL_NAME, StringIds.NOTIFICATION_VPN_SERVICE_STATUS_CHANNEL_DESCRIPTION),
        ).forEach { (id, name, description) ->
            val channel = NotificationChannel(context.getString(id), context.getString(name), NotificationManager.IMPORTANCE_LOW)
            channel.description = context.getString(description)
            manager.createNotificationChannel(channel)
        }
    }

    fun areNotificationsEnabled(): Boolean {
        val applicationContext = ADFreeBaseApplication.INSTANCE
        val notificationManager = NotificationManagerCompat.from(applicationContext)
        // This reflects the app-wide switch the user sets in system settings and does not check
        // individual channels.
        return notificationManager.areNotificationsEnabled()
    }

    // Opens the app's notification settings, falling back to the app details screen
    fun openNotificationSettings(context: Context) {
        val intent = Intent()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From API 26 the package is passed through the documented EXTRA_APP_PACKAGE key.
            intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
            intent.putExtra("android.provider.extra.APP_PACKAGE", ADFreeBaseApplication.INSTANCE.packageName)
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
            // Between API 21 and 25 the package and uid go in app_package and app_uid extras
            // instead.
            intent.putExtra("app_package", ADFreeBaseApplication.INSTANCE.packageName)
            intent.putExtra("app_uid", ADFreeBaseApplication.INSTANCE.applicationInfo.uid)
        } else {
            intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
            intent.putExtra("package", ADFreeBaseApplication.INSTANCE.packageName)
            // Older versions go straight to the app details screen, identified by a package: URI.
            intent.data = Uri.fromParts("package", ADFreeBaseApplication.INSTANCE.packageName, null)
        }

        var started = false
        if (intent.resolveActivity(context.packageManager) != null) {
            // started is set before startActivity, so a start that throws is only logged and the
            // details-screen fallback is not tried.
            started = true
            try {
                context.startActivity(intent)
            } catch (ex: Exception) {
                LogFileWriter.appendLog("startActivity Unexpected Exception caught: $ex")
            }

        }
        // The fallback runs only when no activity resolves the first intent, opening the app
        // details screen instead.
        if (!started) {
            val intent1 = Intent()
            intent1.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
            intent1.putExtra("package", ADFreeBaseApplication.INSTANCE.packageName)
            intent1.data = Uri.fromParts("package", ADFreeBaseApplication.INSTANCE.packageName, null)
            if (intent1.resolveActivity(context.packageManager) != null) {
                try {
                    context.startActivity(intent1)
                } catch (ex: Exception) {
                    LogFileWriter.appendLog("startActivity Unexpected Exception caught: $ex")
                }

            }
        }
    }
}
