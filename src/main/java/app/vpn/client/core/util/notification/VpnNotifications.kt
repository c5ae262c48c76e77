/*
 * Shared helpers for EventReporter, ExtensionNotifier and ForegroundNotifier: each builds its
 * notification here and posts or cancels it through notificationManager.
 */
package app.vpn.client.core.util.notification

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.os.Build
import com.ixrenix.fast.vpn.tool.R

/**
 * Builds a plain platform notification on one of the channels NotificationHelper creates. A tap
 * opens the app's launch activity.
 */
internal fun buildVpnNotification(context: Context, channelIdRes: Int, title: String, text: String, ongoing: Boolean): Notification {
    // From Android O a channel id is required; older versions have no channels, so the id is not
    // used there.
    val builder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        Notification.Builder(context, context.getString(channelIdRes))
    } else {
        @Suppress("DEPRECATION")
        Notification.Builder(context)
    }
    builder.setSmallIcon(R.mipmap.ic_launcher)
        .setContentTitle(title)
        .setContentText(text)
        .setOngoing(ongoing)
        .setOnlyAlertOnce(true)
    // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one PendingIntent;
    // without a launch intent the tap does nothing.
    context.packageManager.getLaunchIntentForPackage(context.packageName)?.let { launchIntent ->
        builder.setContentIntent(PendingIntent.getActivity(context, 0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE))
    }
    return builder.build()
}

internal fun notificationManager(context: Context): NotificationManager =
    context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
