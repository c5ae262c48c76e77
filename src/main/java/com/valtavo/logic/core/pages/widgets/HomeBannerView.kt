/*
 * Shows one home-screen ad slot as either a banner or a native ad, chosen by the configured format
 * for the current ad position. bind waits for app initialization if needed, then inflates the
 * layout, registers with EventBus and runs the first load. release destroys both ads and
 * unregisters. The position follows the VPN state unless the stage-only debug buttons have forced
 * one. childViews stays null until inflation, so every call made before then does nothing.
 */
package com.valtavo.logic.core.pages.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.Toast
import com.ixrenix.fast.vpn.tool.R
import app.ads.FreeAdsManager
import app.vpn.proxy.ProxyServiceManager
import app.event.message.AdPositionDataChanged
import app.event.message.MessageEvent
import app.event.message.MessageType
import app.event.message.VpnStatusChanged
import app.pages.dialog.addTo
import app.support.AppLog
import app.support.LogFileWriter
import com.valtavo.logic.core.application.ADFreeBaseApplication
import com.valtavo.logic.core.bean.VPNStatus
import com.valtavo.logic.core.bean.ads.enums.AdFormat
import com.valtavo.logic.core.bean.ads.enums.AdPosition
import com.valtavo.logic.core.pages.base.AutoDisposable
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class HomeBannerView : LinearLayout, View.OnClickListener {
    /**
     * Both child ad views from the inflated layout; set once in inflateNativeLayout.
     */
    private data class ChildViews(val banner_ads_view: BannerAdsView, val native_ads_view: NativeAdsView)

    private var childViews: ChildViews? = null

    /**
     * Non-null only while a debug button has forced a position; only resetClicked clears it again.
     */
    private var adPosition: AdPosition? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs, defStyleAttr
    )

    /**
     * Alternates the forced position. Starting from null the sequence is MAIN_DOWN_LINKED,
     * MAIN_DOWN, MAIN_DOWN_LINKED and so on.
     */
    fun transferClicked(view: View?) {
        // Debug toggle between the disconnected and the connected banner position
        adPosition = when (adPosition) {
            null, AdPosition.MAIN_DOWN -> AdPosition.MAIN_DOWN_LINKED
            else -> AdPosition.MAIN_DOWN
        }
        if (adPosition == null) {
            return
        }
        Toast.makeText(context, "transfer adPosition=$adPosition", Toast.LENGTH_SHORT).show()

        // Clearing the native view's remembered position and data keeps fetchAd from skipping a
        // request for the same position.
        childViews?.banner_ads_view?.resetAdState()
        childViews?.native_ads_view?.reset()
        return loadBannerAd(adPosition!!)
    }

    fun refreshClicked(view: View?) {
        // Keeps the position already forced, or forces MAIN_DOWN_LINKED when none is set.
        adPosition = adPosition ?: AdPosition.MAIN_DOWN_LINKED
        if (adPosition == null) {
            return
        }
        Toast.makeText(context, "refresh adPosition=$adPosition", Toast.LENGTH_SHORT).show()

        childViews?.banner_ads_view?.resetAdState()
        childViews?.native_ads_view?.reset()
        return loadBannerAd(adPosition!!)
    }

    fun resetClicked(view: View?) {
        Toast.makeText(context, "reset to logic check", Toast.LENGTH_SHORT).show()
        // The override must be cleared first, or refreshHomeBannerAd would return at once.
        adPosition = null
        refreshHomeBannerAd()
    }

    private fun refreshHomeBannerAd() {
        // A position forced from the debug buttons takes precedence over the VPN state
        if (adPosition != null) {
            return
        }

        childViews?.banner_ads_view?.resetAdState()
        childViews?.native_ads_view?.reset()
        // CONNECTED picks MAIN_DOWN_LINKED. Every other VPN state, including connecting, picks
        // MAIN_DOWN.
        return loadBannerAd(if (ProxyServiceManager.getInstance().vpnStatusInfo.state == VPNStatus.CONNECTED) AdPosition.MAIN_DOWN_LINKED else AdPosition.MAIN_DOWN)
    }

    /**
     * The parameter shadows the field, so the forced position is not changed here. A format other
     * than the three handled leaves visibility as it was.
     */
    private fun loadBannerAd(adPosition: AdPosition) {
        var adResult =
            FreeAdsManager.getInstance().getAdsConfig().ads.getPositionData(adPosition)
        val message = "HomeBannerView refreshHomeBannerAd: adPosition=$adPosition"
        AppLog.logInfo(TAG, message)
        LogFileWriter.appendLog(message)

        if (adResult == null) {
            // No config for this position hides the whole slot.
            childViews?.banner_ads_view?.visibility = View.GONE
            childViews?.native_ads_view?.visibility = View.GONE
        } else if (adResult.format == AdFormat.BANNER_STYLE_AD || adResult.format == AdFormat.BANNER_ADAPTIVE_STYLE_AD) {
            childViews?.banner_ads_view?.visibility = View.VISIBLE
            childViews?.native_ads_view?.visibility = View.GONE
            // The previous banner is destroyed before a new load so two banner ads are not held at
            // once.
            childViews?.banner_ads_view?.destroyAds()
            childViews?.banner_ads_view?.loadAd(adPosition, null, null)
        } else if (adResult.format == AdFormat.NATIVE_STYLE_AD) {
            childViews?.banner_ads_view?.visibility = View.GONE
            childViews?.native_ads_view?.visibility = View.VISIBLE
            childViews?.native_ads_view?.destroyAd()
            // refresh=false lets the native view skip the fetch when it already shows this
            // position with unchanged data.
            childViews?.native_ads_view?.fetchAd(adPosition, false)
        }
    }

    private fun inflateNativeLayout() {
        val inflater =
            context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // The view is inflated without a root, so its layout params are set by hand below.
        var view = inflater.inflate(R.layout.layout_home_banner, null)

        val bannerAdsView = view.findViewById<BannerAdsView>(R.id.banner_ads_view)
        val nativeAdsView = view.findViewById<NativeAdsView>(R.id.native_ads_view)

        this.childViews = ChildViews(bannerAdsView, nativeAdsView)


        view.layoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.WRAP_CONTENT
        )
        addView(view)

        // The debug button row is visible only in the stage environment.
        findViewById<LinearLayout>(R.id.ll_debug_operation).visibility = if (ADFreeBaseApplication.INSTANCE.config.isStageEnv) View.VISIBLE else View.GONE
        findViewById<Button>(R.id.btn_transfer).setOnClickListener(this::transferClicked)
        findViewById<Button>(R.id.btn_refresh_ad).setOnClickListener(this::refreshClicked)
        findViewById<Button>(R.id.btn_reset).setOnClickListener(this::resetClicked)

        // Registration comes before the first refresh so later VPN and ad-data events reach this
        // view. EventBus rejects a second registration of the same subscriber, so bind must run
        // once per instance.
        EventBus.getDefault().register(this)
        refreshHomeBannerAd()
    }

    fun bind(autoDisposable: AutoDisposable) {
        if (!ADFreeBaseApplication.INSTANCE.isInitialized) {
            // Before initialization finishes, inflation and child setup wait for the init
            // observable on the main thread. Disposing autoDisposable cancels the wait.
            ADFreeBaseApplication.INSTANCE.createInitObservable().observeOn(
                AndroidSchedulers.mainThread()
            ).subscribe({ isSuccess ->
                refreshAfterReady(autoDisposable, isSuccess)
            }) { error: Throwable? ->
                ignoreError(
                    error
                )
            }.addTo(autoDisposable)
        } else {
            inflateNativeLayout()
            childViews?.banner_ads_view?.subscribeAds(autoDisposable)
            childViews?.native_ads_view?.loadAd(autoDisposable)
        }
    }

    /**
     * Runs the same steps as the initialized branch of bind.
     */
    private fun refreshAfterReady(autoDisposable: AutoDisposable, isSuccess: Boolean) {
        inflateNativeLayout()
        childViews?.banner_ads_view?.subscribeAds(autoDisposable)
        childViews?.native_ads_view?.loadAd(autoDisposable)
    }

    fun release() {
        childViews?.banner_ads_view?.destroyAds()
        childViews?.native_ads_view?.destroyAd()
        EventBus.getDefault().unregister(this)
    }

    override fun onClick(view: View?) {
        when (view?.id) {
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(messageEvent: MessageEvent) {
        if (messageEvent.messageType == MessageType.ON_VPN_STATUS_CHANGED) {
            val vpnStatusChangeEvent = messageEvent as VpnStatusChanged
            // The && is evaluated before the ||. A change into CONNECTED, or any event with state
            // STOPPED, reloads the slot. CONNECTED to CONNECTED and every other state destroy both
            // ads.
            if (vpnStatusChangeEvent.previousState != vpnStatusChangeEvent.state && vpnStatusChangeEvent.state == VPNStatus.CONNECTED || vpnStatusChangeEvent.state == VPNStatus.STOPPED) {
                refreshHomeBannerAd()
            } else {
                childViews?.banner_ads_view?.destroyAds()
                childViews?.native_ads_view?.destroyAd()
            }
        } else if (messageEvent.messageType == MessageType.ON_AD_POSITION_DATA_CHANGED) {
            val adPositionDataChanged = messageEvent as AdPositionDataChanged
            // Only data changes for the two home positions matter here.
            if (adPositionDataChanged.adPosition === AdPosition.MAIN_DOWN || adPositionDataChanged.adPosition === AdPosition.MAIN_DOWN_LINKED) {
                refreshHomeBannerAd()
            }
        }
    }

    fun pauseAds() {
        childViews?.banner_ads_view?.pauseAds()
        // The native ad has nothing to pause. pauseAd() does nothing.
        childViews?.native_ads_view?.pauseAd()
    }

    fun resumeAds() {
        childViews?.banner_ads_view?.resumeAds()
        // Restarts the native ad with refresh=true, but only if it has fetched a position before.
        childViews?.native_ads_view?.refresh()
    }

    companion object {
        private const val TAG = "HomeBannerView"

        /**
         * Initialization errors are dropped, and the view then stays uninflated.
         */
        private fun ignoreError(throwable: Throwable?) {}
    }
}
