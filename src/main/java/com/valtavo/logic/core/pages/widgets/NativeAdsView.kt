/*
 * Fetches and renders a native ad for one AdPosition. fetchAd looks up the position's config and
 * starts showAdAsync. On completion onAdFetched takes the cached record and passes it to showAd.
 * showAd renders a NativeAd through a template, or a NativeCustomFormatAd through a custom layout,
 * into fl_native_ad. adPosition and adResult remember the last request so unchanged repeats are
 * skipped. nativeAd and adRequest let destroyAd release the shown ad and cancel a pending request.
 * loadAd must inflate the layout before showAd can find its frame.
 */
package com.valtavo.logic.core.pages.widgets

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.ixrenix.fast.vpn.tool.R
import app.ads.AdAnalytics
import app.ads.FreeAdsManager
import app.ads.config.AdFetchRecord
import app.ads.config.AdsConfig
import app.pages.dialog.addTo
import app.support.AppLog
import app.support.LogFileWriter
import com.google.android.ads.nativetemplates.NativeTemplateStyle
import com.google.android.ads.nativetemplates.TemplateView
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.VideoController
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeCustomFormatAd
import com.valtavo.logic.core.application.ADFreeBaseApplication
import com.valtavo.logic.core.bean.ads.enums.AdPosition
import com.valtavo.logic.core.pages.base.AutoDisposable
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable

class NativeAdsView : LinearLayout {
    /**
     * Position of the last fetch that got past the checks; refresh refetches it.
     */
    private var adPosition: AdPosition? = null

    private var adRequest: Disposable? = null

    /**
     * Either a NativeAd or a NativeCustomFormatAd, so the type is Any and destroyAd checks both
     * cases.
     */
    private var nativeAd: Any? = null
    /**
     * Config of the last fetch, compared with isDifferentFrom to detect changed data.
     */
    private var adResult: AdsConfig.AdsConfigAdMob.AdPositionData? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    /**
     * Inflates once the init observable emits.
     */
    private fun onAdsReady(isSuccess: Boolean) {
        inflateNativeLayout()
    }

