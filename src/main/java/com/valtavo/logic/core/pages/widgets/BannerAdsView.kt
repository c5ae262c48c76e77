/*
 * Hosts one Google Mobile Ads banner inside a LinearLayout and drives its lifecycle. loadAd looks
 * up the position's config and waits on the ads-manager init observable. showAd then builds either
 * a scaled medium-rectangle AdManagerAdView or an adaptive AdView, replacing whatever view was
 * there. adPosition and adPositionData hold the current request; loadAd's duplicate check and
 * every log line read them. The host forwards pause, resume and destroy to pauseAds, resumeAds and
 * destroyAds.
 */
package com.valtavo.logic.core.pages.widgets

import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.view.Display
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import app.ads.config.AdsConfig.AdsConfigAdMob.AdPositionData
import app.ads.FreeAdsManager
import app.ads.mapAdMobLoadError
import app.pages.dialog.addTo
import app.support.AppLog
import app.support.LogFileWriter
import app.support.ViewUtils
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.admanager.AdManagerAdView
import com.valtavo.logic.core.application.ADFreeBaseApplication
import com.valtavo.logic.core.bean.ads.enums.AdFormat
import com.valtavo.logic.core.bean.ads.enums.AdPosition
import com.valtavo.logic.core.bean.ads.enums.AdWaterfallLevel
import com.valtavo.logic.core.pages.base.AutoDisposable
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable

class BannerAdsView : LinearLayout {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    companion object {
        const val TAG = "BannerAdsView"
    }

    /**
     * Pending init subscription from loadAd, disposed when a newer load starts or in destroyAds,
     * so a stale request cannot add a view afterwards.
     */
    private var disposable: Disposable? = null
    /**
     * Last requested position and its config; together they decide whether loadAd may skip, and
     * they label every log line.
     */
    private var adPosition: AdPosition? = null
    private var adPositionData: AdPositionData? = null
    /**
     * At most one of these two is non-null after showAd, because each branch destroys both before
     * creating its own view.
     */
    private var adManagerView: AdManagerAdView? = null
    private var adView: AdView? = null
    /**
     * Fixed at FIRST, so every ad unit id comes from the first waterfall level.
     */
    private val waterfallLevel = AdWaterfallLevel.FIRST

