/*
 * Shows the splash ad used when an app session is resumed, then hands control back to its caller
 * instead of opening a page. On resume it waits for application init if needed, picks a hot-start
 * ad position from the VPN state and whether a connection has ever succeeded, and shows that ad.
 * Completion, an error or an unconfigured position all end in finishWithResult, which returns
 * RESULT_OK with a true "result" extra. The needsInit and adStarted flags work together across the
 * lifecycle and ad callbacks, so the flow starts once per arming and is not restarted while the ad
 * covers the page.
 */
package com.ixrenix.fast.vpn.tool.pages.guide

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import app.pages.dialog.addTo
import app.ads.FreeAdsManager
import app.vpn.proxy.ProxyServiceManager
import app.support.AppLog
import app.support.LogFileWriter
import app.support.ViewUtils
import com.valtavo.logic.core.application.ADFreeBaseApplication
import com.valtavo.logic.core.bean.VPNStatus
import com.valtavo.logic.core.bean.ads.enums.AdPosition
import com.valtavo.logic.core.bean.ads.enums.AdShowStep
import com.valtavo.logic.core.pages.base.BaseSwipeBackActivity
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers

class HotGuideActivity : BaseSwipeBackActivity() {
    private var needsInit: Boolean = false
    /**
     * Set on START_SHOW and cleared on FINISH_SHOW or an error; while it is true, onPause leaves
     * needsInit unchanged.
     */
    private var adStarted: Boolean = false

    override val layoutRes: Int? get() {
        return null
    }

    override fun supportsHotGuide(): Boolean {
        return false
    }

    override fun shouldCheckAdFree(): Boolean {
        return false
    }

    /**
     * Unlike the cold page there is no brought-to-front check, so every creation arms the flow.
     * The status bar is also made translucent.
     */
    override fun initPage(bundle: Bundle?) {
        setSwipeBackEnable(false)
        ViewUtils.setTranslucentStatus(this)
        needsInit = true
        adStarted = false
    }

    /**
     * A new intent re-arms the flow for the next onResume.
     */
    override fun onNewIntentHandled(newIntent: Intent?) {
        super.onNewIntentHandled(newIntent)
        needsInit = true
        adStarted = false
    }

    override fun onPause() {
        super.onPause()
        if (!adStarted) {
            //If no ads open, the next on-resume shall trigger init
            needsInit = true
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs init once per arming and never while an ad is being shown.
        if (needsInit && !adStarted) {
            needsInit = false
            init()
        }
    }

    /**
     * When init has already finished, the ad starts at once. An init error is swallowed without
     * calling showHotAd, whereas the cold page continues on error.
     */
    private fun init() {
        if (ADFreeBaseApplication.INSTANCE.isInitialized) {
            //Continue the init process immediately
            showHotAd()
        } else {
            //Application not initialized yet, wait for it to finish
            val subscription = ADFreeBaseApplication.INSTANCE
                    .createInitObservable()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            { ready: Boolean -> showHotAd() }
                    ) { ignore: Throwable? -> }
            subscription.addTo(autoDisposable)
        }
    }

    private fun showHotAd() {
        logGuide("Hot Open start show ad")
        // Uses the same rule as the cold page but with hot positions: connected gives
        // OPEN_HOT_LINKED, a non-zero stored tip gives OPEN_HOT_UNLINK, and otherwise
        // OPEN_HOT_FIRST.
        val hasConnectedBefore = ADFreeBaseApplication.MK.getLong("first_connected_succeed_tip",
                0L) != 0L
        val vpnState = ProxyServiceManager.getInstance().vpnStatusInfo
        val adPosition: AdPosition
        if (vpnState.state == VPNStatus.CONNECTED) {
            adPosition = AdPosition.OPEN_HOT_LINKED
        } else if (hasConnectedBefore) {
            adPosition = AdPosition.OPEN_HOT_UNLINK
        } else {
            adPosition = AdPosition.OPEN_HOT_FIRST
        }
        val debugTxt = ("splash windows start[Hot]: isColdStart=false"
                + " adPosition=" + adPosition
                + " vpnState.state=" + vpnState.state)
        AppLog.logInfo("DFreeAdsGuide", debugTxt)
        LogFileWriter.appendLog(debugTxt)
        // A position with no ad id, or an ad already started, goes straight to finishWithResult.
        if (FreeAdsManager.getInstance().isAdIdConfigured(adPosition) && !adStarted) {
            logGuide(adPosition.toString() + ": Start fetch")
            val currentAdPosition = adPosition
            val d = FreeAdsManager.getInstance().fetchAndShowAd(currentAdPosition)
                    .subscribe(
                            { pair: Pair<*, *> ->
                                when (pair.first) {
                                    AdShowStep.START_SHOW -> {
                                        adStarted = true
                                        logGuide("$currentAdPosition: fetch success and start show")
                                    }
                                    // FINISH_SHOW finishes the page only after a START_SHOW, so
                                    // the result is set once per shown ad.
                                    AdShowStep.FINISH_SHOW -> if (adStarted) {
                                        adStarted = false
                                        logGuide("$currentAdPosition: show finish and enter next page")
                                        finishWithResult()
                                    }
                                    else -> {}
                                }
                            }
                    ) { throwable: Throwable ->
                        adStarted = false
                        //Failed to show splash windows, proceed to launch actual page
                        logGuide(
                                (currentAdPosition.toString()
                                        + " show failed, enter next page: " + throwable.message))
                        finishWithResult()
                    }
            d.addTo(autoDisposable)
        } else {
            adStarted = false
            //Failed to show splash windows, proceed to launch actual page
            logGuide((adPosition.toString()
                    + " show failed, no ad set, enter next page"))
            finishWithResult()
        }
    }

    private fun finishWithResult() {
        // Passes false here, where the cold page's openHomePage passes true.
        FreeAdsManager.getInstance().startCacheForStart(false)
        val data = Intent()
        // Every path sets the same true result, so the caller gets RESULT_OK whether or not an ad
        // was shown.
        data.putExtra("result", true)
        setResult(Activity.RESULT_OK, data)
        finish()
    }

    private fun logGuide(tip: String) {
        // Trace lines are written only when the config's isStageEnv is true.
        if (ADFreeBaseApplication.INSTANCE.config.isStageEnv) {
            AppLog.logInfo(TAG, "Guide Listener: $tip")
        }
    }

    companion object {
        private const val TAG = "HotGuideActivity"
    }
}
