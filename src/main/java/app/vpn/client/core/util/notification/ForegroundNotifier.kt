package app.vpn.client.core.util.notification

import android.app.Service
import app.resources.ResourceIds
import app.resources.StringIds

/**
 * The proxy service's own notification: show() puts the service in the foreground, update()
 * replaces the text, cancel() leaves the foreground and removes it.
 */
class ForegroundNotifier(private val service: Service) {

    private val notificationId: Int
        get() = service.resources.getInteger(ResourceIds.NOTIFICATION_VPN_SERVICE_NOTIFICATION_ID)

    fun show(title: String, text: String) {
        service.startForeground(notificationId, buildVpnNotification(service, StringIds.NOTIFICATION_VPN_SERVICE_CHANNEL_ID, title, text, true))
    }

    fun update(title: String, text: String) {
        // This posts under the startForeground id, so it replaces the foreground notification
        // without leaving the foreground.
        notificationManager(service).notify(notificationId, buildVpnNotification(service, StringIds.NOTIFICATION_VPN_SERVICE_CHANNEL_ID, title, text, true))
    }

    fun cancel() {
        @Suppress("DEPRECATION")
        service.stopForeground(true)
        // The cancel also removes a notification posted by update under the same id.
        notificationManager(service).cancel(notificationId)
    }
}
