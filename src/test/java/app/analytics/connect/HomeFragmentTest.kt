/*
 * Opens HomeActivity after a login against ApiServerRule and clicks through the page. It checks
 * the drawer, line flag, support mail, update dialog, VPN connect and disconnect, the connecting
 * dialog's event cleanup, and deep-link queries. Outside intents only start when a ResolveInfo is
 * registered for them, and each started intent is taken from the activity shadow's queue in order.
 * The @After hook undoes the global changes some tests make: disabled notifications, the
 * manual_disconnect_sdk key and the real-service binding property.
 */
package app.analytics.connect

import android.app.DownloadManager
import android.app.NotificationManager
import android.content.ClipboardManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import app.vpn.connecting.VPNConnectingDialog
import app.vpn.proxy.ProxyServiceManager
import com.valtavo.logic.core.bean.VPNStatus
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowVpnService
import java.time.Duration
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Looper
import android.provider.Settings
import app.core.DynamicConfigManager
import app.vpn.gid.CountryLookup
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.ApiServerRule
import com.ixrenix.fast.vpn.tool.R
import com.ixrenix.fast.vpn.tool.pages.home.HomeActivity
import com.ixrenix.fast.vpn.tool.pages.line.SelectLineActivity
import com.ixrenix.fast.vpn.tool.pages.log.ShowLogMsgActivity
import com.ixrenix.fast.vpn.tool.pages.notify.NotifyActivity
import com.valtavo.logic.core.application.ADFreeBaseApplication
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import app.event.message.MessageEvent
import app.event.message.MessageType
import org.greenrobot.eventbus.EventBus
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The home page on HomeActivity, against the API server: drawer, connect, support, update, intent queries. */
@RunWith(RobolectricTestRunner::class)
class HomeFragmentTest {
    @get:Rule
    val api = ApiServerRule()
    private val app = ADFreeBaseApplication.INSTANCE


    @After
    fun reset() {
        // Each page built in open() was added to api.pages, so closing them here ends it before
        // the next test.
        api.closePages()
        // The support test disables notifications; re-enabling keeps the next test from seeing the
        // prompt.
        shadowOf(app.getSystemService(NotificationManager::class.java)).setNotificationsEnabled(true)
        // The connect test leaves this key as "manualDisconnect"; it is removed so the next test
        // starts without it.
        ADFreeBaseApplication.MK.remove("manual_disconnect_sdk")
        System.clearProperty("robolectric.bindRealServices")
    }

