/*
 * Checks DynamicConfigManager against fetched config: values stored under the pref keys are parsed
 * by applyDefaults() and served by its getters. Turning the support key off and applying again
 * clears them. A second test registers an EventBus subscriber and checks that a stream mode change
 * posts exactly one event with the new mode. applyDefaults() has to run after each change to the
 * stored values, or the getters keep the earlier result.
 */
package app.core

import app.ApiServerRule
import app.ApiServerRule.Companion.await
import app.event.message.VpnConfigStreamModeChanged
import com.valtavo.logic.core.application.ADFreeBaseApplication
import com.valtavo.logic.core.bean.firebaseconfig.FirebaseConfigType
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DynamicConfigManagerTest {
    @get:Rule
    val api = ApiServerRule()

    /** Fetched config values are kept in the store and served by the getters; the support switch drops them. */
    @Test
    fun remoteConfigValuesAndWhatTheyDerive() {
        val config = DynamicConfigManager.getInstance()
        // The fetch has to finish first; otherwise its values could overwrite the ones written
        // below.
        await(config.fetchConfigAsync()).assertValue(true)
        ADFreeBaseApplication.MK.putString(FirebaseConfigType.CONNECT_VPN_DURATION.prefKey, """{"init":60,"safe":600,"step":120}""")
        ADFreeBaseApplication.MK.putString(FirebaseConfigType.API_IP.prefKey, """{"init":["b","a"]}""")
        config.applyDefaults()
        // 60 is the "init" value of the duration JSON.
        assertEquals(60L, config.getVpnDurationMin())
        // The init list ["b","a"] comes back joined as "a,b", so the ids are sorted before
        // joining.
        assertEquals("a,b", config.getApiIp()!!.joinInitIps())
        ADFreeBaseApplication.MK.encode("KEY_IS_SUPPORT_FIREBASE_REMOTE_CONFIG", false)
        config.applyDefaults()
        // With the support key false, applyDefaults() leaves no API ip config, so the getter
        // returns null.
        assertNull(config.getApiIp())
    }

    /**
     * Collects the mode of each VpnConfigStreamModeChanged event in the order they arrive.
     */
    class StreamModeEvents {
        val modes = mutableListOf<Boolean>()

        @Subscribe
        fun onEvent(event: VpnConfigStreamModeChanged) {
            modes.add(event.streamMode)
        }
    }

    /** A stream mode change announces the new mode. */
    @Test
    fun streamModeChangeCarriesTheNewMode() {
        val config = DynamicConfigManager.getInstance()
        val events = StreamModeEvents()
        EventBus.getDefault().register(events)
        try {
            // The new mode is the opposite of the current one, so the call below is a real change
            // and must post.
            val mode = !config.isGlobalStreamMode()
            config.setGlobalStreamMode(mode, !mode)
            // Exactly one event, and it carries the new mode rather than the old one.
            assertEquals(listOf(mode), events.modes)
        } finally {
            // Unregistered in finally, so the subscriber never stays on the shared default bus.
            EventBus.getDefault().unregister(events)
        }
    }
}
