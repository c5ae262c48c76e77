/*
 * Drives the ad test page through its buttons, starting from a known cache state. The event bus
 * main poster is reset, a login answer is stored and every ad cache is cleared before the page is
 * built. The test then picks LINK_AFTER in the spinner, fetches one ad and consumes it. The
 * first-level count text has to read a CacheCount of "1" after the fetch and "0" after the
 * consume.
 */
package app.ui.adtest

import android.os.Looper
import android.widget.Spinner
import android.widget.TextView
import app.ApiServerRule
import app.ads.FreeAdsManager
import app.ads.FreeAdsManagerTest
import com.ixrenix.fast.vpn.tool.R
import com.valtavo.logic.core.bean.ads.enums.AdPosition
import com.valtavo.logic.core.pages.adtest.AdTestActivity
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The ad test page: pick a position, fetch into the cache, consume it, through its buttons. */
@RunWith(RobolectricTestRunner::class)
class AdTestFragmentTest {
    @Test
    fun fetchAndConsumeThroughThePageButtons() {
        ApiServerRule.resetEventBusMainPoster()
        FreeAdsManagerTest.storeLoginAnswer()
        FreeAdsManager.getInstance().clearAllCaches()
        val page = Robolectric.buildActivity(AdTestActivity::class.java).setup()
        val activity = page.get()
        // Ten idle passes in a row, so work that reaches the main looper across several passes has
        // run before the next check.
        fun idle() = repeat(10) { shadowOf(Looper.getMainLooper()).idle() }
        idle()
        // The spinner is indexed by the enum's ordinal, so this selects LINK_AFTER only while the
        // spinner's entries follow AdPosition's order.
        activity.findViewById<Spinner>(R.id.spinner_ad_type).setSelection(AdPosition.LINK_AFTER.ordinal)
        idle()
        val firstCount = activity.findViewById<TextView>(R.id.tv_ad_cache_count_for_level_first)

        activity.findViewById<android.view.View>(R.id.bt_ad_fetch).performClick()
        idle()
        // The count is matched as a fragment of JSON text with the count as a quoted string, and
        // the whole text is used as the failure message.
        assertTrue(firstCount.text.toString(), firstCount.text.contains("\"CacheCount\":\"1\""))

        activity.findViewById<android.view.View>(R.id.bt_ad_consume_for_level_first).performClick()
        idle()
        assertTrue(firstCount.text.toString(), firstCount.text.contains("\"CacheCount\":\"0\""))
        page.pause().stop().destroy()
    }
}