    /**
     * Returns an anchored adaptive banner size for the current orientation, with its width in dp.
     * The view's measured width is preferred, and the screen width is used only while width is
     * still 0. Example: a 1080 px screen at density 2.75 gives 392 dp (392.7 truncated); if the
     * view already measures 880 px, it gives 320 dp.
     */
    fun getAdSize(context: Context): AdSize {
        val density: Float
        val widthPixels: Int
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // On API 30 and later, the view's own display is used once the view is attached;
            // before that the window manager's default display.
            val display: Display = this.display ?: (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay
            val outMetrics = DisplayMetrics()
            display.getRealMetrics(outMetrics)
            density = resources.displayMetrics.density
            widthPixels = outMetrics.widthPixels
        } else {
            val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val defaultDisplay: Display = windowManager.defaultDisplay
            val outMetrics = DisplayMetrics()
            defaultDisplay.getMetrics(outMetrics)
            density = resources.displayMetrics.density
            widthPixels = outMetrics.widthPixels
        }
        val screenAdWidth = (widthPixels / density).toInt()
        val viewAdWidth = (width / density).toInt()
        // 视图尚未测量出宽度时退回屏幕宽度
        val adWidth = if (viewAdWidth != 0) viewAdWidth else screenAdWidth
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, adWidth)
    }

    /**
     * Calls refreshAd at once when the application is already initialized, otherwise on the main
     * thread once its init observable emits. The subscription is added to autoDisposable so it
     * ends with the owner. An init error is swallowed, so no refresh happens then.
     */
    fun subscribeAds(autoDisposable: AutoDisposable) {
        if (ADFreeBaseApplication.INSTANCE.isInitialized) {
            refreshAd()
        } else {
            val disposable = ADFreeBaseApplication.INSTANCE.createInitObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ refreshAd() }, {
                    // 初始化失败时不做处理
                })
            disposable.addTo(autoDisposable)
        }
    }

    /**
     * The pending subscription is disposed first so showAd cannot run afterwards; then the
     * children are removed and both ad views destroyed. adPosition and adPositionData are kept, so
     * a later loadAd for the same unchanged position returns early unless resetAdState runs first.
     */
    fun destroyAds() {
        AppLog.logInfo(TAG, "ad monitor [show]: [BannerAdsView] [onDestroy] adPosition=$adPosition adId=${adPositionData?.getAdIdForLevel(waterfallLevel)}")
        LogFileWriter.appendLog("ad monitor [show]: [BannerAdsView] [onDestroy] adPosition=$adPosition adId=${adPositionData?.getAdIdForLevel(waterfallLevel)}")
        disposable?.dispose()
        disposable = null
        removeAllViews()
        adManagerView?.destroy()
        adManagerView = null
        adView?.destroy()
        adView = null
    }

    /**
     * Forwards to whichever ad view exists; with none shown yet, the null-safe calls do nothing.
     */
    fun pauseAds() {
        AppLog.logInfo(TAG, "ad monitor [show]: [BannerAdsView] [onPause] adPosition=$adPosition adId=${adPositionData?.getAdIdForLevel(waterfallLevel)}")
        LogFileWriter.appendLog("ad monitor [show]: [BannerAdsView] [onPause] adPosition=$adPosition adId=${adPositionData?.getAdIdForLevel(waterfallLevel)}")
        adManagerView?.pause()
        adView?.pause()
    }

    fun resumeAds() {
        AppLog.logInfo(TAG, "BannerAdsView AdManagerAdView onResume")
        LogFileWriter.appendLog("BannerAdsView AdManagerAdView onResume")
        adManagerView?.resume()
        adView?.resume()
    }

    /**
     * Clears the stored position so the next loadAd fails its same-position check and rebuilds the
     * ad even for an unchanged config.
     */
    fun resetAdState() {
        adPosition = null
        adPositionData = null
    }

    fun refreshAd() {
        // 当前为空实现
    }

    /**
     * Returns at once when the config has no data for adPosition, or when the same position is
     * requested again with data that isDifferentFrom reports as unchanged. Otherwise the new state
     * is stored before subscribing, so the error log and the listener read it. Any earlier pending
     * subscription is disposed, so only the latest request reaches showAd.
     */
    fun loadAd(adPosition: AdPosition, width: Int?, height: Int?) {
        val adPositionData = FreeAdsManager.getInstance().getAdsConfig().ads.getPositionData(adPosition) ?: return
        if (!adPositionData.isDifferentFrom(this.adPositionData) && this.adPosition === adPosition) {
            return
        }
        this.adPosition = adPosition
        this.adPositionData = adPositionData
        disposable?.dispose()
        disposable = FreeAdsManager.getInstance().createInitObservable()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ showAd(adPosition, adPositionData, width, height) }, { e ->
                //程序运行到这里忽略广告错误
                val msg = "ad monitor [init]: BannerAdsView startShowAd initGoogleAds Failed [adPosition=${this@BannerAdsView.adPosition} adId=${this@BannerAdsView.adPositionData?.getAdIdForLevel(waterfallLevel)}]"
                AppLog.logError(TAG, msg, e)
                LogFileWriter.appendLog(msg, e)
            })
    }

    /**
     * Picks the view type from the config's format; formats other than the two banner styles leave
     * the current view untouched. Both branches destroy the previous views, create the new one on
     * the application context, attach adListener and load a fresh AdManagerAdRequest.
     */
    fun showAd(adPosition: AdPosition, adPositionData: AdPositionData, width: Int?, height: Int?) {
        AppLog.logInfo(TAG, "ad monitor [show]: [BannerAdsView] [start] adPosition=$adPosition adPositionData=$adPositionData")
        LogFileWriter.appendLog("ad monitor [show]: [BannerAdsView] [start] adPosition=$adPosition adPositionData=$adPositionData")
        when (adPositionData.format) {
            AdFormat.BANNER_STYLE_AD -> {
                adManagerView?.destroy()
                adManagerView = null
                adView?.destroy()
                adView = null

                // Create a new ad view.
                val adManagerAdView = AdManagerAdView(ADFreeBaseApplication.INSTANCE)
                //KitKat 上改用软件渲染
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
                    adManagerAdView.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
                }
                // The unit id comes from the stored adPositionData, which loadAd sets to the same
                // object it passes here; a null id leaves adUnitId unset.
                this@BannerAdsView.adPositionData?.getAdIdForLevel(waterfallLevel)?.also {
                    adManagerAdView.adUnitId = it
                }
                // With both sizes given, the ad is laid out at 300x250 dp and scaled uniformly
                // from its top-left corner until its width matches the target. The container's
                // height is set to height. Example: density 2 gives 600x500 px; width 540 gives a
                // scale of 0.9, so the ad draws at 540x450 px.
                if (width != null && height != null) {
                    //按 300x250dp 布局，再按目标宽度等比缩放
                    val adManagerViewWidth = ViewUtils.dpToPx(adManagerAdView.context, 300f)
                    val adManagerViewHeight = ViewUtils.dpToPx(adManagerAdView.context, 250f)
                    adManagerAdView.layoutParams = LayoutParams(adManagerViewWidth.toInt(), adManagerViewHeight.toInt())
                    adManagerAdView.scaleX = width / adManagerViewWidth
                    adManagerAdView.scaleY = width / adManagerViewWidth
                    adManagerAdView.pivotX = 0f
                    adManagerAdView.pivotY = 0f
                    removeAllViews()
                    addView(adManagerAdView)
                    val divideLayoutParams = layoutParams
                    divideLayoutParams.height = height
                    layoutParams = divideLayoutParams
                } else {
                    // With one size or none given, a missing width fills the parent, a missing
                    // height wraps the content, and no scaling is applied.
                    adManagerAdView.layoutParams = LayoutParams(width ?: ViewGroup.LayoutParams.MATCH_PARENT, height ?: ViewGroup.LayoutParams.WRAP_CONTENT)
                    removeAllViews()
                    addView(adManagerAdView)
                }
                adManagerAdView.setAdSizes(AdSize.MEDIUM_RECTANGLE)
                adManagerAdView.adListener = adListener
                adManagerAdView.loadAd(com.google.android.gms.ads.admanager.AdManagerAdRequest.Builder().build())
                this.adManagerView = adManagerAdView
            }

            // Adaptive branch: width and height are ignored, and the size comes from getAdSize,
            // using this container's width or else the screen width.
            AdFormat.BANNER_ADAPTIVE_STYLE_AD -> {
                adManagerView?.destroy()
                adManagerView = null
                adView?.destroy()
                adView = null

                // Create a new ad view.
                val adMobAdView = AdView(ADFreeBaseApplication.INSTANCE)
                //KitKat 上改用软件渲染
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
                    adMobAdView.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
                }
                adMobAdView.adUnitId = adPositionData.getAdIdForLevel(waterfallLevel)
                adMobAdView.layoutParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                removeAllViews()
                addView(adMobAdView)

                // Step 2: Determine the screen width (less decorations) to use for the ad width.
                // Step 3: Get the adaptive ad size.
                adMobAdView.setAdSize(getAdSize(adMobAdView.context))
                adMobAdView.adListener = adListener
                adMobAdView.loadAd(com.google.android.gms.ads.admanager.AdManagerAdRequest.Builder().build())
                this.adView = adMobAdView
            }

            else -> {}
        }
    }

    /**
     * Shared by both view types. It only logs each event with the current position and unit id, so
     * a failed load is recorded through mapAdMobLoadError and not retried.
     */
    private val adListener = object : AdListener() {
        override fun onAdLoaded() {
            AppLog.logInfo(TAG, "ad monitor [show]: [BannerAdsView] [onAdLoaded] adPosition=$adPosition adId=${adPositionData?.getAdIdForLevel(waterfallLevel)}")
            LogFileWriter.appendLog("ad monitor [show]: [BannerAdsView] [onAdLoaded] adPosition=$adPosition adId=${adPositionData?.getAdIdForLevel(waterfallLevel)}")
        }

        override fun onAdFailedToLoad(loadAdError: LoadAdError) {
            val adException = loadAdError.mapAdMobLoadError()
            AppLog.logError(TAG, "ad monitor [show]: [BannerAdsView] [onAdFailedToLoad] adPosition=$adPosition adId=${adPositionData?.getAdIdForLevel(waterfallLevel)}", adException)
            LogFileWriter.appendLog("ad monitor [show]: [BannerAdsView] [onAdFailedToLoad] adPosition=$adPosition adId=${adPositionData?.getAdIdForLevel(waterfallLevel)}", adException)
        }

        override fun onAdOpened() {
            AppLog.logInfo(TAG, "ad monitor [show]: [BannerAdsView] [onAdOpened] adPosition=$adPosition adId=${adPositionData?.getAdIdForLevel(waterfallLevel)}")
            LogFileWriter.appendLog("ad monitor [show]: [BannerAdsView] [onAdOpened] adPosition=$adPosition adId=${adPositionData?.getAdIdForLevel(waterfallLevel)}")
        }

        override fun onAdClicked() {
            AppLog.logInfo(TAG, "ad monitor [show]: [BannerAdsView] [onAdClicked] adPosition=$adPosition adId=${adPositionData?.getAdIdForLevel(waterfallLevel)}")
            LogFileWriter.appendLog("ad monitor [show]: [BannerAdsView] [onAdClicked] adPosition=$adPosition adId=${adPositionData?.getAdIdForLevel(waterfallLevel)}")
        }

        override fun onAdClosed() {
            AppLog.logInfo(TAG, "ad monitor [show]: [BannerAdsView] [onAdClosed] adPosition=$adPosition adId=${adPositionData?.getAdIdForLevel(waterfallLevel)}")
            LogFileWriter.appendLog("ad monitor [show]: [BannerAdsView] [onAdClosed] adPosition=$adPosition adId=${adPositionData?.getAdIdForLevel(waterfallLevel)}")
        }
    }

}
