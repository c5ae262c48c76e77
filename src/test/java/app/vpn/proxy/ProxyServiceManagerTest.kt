/*
 * Runs the VPN job end to end through ProxyServiceManager with real service binding on, so a start
 * creates a real ProxyService that drives the Falcon engine object. Before each test it waits for
 * the application's init observable, registers on the EventBus to record every MessageEvent, and
 * adds a connected VPN network to the shadow connectivity manager. The tests then connect, extend,
 * boost, change the line, fail or block the connection. They check the status, the service's time
 * limit and the recorded events. Cleanup turns real binding off, unregisters and removes the ad
 * config that some tests write into MK.
 */
package app.vpn.proxy

import android.app.Activity
import android.app.NotificationManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.os.Looper
import android.view.View
import app.core.DynamicConfigManager
import app.event.message.MessageEvent
import app.event.message.MessageType
import app.event.message.VpnProxyDealFailed
import app.event.message.VpnStatusChanged
import app.event.message.VpnTimeLeftChanged
import com.valtavo.logic.core.application.ADFreeBaseApplication
import com.valtavo.logic.core.bean.VPNActionStartStyle
import com.valtavo.logic.core.bean.VPNActionStopStyle
import com.valtavo.logic.core.R
import com.valtavo.logic.core.bean.VPNStatus
import com.valtavo.logic.core.bean.VPNStatusForLogic
import com.valtavo.logic.core.bean.ads.enums.AdPosition
import com.valtavo.logic.core.bean.ads.enums.AdShowStep
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowVpnService
import java.time.Duration
import wsproxy.Falcon
import java.util.Collections

/** The VPN job through ProxyServiceManager, bound to a real ProxyService running the tunnel stand-in. */
@RunWith(RobolectricTestRunner::class)
class ProxyServiceManagerTest {
    /**
     * Synchronized because EventBus delivers on the posting thread, which may not be the test
     * thread, while the checks read the list.
     */
    private val events: MutableList<MessageEvent> = Collections.synchronizedList(mutableListOf())
    private val manager = ProxyServiceManager.getInstance()

    @Subscribe
    fun onEvent(event: MessageEvent) {
        events += event
    }

