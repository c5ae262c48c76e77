package app.vpn.client.core.util.notification

import app.resources.ResourceIds
import app.resources.StringIds
import com.valtavo.logic.core.application.ADFreeBaseApplication

/**
 * Tells the user that little VPN time is left; a tap opens the app, where the time can be
 * extended.
 */
class ExtensionNotifier {

    private val context = ADFreeBaseApplication.INSTANCE

    private val notificationId: Int
        get() = context.resources.getInteger(ResourceIds.NOTIFICATION_VPN_SERVICE_EXTEND_NOTIFICATION_ID)

    fun show(title: String, text: String) {
        // Not ongoing, so the user can swipe it away; a second call replaces it under the same id.
        notificationManager(context).notify(notificationId, buildVpnNotification(context, StringIds.NOTIFICATION_VPN_SERVICE_EXTEND_CHANNEL_ID, title, text, false))
    }

    fun cancel() {
        notificationManager(context).cancel(notificationId)
    }
}