    /**
     * Each call runs 20 rounds of idling plus a 5 ms sleep, so work on background threads can post
     * back to the main looper.
     */
    private fun idle() = repeat(20) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(5) }

    /**
     * Logs in before building the page, so the drawer reads the gid of that login.
     */
    private fun open(intent: Intent? = null): HomeActivity {
        api.login()
        val activity = Robolectric.buildActivity(HomeActivity::class.java, intent).setup().also { api.pages += it }.get()
        var rounds = 0 // until the top notice has loaded
        // Runs at most 400 idle() calls of about 100 ms each until the top notice shows. If it
        // never shows, the test goes on and the notice assertion fails.
        while (activity.findViewById<View>(R.id.linear_top_notify).visibility != View.VISIBLE && rounds++ < 400) idle()
        return activity
    }

    /**
     * Without a registered ResolveInfo, the package manager finds no handler for the intent. The
     * handler here is other.app/Other.
     */
    private fun resolves(intent: Intent) = shadowOf(app.packageManager).addResolveInfoForIntent(intent,
        ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "other.app"; name = "Other" } })

    /**
     * Each call removes the started intent it returns from the shadow's queue. It gives null when
     * none is left.
     */
    private fun nextStarted(activity: HomeActivity) = shadowOf(activity).nextStartedActivity?.component?.className

    @Test
    fun drawerShowsGidUnreadCountTopNoticeAndOpensPages() {
        val activity = open()
        val gid = app.gid.toString()
        assertEquals(gid, activity.findViewById<TextView>(R.id.user_gid).text.toString())
        // "2" is the unread count the server's notices give for this account.
        assertEquals("2", activity.findViewById<TextView>(R.id.tv_notify_size).text.toString())
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.linear_top_notify).visibility)
        assertEquals("Service notice", activity.findViewById<View>(R.id.include_notify_top)
            .findViewById<TextView>(R.id.tv_notify_desc).text.toString())

        assertTrue(!app.config.isStageEnv) // the test pages stay hidden outside the stage build
        assertEquals(listOf(View.GONE, View.GONE), listOf(R.id.ad_test, R.id.fun_test).map { activity.findViewById<View>(it).visibility })

        activity.findViewById<View>(R.id.click_copy_gid).performClick()
        assertEquals(gid, app.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text.toString())
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.tv_copyOk).visibility)

        // Because nextStarted consumes one intent per click, each check sees only the page that
        // click started.
        for ((id, page) in listOf(R.id.select_line to SelectLineActivity::class, R.id.current_line_layout to SelectLineActivity::class,
                R.id.linear_notification to NotifyActivity::class, R.id.upload_log to ShowLogMsgActivity::class)) {
            activity.findViewById<View>(id).performClick()
            assertEquals(page.java.name, nextStarted(activity))
        }

        // A line picked on the line page shows its flag while home is open.
        val config = DynamicConfigManager.getInstance()
        val area = config.getLineArea()
        config.setLineArea("us", true)
        idle()
        assertEquals(CountryLookup.getCountryFlag("us"), shadowOf(activity.findViewById<View>(R.id.iv_vpn_status).background).createdFromResId)
        // The earlier line area is written back so later tests see the line they started with.
        config.setLineArea(area, false)

        // A login from another device id gives a new gid, which the drawer shows and copies.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "client-2")
        api.login()
        idle()
        // The second login replaces the gid in the application, and the open drawer must follow it
        // without being rebuilt.
        assertTrue(app.gid.toString() != gid)
        assertEquals(app.gid.toString(), activity.findViewById<TextView>(R.id.user_gid).text.toString())
        activity.findViewById<View>(R.id.click_copy_gid).performClick()
        assertEquals(app.gid.toString(), app.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text.toString())
    }

    @Test
    fun supportPromptsForNotificationsThenSendsMail() {
        val activity = open()
        // Registered before the click, so the mail intent has a handler once the prompt is passed.
        resolves(Intent(Intent.ACTION_SEND).setType("text/plain"))
        // With notifications off, the support click first shows a prompt instead of the mail.
        shadowOf(app.getSystemService(NotificationManager::class.java)).setNotificationsEnabled(false)
        activity.findViewById<View>(R.id.customer_online).performClick()
        val prompt = ShadowDialog.getLatestDialog() as AlertDialog
        // The negative button skips enabling notifications and goes on to the mail.
        prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        idle()
        val mail = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, mail.action)
        // The single recipient is the support address from app.config.
        assertEquals(app.config.cs_email_address, mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.single())
    }

    @Test
    fun checkUpdateShowsTheServerUpdateAndUpdateDownloadsIt() {
        val activity = open()
        activity.findViewById<View>(R.id.check_update).performClick()
        idle()
        val update = ShadowDialog.getLatestDialog()
        assertTrue(update.isShowing)
        assertTrue(update.findViewById<TextView>(R.id.content).text.startsWith("Latest release"))
        // The left button only closes the dialog; nothing is downloaded, as the request count
        // below only reaches 1 after the right button.
        update.findViewById<View>(R.id.left_btn).performClick()
        assertTrue(!update.isShowing)

        activity.findViewById<View>(R.id.check_update).performClick()
        idle()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.right_btn).performClick()
        assertEquals(activity.getString(R.string.toast_download_start), ShadowToast.getTextOfLatestToast())
        // One request shows that the right button queued exactly one download.
        assertEquals(1, shadowOf(app.getSystemService(DownloadManager::class.java)).requestCount)
    }

    @Test
    fun connectShowsTheConnectingStepsAndDisconnectStopsTheService() {
        // A null prepare result means VPN permission counts as already granted, so no consent
        // activity is started.
        ShadowVpnService.setPrepareResult(null)
        // The system's part: a bind creates the real ProxyService, the last unbind destroys it.
        System.setProperty("robolectric.bindRealServices", "true")
        val activity = open()
        val manager = ProxyServiceManager.getInstance()
        // Runs up to 500 rounds, each moving the looper clock by 100 ms and sleeping 10 ms, and
        // stops moving once the check holds. That is at most 50 s of clock.
        fun idleUntil(check: () -> Boolean) = repeat(500) { if (!check()) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); Thread.sleep(10) } }

        activity.findViewById<View>(R.id.btn_connect_vpn).performClick()
        val dialog = ShadowDialog.getLatestDialog() as VPNConnectingDialog
        // The connect click records a manual connect before anything is idled.
        assertEquals("manualConnect", ADFreeBaseApplication.MK.getString("manual_disconnect_sdk", null))
        // While the service builds the tunnel and waits for the VPN network, the steps go on past 30 %.
        idleUntil { dialog.findViewById<View>(R.id.vpn_connecting_step_text_3).visibility == View.VISIBLE }
        assertEquals(VPNStatus.CONNECTING, manager.status)
        val connectivity = shadowOf(app.getSystemService(ConnectivityManager::class.java))
        // Network 78 is made a connected TYPE_VPN network with the VPN transport, so it looks like
        // the tunnel the service waits for.
        val vpn = ShadowNetwork.newInstance(78)
        connectivity.addNetwork(vpn, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_VPN, 0, true, NetworkInfo.State.CONNECTED))
        connectivity.setNetworkCapabilities(vpn, ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addTransportType(NetworkCapabilities.TRANSPORT_VPN) })
        // The callbacks are copied first, so a callback that unregisters itself does not change
        // the collection being iterated.
        connectivity.networkCallbacks.toList().forEach { it.onAvailable(vpn) }
        idleUntil { manager.status == VPNStatus.CONNECTED && activity.findViewById<View>(R.id.vpn_connected_view).visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.vpn_connected_view).visibility)
        assertTrue(ADFreeBaseApplication.MK.getBoolean("First_Conn_VPN_Success", false))

        activity.findViewById<View>(R.id.btn_disconnect_vpn).performClick()
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        // Waits until the status is STOPPED and the service's notification is gone, since both
        // happen only after the last unbind.
        idleUntil { manager.status == VPNStatus.STOPPED && notifications.allNotifications.isEmpty() }
        assertEquals(VPNStatus.STOPPED, manager.status)
        assertEquals(listOf<Any>(), notifications.allNotifications)
        assertEquals("manualDisconnect", ADFreeBaseApplication.MK.getString("manual_disconnect_sdk", null))
    }

    /** A failure reported while the page is finishing leaves the window to the page but stops the dialog's timer and events. */
    @Test
    fun connectingDialogOfAFinishingPageLetsGoOfItsEvents() {
        val activity = open()
        val dialog = VPNConnectingDialog(activity).apply { show() }
        activity.finish()
        // Posted after finish(), so the dialog receives the failure while its page is finishing.
        EventBus.getDefault().post(MessageEvent(MessageType.ON_VPN_PROXY_DEAL_FAILED, ""))
        assertFalse(EventBus.getDefault().isRegistered(dialog))
    }

    @Test
    fun intentQueriesShowTheUpdateOpenSupportAndJumpToTheUrl() {
        val url = "https://page.invalid/offer"
        resolves(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        resolves(Intent(Intent.ACTION_SEND).setType("text/plain"))
        // The deep link sets upgrade, open and jump in one query. The page has to show the update
        // dialog, send the support mail and view the jump URL.
        val activity = open(Intent(app, HomeActivity::class.java).setData(Uri.parse("fast://home?upgrade=true&open=true&jump=$url")))
        idle()
        val update = ShadowDialog.getLatestDialog()
        assertTrue(update.isShowing)
        // "Version 28" is the title of the update the server returns.
        assertEquals("Version 28", update.findViewById<TextView>(R.id.title).text.toString())
        // generateSequence drains started intents until the queue returns null. They are compared
        // as a set, so their order does not matter.
        val started = generateSequence { shadowOf(activity).nextStartedActivity }.map { it.action to it.dataString }.toList()
        assertEquals(setOf(Intent.ACTION_SEND to null, Intent.ACTION_VIEW to url), started.toSet())
    }
}