    @Before
    fun bindAndInit() {
        val app = ADFreeBaseApplication.INSTANCE
        // With a null prepare result, VpnService.prepare reports that no consent dialog is needed.
        ShadowVpnService.setPrepareResult(null) // the VPN permission is held
        // The system's part: a bind creates the real ProxyService, the last unbind destroys it.
        System.setProperty("robolectric.bindRealServices", "true")
        // Subscribed as a test observer; the wait ends at its first value.
        val init = app.createInitObservable().test()
        idleUntil { init.values().isNotEmpty() }
        EventBus.getDefault().register(this)
        // The system's VPN network, so the wait for it after CONNECTED ends at once.
        val connectivity = shadowOf(app.getSystemService(ConnectivityManager::class.java))
        val vpn = ShadowNetwork.newInstance(77)
        connectivity.addNetwork(vpn, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_VPN, 0, true, NetworkInfo.State.CONNECTED))
        connectivity.setNetworkCapabilities(vpn, ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addTransportType(NetworkCapabilities.TRANSPORT_VPN) })
    }

    @After
    fun unregister() {
        System.clearProperty("robolectric.bindRealServices")
        EventBus.getDefault().unregister(this)
        ADFreeBaseApplication.MK.remove("KEY_AD_CONFIG_CACHE_LOAD_ACCOUNT")
    }

    private fun idleUntil(check: () -> Boolean) {
        // Each pass that fails the check advances the looper clock by 100 ms and sleeps 10 ms. The
        // limit of 1000 passes caps the wait at 100 s of looper time, after which the final assert
        // must hold.
        repeat(1000) { if (!check()) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); Thread.sleep(10) } }
        assertTrue(check())
    }

    private fun states() = events.filterIsInstance<VpnStatusChanged>().map { it.state }

    private fun connect() {
        val started = manager.startVpnServiceAsync(VPNActionStartStyle.BUTTON).test()
        idleUntil { manager.status == VPNStatus.CONNECTED }
        started.assertValue(true)
    }

    @Test
    fun timeLeftCountsDownExtendAndBoostAddAndZeroStops() {
        connect()
        idleUntil { events.any { it is VpnTimeLeftChanged } }
        val first = events.filterIsInstance<VpnTimeLeftChanged>().first().timeLeft
        // The first reported time left is already under 900 s, so the countdown is running.
        assertTrue(first < 900L)

        // The extend ad (shown over the current activity) adds the default step once.
        ADFreeBaseApplication.MK.putString("KEY_AD_CONFIG_CACHE_LOAD_ACCOUNT",
            """{"ads":{"position":{"link-extend":{"name":"link-extend","id":["extend-unit"],"format":"reward"},""" +
                """"link-boost":{"name":"link-boost","id":["boost-unit"],"format":"reward"}}}}""")
        Robolectric.buildActivity(Activity::class.java).setup()
        val before = manager.proxyService.serviceAliveLimitInSeconds
        val extend = manager.showExtendAdObservable().test()
        idleUntil { extend.values().contains(AdShowStep.FINISH_SHOW) }
        // Up to 2 s of countdown may pass between the two reads, so the check allows that much
        // less than the 3600 s added. For example, before = 850 needs at least 4448.
        assertTrue(manager.proxyService.serviceAliveLimitInSeconds >= before + 3600L - 2L)

        // Accepting the boost dialog shows its ad, whose reward turns the boost on in the service.
        manager.showBoostConnectDialog(AdPosition.LINK_BOOST)
        // Clicks the dialog's right button to accept the boost.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.right_btn).performClick()
        idleUntil { manager.vpnStatusInfo.statusLogic == VPNStatusForLogic.BOOST }
        assertTrue(manager.proxyService.isBoost)

        // A gap longer than the time left (as after a sleep) uses it all up and the VPN stops.
        idleUntil {
            // The timestamp is rewound on every pass to 10,000 s before now, more than any time
            // left, so whichever pass the timer runs on sees a large gap.
            ADFreeBaseApplication.MK.putLong("VPN_TIMER_TASK_RUN_TIME_STAMP", System.currentTimeMillis() - 10_000_000L)
            manager.status == VPNStatus.STOPPED
        }
        // The last time-left event is at or below zero, which is the value that stopped the VPN.
        assertTrue(events.filterIsInstance<VpnTimeLeftChanged>().last().timeLeft <= 0L)
        idleUntil { notifications().isEmpty() }

        // The next connect gets a new service with the full limit of its start, and stays connected.
        connect()
        // The new service counts down from its own starting limit. Once it has ticked to 897 s or
        // less it must still be above 880 s, so the extended limit of the old service was not
        // carried over.
        idleUntil { manager.proxyService.serviceAliveLimitInSeconds <= 897L }
        assertTrue(manager.proxyService.serviceAliveLimitInSeconds > 880L)
        assertEquals(VPNStatus.CONNECTED, manager.status)
        manager.stopVpnAsync(VPNActionStopStyle.BUTTON).test()
        idleUntil { manager.status == VPNStatus.STOPPED }
    }

    private fun notifications() = shadowOf(ADFreeBaseApplication.INSTANCE.getSystemService(NotificationManager::class.java)).allNotifications

    @Test
    fun engineFailureEndsStoppedWithItsEvent() {
        val started = manager.startVpnServiceAsync(VPNActionStartStyle.BUTTON).test()
        // The test waits for the engine instance the service created to report "connected" before
        // forcing a failure on it.
        idleUntil { Falcon.latest()?.state == "connected" }
        // Makes the engine's connect step fail with errno 7. The manager must then stop and post
        // VpnProxyDealFailed carrying that errno.
        Falcon.latest()!!.failForTest("connect", 7, false)
        idleUntil { manager.status == VPNStatus.STOPPED && events.any { it is VpnProxyDealFailed } }
        // The start observable ends without error, so the failure reaches callers only as an event
        // and the STOPPED state.
        started.assertNoErrors()
        assertEquals(7, events.filterIsInstance<VpnProxyDealFailed>().first().reason!!.errno)
        assertEquals(VPNStatus.STOPPED, states().last())

        // A tunnel that can't be built fails the start ("Tun start failed") the same way.
        events.clear()
        Falcon.setRequireTun(true)
        try {
            manager.startVpnServiceAsync(VPNActionStartStyle.BUTTON).test()
            idleUntil { manager.status == VPNStatus.STOPPED && events.any { it is VpnProxyDealFailed } }
        } finally {
            // Turned off in finally, so a failed wait doesn't leave the tunnel requirement on for
            // later tests.
            Falcon.setRequireTun(false)
        }
        assertEquals(VPNStatus.CONNECTING, states().first())
    }

    @Test
    fun lineChangeWhileConnectedReachesTheEngineAndKeepsTheTimeLeft() {
        connect()
        // A gap of 100 s (as after a sleep) is taken off the time left.
        idleUntil {
            // Rewinds the timestamp by 100 s on each pass until the limit falls under 850 s. A few
            // seconds of normal ticking would not get it there.
            ADFreeBaseApplication.MK.putLong("VPN_TIMER_TASK_RUN_TIME_STAMP", System.currentTimeMillis() - 100_000L)
            manager.proxyService.serviceAliveLimitInSeconds < 850L
        }
        // The change made while connected should reach the engine's country, be stored under
        // net_line_connect_country_code and leave the reduced limit as it was.
        DynamicConfigManager.getInstance().setLineArea("de", true)
        idleUntil { manager.country == "de" }
        assertEquals("de", Falcon.latest()!!.country)
        assertTrue(manager.proxyService.serviceAliveLimitInSeconds < 850L)
        assertEquals("de", ADFreeBaseApplication.MK.getString("net_line_connect_country_code", ""))
        // Put back to "00" before stopping, so later tests don't start on "de".
        DynamicConfigManager.getInstance().setLineArea("00", true)
        val stopped = manager.stopVpnAsync(VPNActionStopStyle.BUTTON).test()
        idleUntil { stopped.values().isNotEmpty() }
    }

    @Test
    fun blockedClientCountryStopsTheConnection() {
        // The account config blocks CN and the current country is set to CN. The start should then
        // run CONNECTING, STOPPING, STOPPED and post the country-not-supported message.
        ADFreeBaseApplication.MK.putString("KEY_AD_CONFIG_CACHE_LOAD_ACCOUNT", """{"connection":{"blocked":["CN"]}}""")
        DynamicConfigManager.getInstance().setCurrentCountry("CN")
        manager.startVpnServiceAsync(VPNActionStartStyle.BUTTON).test()
        idleUntil { manager.status == VPNStatus.STOPPED && states().size >= 3 }
        // distinct() drops repeated posts of the same state but keeps the order of first
        // appearance.
        assertEquals(listOf(VPNStatus.CONNECTING, VPNStatus.STOPPING, VPNStatus.STOPPED), states().distinct())
        assertTrue(events.any { it.messageType == MessageType.ON_VPN_PROXY_DEAL_FAILED_BECAUSE_COUNTRY_NOT_SUPPORT })
    }
}