    private fun inflateNativeLayout() {
        val inflater =
            context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(R.layout.ad_native_layout, null)
        view.layoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.WRAP_CONTENT
        )
        addView(view)
        // The container stays hidden until showAd has an ad to display.
        visibility = View.GONE
    }

    /**
     * Inflates immediately when the app is already initialized. Otherwise it waits on the main
     * thread, and the wait is tied to autoDisposable.
     */
    fun loadAd(autoDisposable: AutoDisposable) {
        if (!ADFreeBaseApplication.INSTANCE.isInitialized) {
            ADFreeBaseApplication.INSTANCE.createInitObservable().observeOn(
                AndroidSchedulers.mainThread()
            ).subscribe(this::onAdsReady) { error: Throwable? ->
                ignoreFetchError(
                    error
                )
            }.addTo(autoDisposable)
        } else {
            inflateNativeLayout()
        }
    }

    fun pauseAd() {}

    fun refresh() {
        adPosition?.let {
            fetchAd(it, true)
        }
    }

    /**
     * A position with no config returns without touching state. Example: fetchAd(MAIN_DOWN, false)
     * twice with the same config returns early the second time. refresh=true, reset(), or a
     * different position lets the request through.
     */
    fun fetchAd(adPosition: AdPosition, refresh: Boolean) {
        val adResult = FreeAdsManager.getInstance().getAdsConfig().ads.getPositionData(adPosition)
        if (adResult == null) {
            return
        }
        // Skip the request when the same position is already showing unchanged data
        if (!refresh && !adResult.isDifferentFrom(this.adResult) && this.adPosition == adPosition) {
            return
        }

        this.adPosition = adPosition
        this.adResult = adResult
        val message = "ad monitor [fetch]: [NativeAdsView] adPosition=$adPosition"
        AppLog.logInfo(TAG, message)
        LogFileWriter.appendLog(message)
        // The subscription is kept so destroyAd, or the next request, can dispose a request that
        // is still pending.
        this.adRequest?.dispose()
        // onAdFetched runs for either value of success. It shows an ad only if the manager holds a
        // cached record for the position.
        this.adRequest = FreeAdsManager.getInstance().showAdAsync(adPosition).observeOn(
            AndroidSchedulers.mainThread()
        ).subscribe({ success: Boolean ->
            onAdFetched(
                adPosition,
                this,
                success
            )
        }) { error: Throwable? ->
            onAdFetchFailed(
                adPosition,
                error!!
            )
        }
    }

    private fun onMainImageClick(nativeCustomTemplateAd: NativeCustomFormatAd, view: View?) {
        // Reports a click on the custom ad's asset named "MainImage".
        nativeCustomTemplateAd.performClick("MainImage")
    }

    /**
     * Releases whichever ad type is shown and cancels any subscription still pending.
     */
    fun destroyAd() {
        if (nativeAd is NativeAd) {
            (nativeAd as NativeAd).destroy()
        } else if (nativeAd is NativeCustomFormatAd) {
            (nativeAd as NativeCustomFormatAd).destroy()
        }
        adRequest?.dispose()
        adRequest = null
    }

    /**
     * Only forgets the last request so the next fetchAd is not skipped. The shown ad and the
     * pending request stay as they are.
     */
    fun reset() {
        adPosition = null
        adResult = null
    }

    /**
     * Must run after inflation, since fl_native_ad is looked up in the inflated layout.
     */
    fun showAd(cache: AdFetchRecord) {
        val nativeAdType =
            if (cache.adData is NativeAd) "NativeAd" else if (cache.adData is NativeCustomFormatAd) "NativeCustomFormatAd" else "unknown"
        val message =
            "ad monitor [show]: [NativeAdsView] [showAd] adPosition=${cache.adPosition} adId=${cache.adId} nativeAdType=${nativeAdType}"
        AppLog.logInfo(TAG, message)
        LogFileWriter.appendLog(message)
        this.visibility = View.VISIBLE

        val inflater =
            context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        // The previous ad is destroyed before nativeAd is replaced. This also disposes the
        // subscription that delivered this record.
        destroyAd()
        nativeAd = cache.adData
        if (cache.adData is NativeAd) {
            val nativeAd = cache.adData as NativeAd
            // Each paid event is reported with the cache record it belongs to.
            nativeAd.setOnPaidEventListener {
                onNativeAdCallback(cache, it)
            }

            val adFrameLayout = findViewById<FrameLayout>(R.id.fl_native_ad)
            val adView = inflater
                .inflate(R.layout.ad_native_medium_template_view, null) as LinearLayout
            // Clearing the frame makes a new ad replace the old view instead of stacking under it.
            adFrameLayout.removeAllViews()
            adFrameLayout.addView(adView)

            val template = adView.findViewById<TemplateView>(R.id.native_ad_template_view)
            // Transparent white (alpha 0) background
            val styles = NativeTemplateStyle.Builder().withMainBackgroundColor(ColorDrawable(0xFFFFFF)).build()
            template.setStyles(styles)
            template.setNativeAd(nativeAd)
        } else if (cache.adData is NativeCustomFormatAd) {
            val nativeAd = cache.adData as NativeCustomFormatAd
            val adFrameLayout = findViewById<FrameLayout>(R.id.fl_native_ad)
            val adUnionView =
                inflater.inflate(R.layout.ad_native_custom_format_ads, null)
            populateCustomTemplate(nativeAd, adUnionView)
            adFrameLayout!!.removeAllViews()
            adFrameLayout.addView(adUnionView)
        }
    }

    /**
     * Fills the headline and caption text assets by name. If the ad has video, its media view goes
     * in the placeholder. Otherwise the "MainImage" drawable is shown and its clicks are reported
     * to the ad.
     */
    private fun populateCustomTemplate(nativeCustomTemplateAd: NativeCustomFormatAd, view: View) {
        val headlineView = view.findViewById<TextView>(R.id.headline_text_view)
        val captionView = view.findViewById<TextView>(R.id.caption_text_view)
        headlineView.text = nativeCustomTemplateAd.getText("Headline")
        captionView.text = nativeCustomTemplateAd.getText("Caption")

        val videoPlaceholder = view.findViewById<FrameLayout>(R.id.media_placeholder)
        val vc = nativeCustomTemplateAd.videoController
        vc.setVideoLifecycleCallbacks(object : VideoController.VideoLifecycleCallbacks() {
            override fun onVideoEnd() {
                val videoEndMessage = "Video status: Video playback has ended."
                AppLog.logInfo(TAG, videoEndMessage)
                LogFileWriter.appendLog(videoEndMessage)
                super.onVideoEnd()
            }
        })
        if (vc.hasVideoContent()) {
            videoPlaceholder.addView(nativeCustomTemplateAd.videoMediaView)
        } else {
            val mainImage = ImageView(context)
            mainImage.adjustViewBounds = true
            // A missing image asset leaves the ImageView empty.
            mainImage.setImageDrawable(nativeCustomTemplateAd.getImage("MainImage")?.drawable)
            mainImage.setOnClickListener { v: View? ->
                onMainImageClick(
                    nativeCustomTemplateAd,
                    v
                )
            }
            videoPlaceholder.addView(mainImage)
            val videoStatus = "Video status: Ad does not contain a video asset."
            AppLog.logInfo(TAG, videoStatus)
            LogFileWriter.appendLog(videoStatus)
        }
    }

    private fun onNativeAdCallback(cache: AdFetchRecord, result: AdValue) {
        AdAnalytics.reportAdEarning(cache, result)
    }

    private fun onAdFetched(adPosition: AdPosition, view: NativeAdsView, success: Boolean) {
        val message = "ad monitor [fetch]: [NativeAdsView] [success] adPosition=$adPosition"
        AppLog.logInfo(TAG, message)
        LogFileWriter.appendLog(message)
        val cache =
            FreeAdsManager.getInstance().getCachedAd(adPosition) ?: return
        showAd(cache)
    }

    /**
     * A failure is only logged; any ad already displayed stays.
     */
    private fun onAdFetchFailed(adPosition: AdPosition, it: Throwable) {
        val message =
            "ad monitor [fetch]: [NativeAdsView] [failed] adPosition=$adPosition error=${it.message}"
        AppLog.logInfo(TAG, message)
        LogFileWriter.appendLog(message)
    }

    companion object {
        private const val TAG = "NativeAdsView"

        private fun ignoreFetchError(throwable: Throwable?) {}
    }
}
