package app.vpn.client.core.util.notification

import android.content.pm.ApplicationInfo
import app.resources.ResourceIds
import app.resources.StringIds
import com.valtavo.logic.core.application.ADFreeBaseApplication

/**
 * The service's running-status line (limits, timers, ad count), refreshed every second. It is a
 * debugging aid, so it is shown only when the app is debuggable.
 */
class EventReporter {

    private val context = ADFreeBaseApplication.INSTANCE

    private val notificationId: Int
        get() = context.resources.getInteger(ResourceIds.NOTIFICATION_VPN_SERVICE_STATUS_NOTIFICATION_ID)

    /**
     * This is read from the application flags on every call. cancel does not check it.
     */
    private val enabled: Boolean
        get() = (context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0

    fun show(title: String, text: String) {
        if (!enabled) {
            return
        }
        // The same id is used each time, so each call replaces the previous status line rather
        // than adding one.
        notificationManager(context).notify(notificationId, buildVpnNotification(context, StringIds.NOTIFICATION_VPN_SERVICE_STATUS_CHANNEL_ID, title, text, true))
    }

    fun cancel() {
        notificationManager(context).cancel(notificationId)
    }
}
