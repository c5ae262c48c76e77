package com.valtavo.logic.core.pages.widgets

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.activity.ComponentActivity
import app.ads.FreeAdsManagerTest
import com.ixrenix.fast.vpn.tool.R
import com.google.android.ads.nativetemplates.TemplateView
import com.google.android.gms.ads.admanager.AdManagerAdView
import com.valtavo.logic.core.pages.base.AutoDisposable
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The home ad slot picks its view by the position's format and shows the stand-in's placeholder ad. */
@RunWith(RobolectricTestRunner::class)
class HomeBannerViewTest {
    @Test
    fun homeSlotShowsTheBannerThenTheNativeAdByFormat() {
        FreeAdsManagerTest.storeLoginAnswer()
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        val autoDisposable = AutoDisposable().also { it.bindTo("HomeBannerViewTest", activity.lifecycle) }
        val slot = HomeBannerView(activity)
        activity.setContentView(slot)
        slot.bind(autoDisposable)
        // Several passes, so results posted to the main looper from other threads after one pass
        // still get run.
        repeat(10) { shadowOf(Looper.getMainLooper()).idle() }

        // Not connected: MAIN_DOWN, a banner.
        val banner = slot.findViewById<BannerAdsView>(R.id.banner_ads_view)
        val native = slot.findViewById<NativeAdsView>(R.id.native_ads_view)
        // Comparing pairs reports both visibilities in a single failure message.
        assertEquals(View.VISIBLE to View.GONE, banner.visibility to native.visibility)
        val adView = banner.getChildAt(0) as AdManagerAdView
        assertEquals("banner-1", adView.adUnitId)
        assertEquals("Ad", (adView.getChildAt(0) as TextView).text.toString())

        // The debug switch to MAIN_DOWN_LINKED, a native ad fetched through the engine.
        slot.transferClicked(null)
        // The native ad is fetched on the engine's threads: idle until it is shown (at most about 3 s).
        repeat(300) {
            // Once the template view exists the remaining passes do nothing, so the wait in effect
            // ends early.
            if (native.findViewById<TemplateView>(R.id.native_ad_template_view) == null) {
                shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10)
            }
        }
        assertEquals(View.GONE to View.VISIBLE, banner.visibility to native.visibility)
        val template = native.findViewById<TemplateView>(R.id.native_ad_template_view)
        // This is the "Ad" TextView that the stub TemplateView adds as its only child in
        // setNativeAd.
        assertEquals("Ad", (template.getChildAt(0) as TextView).text.toString())
        slot.release()
    }
}
