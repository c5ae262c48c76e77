/*
 * Receives the remote proxy service's AIDL callbacks and turns them into state changes on the
 * ProxyServiceManager, EventBus posts and post-connect UI steps. onStateChanged maps each integer
 * state to a VPNStatus and cancels the manager's start-wait and ad subscriptions before moving
 * status. On CONNECTED, it waits up to 5 s for the network and then runs showLinkAfterAd. That
 * step promotes CONNECTING to CONNECTED and, 500 ms after the ad ends or fails, runs
 * checkAutoSelectLineNode, which finally reaches showLinkBoostOrExtendDialog. All shared state
 * (status, both disposables, the pending-update flag) lives on the manager, which every callback
 * reads and writes.
 */
package app.vpn.proxy

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.RemoteException
import android.view.Window
import android.widget.TextView

import com.valtavo.logic.core.R
import com.valtavo.logic.core.aidl.IProxyServiceCallback
import com.valtavo.logic.core.application.ADFreeBaseApplication
import com.valtavo.logic.core.bean.VPNActionStopStyle
import com.valtavo.logic.core.bean.VPNStatus
import com.valtavo.logic.core.bean.ads.enums.AdPosition
import com.valtavo.logic.core.bean.ads.enums.AdShowStep
import com.valtavo.logic.core.pages.home.HomeBaseActivity
import com.valtavo.logic.core.util.NetworkListenerHelper

import com.google.common.base.Strings
import app.ads.FreeAdsManager
import app.api.model.VPNConnectFailedResult
import app.core.DynamicConfigManager
import app.event.message.MessageEvent
import app.event.message.MessageType
import app.event.message.VpnProxyDealFailed
import app.event.message.VpnTimeLeftChanged
import app.support.AppLog
import app.support.LogFileWriter
import app.support.ThreadChecker
import app.vpn.analytics.EventParams
import app.vpn.analytics.EventTracker

import org.greenrobot.eventbus.EventBus
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers

/**
 * Holds nothing but the manager reference, so every decision below reads manager.status at the
 * moment it runs rather than a copy taken earlier.
 */
internal class ProxyServiceCallback(private val manager: ProxyServiceManager) : IProxyServiceCallback.Stub() {

    /**
     * 启动加速服务的结果
     */
    override fun onStartProxyResult(update: Boolean, result: Boolean, linkInfo: String, errorDesc: String?) {
        // The update flag separates a refresh of an already running proxy from the first start,
        // and the two branches handle success and failure differently.
        AppLog.logInfo(TAG,
            "ProxyService Life Manager ServiceCallback onStartProxyResult: update=$update Result=$result LinkInfo=$linkInfo errorMsg=$errorDesc")
        LogFileWriter.appendLog(
            "ProxyService Life Manager ServiceCallback onStartProxyResult: update=$update Result=$result LinkInfo=$linkInfo errorMsg=$errorDesc")
        //如果是更新，要判断是何时何地触发的更新
        if (update) {
            if (result) {
                // The returned Disposable is dropped and parse errors are swallowed, so a
                // malformed linkInfo only skips step "22" and changes nothing else here.
                manager.parseLinkInfoStatic(linkInfo)
                    .subscribe({
                        manager.logStep("22")
                    }, {//ignore error
                    })
                // A refresh asked for while this update was on its way is read before the flag is
                // cleared, and then sent.
                val refreshPending = manager.isPendingUpdate()
                manager.setPendingUpdate(false)
                if (refreshPending) {
                    manager.refreshVpnConfig()
                }
            } else {
                // The pending flag is cleared here as well, but a refresh queued during this
                // update is not sent; only the crash handling runs.
                manager.setPendingUpdate(false)
                manager.handleSdkStartCrash()
            }
        } else {
            if (!result) {
                manager.handleSdkStartCrash()
                // errorDesc may be null; the match is a case-insensitive substring test and is
                // tracked only for a first-start failure, after handleSdkStartCrash has run.
                if (errorDesc != null && errorDesc.contains("Tun start failed", ignoreCase = true)) {
                    EventTracker.trackEventAsync(EventParams(), 3, "Tip_Error_Reboot")
                }
            }
        }
    }

    /**
     * 当vpn状态发生改变
     *
     * @param newState     新State
     * @param isNotSupportCountry 是否是不支持的国家
     */
    override fun onStateChanged(newState: Int, isNotSupportCountry: Boolean) {
        // Unknown codes fall back to STOPPED, so an unrecognised state goes through the delayed
        // stop branch below; old is read before any transition and is used only for logging.
        val newVpnStatus = VPNStatus.fromCode(newState) ?: VPNStatus.STOPPED
        val old: VPNStatus = manager.status
        AppLog.logInfo(TAG,
            "ProxyService Life Manager onStateChanged newState=$newVpnStatus oldState=$old isNotSupportCountry=$isNotSupportCountry")
        LogFileWriter.appendLog(
            "ProxyService Life Manager onStateChanged newState=$newVpnStatus oldState=$old isNotSupportCountry=$isNotSupportCountry"
        )

        when (newVpnStatus) {
            // CONNECTING is dropped while STOPPING and when already CONNECTING; otherwise both
            // pending subscriptions from an earlier attempt are disposed first, so their late
            // results cannot promote or prompt on this attempt.
            VPNStatus.CONNECTING -> {
                // 若vpn状态变为“断开中”，其他单个状态信号不再上报
                if (manager.status == VPNStatus.STOPPING) {
                    return
                }
                // For enum constants !== is the same as !=, since each value is a single instance.
                if (manager.status !== newVpnStatus) {
                    manager.getStartDisposable()?.dispose()
                    manager.setStartDisposable(null)
                    manager.getConnectDisposable()?.dispose()
                    manager.setConnectDisposable(null)
                    manager.transitionTo("13", newVpnStatus)
                }
            }
            VPNStatus.CONNECTED -> {
                //如果当前处于断开中的状态，停止vpn
                if (manager.status == VPNStatus.STOPPING) {
                    // A CONNECTED signal during STOPPING does not change status; instead the
                    // service is told to stop 100 ms later, and a RemoteException from that call
                    // is swallowed.
                    manager.postDelayed({
                        try {
                            ThreadChecker.isNotMainThread()
                            val proxyService = manager.proxyService
                            proxyService?.stop(VPNActionStopStyle.BUTTON.code)
                        } catch (e: RemoteException) {
                        }
                    }, 100)
                    return
                }
                // 若vpn状态变为“已连接”，若其他单个状态信号已经上报“已连接”状态，本次不再上报
                if (manager.status != VPNStatus.CONNECTED) {
                    // In this branch status moves to STOPPING and the user is told, but stop is
                    // not sent to the service here; a following CONNECTED signal would hit the
                    // STOPPING branch above and send it.
                    if (isNotSupportCountry) {
                        manager.transitionTo("14", VPNStatus.STOPPING)
                        AppLog.logInfo(TAG,
                            "ProxyService Life Manager the vpn will stop because country is not support")
                        LogFileWriter.appendLog(
                            "ProxyService Life Manager the vpn will stop because country is not support")
                        EventBus.getDefault().post(MessageEvent(MessageType.ON_VPN_PROXY_DEAL_FAILED_BECAUSE_COUNTRY_NOT_SUPPORT, ""))
                        manager.showCountryNotSupportedDialog()
                    } else {
                        AppLog.logInfo(TAG,
                            "ProxyService Life Manager vpn have connect success and waitVPNConnectedAsync"
                        )
                        LogFileWriter.appendLog(
                            "ProxyService Life Manager vpn have connect success and waitVPNConnectedAsync"
                        )
                        //vpn满足了VPN_CONNECTED条件后，等待连接可用，再展示连接后广告
                        // A wait from an earlier CONNECTED signal is replaced, not run twice.
                        manager.getStartDisposable()?.dispose()
                        // Both the success and the error path call showLinkAfterAd, so a 5000 ms
                        // timeout still leads to the ad and the CONNECTED transition; observeOn
                        // puts that call on the main thread.
                        manager.setStartDisposable(
                            NetworkListenerHelper.getInstance()
                                .waitVPNConnectedAsync(5000L)
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(
                                    { _: Any? ->
                                        AppLog.logInfo(TAG,
                                            "ProxyService Life Manager wait vpn connect Success")
                                        LogFileWriter.appendLog(
                                            "ProxyService Life Manager wait vpn connect Success")
                                        showLinkAfterAd()
                                    }
                                ) { throwable: Throwable ->
                                    AppLog.logError(TAG,
                                        "ProxyService Life Manager wait vpn connect Failed",
                                        throwable)
                                    LogFileWriter.appendLog(
                                        "ProxyService Life Manager wait vpn connect Failed",
                                        throwable)
                                    showLinkAfterAd()
                                }
                        )
                        // Step "15" is logged as soon as the wait is subscribed, before its result
                        // arrives.
                        manager.logStep("15")
                    }
                }
            }
            // Same cleanup as CONNECTING: both subscriptions are disposed before the move, so an
            // in-flight network wait or ad cannot bring status back to CONNECTED.
            VPNStatus.STOPPING -> {
                if (manager.status !== newVpnStatus) {
                    manager.getStartDisposable()?.dispose()
                    manager.setStartDisposable(null)
                    manager.getConnectDisposable()?.dispose()
                    manager.setConnectDisposable(null)
                    manager.transitionTo("16", newVpnStatus)
                }
            }
            VPNStatus.STOPPED -> {
                //延迟0.5s判断
                manager.postDelayed({
                    if (manager.status !== newVpnStatus) {
                        manager.getStartDisposable()?.dispose()
                        manager.setStartDisposable(null)
                        manager.getConnectDisposable()?.dispose()
                        manager.setConnectDisposable(null)
                        manager.resetAfterStop()
                    }
                }, 500)
            }
            else -> {
            }
        }
    }

    /**
     * 加速操作（开启/断开）已成功
     * @param status 处理状态
     * @param jsonStr 返回信息
     */
    override fun onDealSucceed(status: String, jsonStr: String) {
        // The status branches are empty, so every status, including unknown ones, ends in the same
        // parse of jsonStr, with its result and errors discarded.
        AppLog.logInfo(TAG,
            "ProxyService Life Manager ServiceCallback onDealSucceed: status=$status jsonStr=$jsonStr")
        when (status) {
            "connect" -> {

            }
            "disconnect" -> {

            }
        }
        manager.parseLinkInfoStatic(jsonStr)
            .subscribe(
                { _: Any? -> },
                { _: Throwable? -> }
            )
    }

    /**
     * 加速操作处理失败
     *
     * @param status 处理状态，链接、断开等操作
     * @param jsonStr 处理失败返回信息
     */
    override fun onDealFailed(status: String, jsonStr: String) {
        AppLog.logInfo(TAG, "ProxyService Life Manager ServiceCallback onDealFailed: status=$status jsonStr=$jsonStr")
        when (status) {
            "connect" -> {

            }
            "disconnect" -> {

            }
            "in-connection" -> {

            }
        }
        // parse may return null; errno then defaults to -1 and the event still carries the null
        // result, for every status string.
        val vpnConnectFailedResult = VPNConnectFailedResult.parse(jsonStr)
        EventBus.getDefault().post(VpnProxyDealFailed(status,
            vpnConnectFailedResult?.errno ?: -1,
            vpnConnectFailedResult))
    }

    /**
     * vpn剩余时间倒计时
     *
     * @param secondsLeft 剩余时间
     */
    override fun onVPNTimerLeftChanged(secondsLeft: Long) {
        // Forwards the countdown unchanged; no manager state is touched.
        EventBus.getDefault().post(VpnTimeLeftChanged(secondsLeft))
    }

    /**
     * The ad subscription is stored on the manager so that a CONNECTING, STOPPING or delayed
     * STOPPED signal can dispose it. Only START_SHOW and FINISH_SHOW are acted on; other steps are
     * ignored.
     */
    fun showLinkAfterAd() {
        AppLog.logInfo(TAG, "ProxyService Life Manager showLinkAfterAD")
        LogFileWriter.appendLog("ProxyService Life Manager showLinkAfterAD")
        manager.setConnectDisposable(FreeAdsManager.instance
            .createShowAdObservable(AdPosition.LINK_AFTER, false)
            .subscribe({ showAdsResult ->
                if (showAdsResult.first == AdShowStep.START_SHOW) {
                    AppLog.logInfo(TAG, "ProxyService Life Manager AdsShowTypes.LINK_AFTER show start")
                    LogFileWriter.appendLog("ProxyService Life Manager AdsShowTypes.LINK_AFTER show start")
                    // The promotion happens only from CONNECTING, so if a stop began while the ad
                    // was loading, status stays STOPPING.
                    if (manager.status == VPNStatus.CONNECTING) {
                        manager.transitionTo("17", VPNStatus.CONNECTED)
                    }
                } else if (showAdsResult.first == AdShowStep.FINISH_SHOW) {
                    // FINISH_SHOW does not promote status; it relies on START_SHOW having done so,
                    // and the 500 ms delay lets the ad screen close before a dialog may open.
                    manager.postDelayed({
                        AppLog.logInfo(TAG,
                            "ProxyService Life Manager AdsShowTypes.LINK_AFTER show success and start checkAutoSelectLineNode")
                        LogFileWriter.appendLog(
                            "ProxyService Life Manager AdsShowTypes.LINK_AFTER show success and start checkAutoSelectLineNode")
                        checkAutoSelectLineNode()
                    }, 500)
                }
            }) { throwable: Throwable? ->
                AppLog.logInfo(TAG, "ProxyService Life Manager AdsShowTypes.LINK_AFTER show Failed")
                LogFileWriter.appendLog("ProxyService Life Manager AdsShowTypes.LINK_AFTER show Failed")
                // When the ad fails, the connection is still completed and the node check still
                // runs, so a missing ad never leaves status stuck at CONNECTING.
                if (manager.status == VPNStatus.CONNECTING) {
                    manager.transitionTo("18", VPNStatus.CONNECTED)
                }
                manager.postDelayed({
                    AppLog.logInfo(TAG,
                        "ProxyService Life Manager AdsShowTypes.LINK_AFTER show success and start checkAutoSelectLineNode")
                    LogFileWriter.appendLog(
                        "ProxyService Life Manager AdsShowTypes.LINK_AFTER show success and start checkAutoSelectLineNode")
                    checkAutoSelectLineNode()
                }, 500)
            })
        // Step "21" is logged when the ad subscription is created, not when the ad finishes.
        manager.logStep("21")
    }

    /**
     * Example of the branches: mode not "00" leads straight to boost/extend; mode "00" with a
     * stored country of "us" and a current country of "US" (equal, ignoring case) shows the
     * change-node dialog; "us" against "de" leads to boost/extend.
     */
    fun checkAutoSelectLineNode() {
        val lineModeCode = DynamicConfigManager.getInstance().getLineArea()
        // Read after the 500 ms delay, so a disconnect in the meantime makes this a no-op that
        // only logs.
        if (manager.status == VPNStatus.CONNECTED) {
            //如果已经是断开状态，就不提示链接了，不管是自动链接还是正常链接
            // "00" 代表自动选择线路模式
            if ("00" == lineModeCode) {
                val selectLineCountryCode = ADFreeBaseApplication.MK
                    .getString("net_line_connect_country_code", "")
                val userCurrentCountryCode = DynamicConfigManager.getInstance().getCurrentCountry()
                AppLog.logInfo(TAG,
                    "ProxyService Life Manager checkAutoSelectLineNode start: selectLineCountryCode=$selectLineCountryCode userCurrentCountryCode=$userCurrentCountryCode")
                LogFileWriter.appendLog(
                    "ProxyService Life Manager checkAutoSelectLineNode start: selectLineCountryCode=$selectLineCountryCode userCurrentCountryCode=$userCurrentCountryCode")
                // If either country code is null or empty, no comparison can be made, so the
                // change-node prompt is skipped and the boost/extend step runs.
                if (Strings.isNullOrEmpty(selectLineCountryCode) || Strings.isNullOrEmpty(
                        userCurrentCountryCode)
                ) {
                    AppLog.logInfo(TAG,
                        "ProxyService Life Manager checkAutoSelectLineNode success: country is null")
                    LogFileWriter.appendLog(
                        "ProxyService Life Manager checkAutoSelectLineNode success: country is null")
                    showLinkBoostOrExtendDialog()
                } else {
                    if (selectLineCountryCode.equals(userCurrentCountryCode, ignoreCase = true)) {
                        // The reference may hold nothing; the is check below fails for null and
                        // for any non-home activity, and in those cases only a log line is written
                        // and no boost/extend step follows.
                        val activity = ADFreeBaseApplication.INSTANCE
                            .currentActivityRef
                            .get()
                        if (activity is HomeBaseActivity) {
                            if (activity.canShowDialog()) {
                                val content = R.string.dialog_content_change_other_node
                                val cancelStr = R.string.dialog_button_change_node_later
                                val confirmStr = R.string.dialog_button_change_node_now
                                // The dialog cannot be cancelled by back press or an outside
                                // touch, so it closes only through its two buttons: later leads on
                                // to boost/extend, now restarts the VPN and skips boost/extend.
                                val dialog = Dialog(activity).apply {
                                    requestWindowFeature(Window.FEATURE_NO_TITLE)
                                    setContentView(R.layout.dialog_common_tip)
                                    setCancelable(false)
                                    setCanceledOnTouchOutside(false)
                                    window?.run {
                                        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                                    }
                                }
                                // The dialog_common_tip layout must provide all four ids, since
                                // each result is used below without a null check.
                                val tvTitle = dialog.findViewById<TextView>(R.id.title)
                                val tvContent = dialog.findViewById<TextView>(R.id.content)
                                val tvCancel = dialog.findViewById<TextView>(R.id.left_btn)
                                val tvConfirm = dialog.findViewById<TextView>(R.id.right_btn)
                                tvTitle.setText(R.string.dialog_title_tip)
                                tvContent.setText(content)
                                tvCancel.setText(cancelStr)
                                tvConfirm.setText(confirmStr)
                                tvCancel.setOnClickListener {
                                    dialog.dismiss()
                                    showLinkBoostOrExtendDialog()
                                }
                                tvConfirm.setOnClickListener {
                                    dialog.dismiss()
                                    manager.restartVpnAuto()
                                }
                                activity.bindDismissLifecycle(dialog)
                                dialog.show()
                            } else {
                                AppLog.logInfo(TAG,
                                    "ProxyService Life Manager checkAutoSelectLineNode failed: no activity to show dialog")
                                LogFileWriter.appendLog(
                                    "ProxyService Life Manager checkAutoSelectLineNode failed: no activity to show dialog")
                            }
                        } else {
                            AppLog.logInfo(TAG,
                                "ProxyService Life Manager checkAutoSelectLineNode failed: no activity to show dialog")
                            LogFileWriter.appendLog(
                                "ProxyService Life Manager checkAutoSelectLineNode failed: no activity to show dialog")
                        }
                    } else {
                        AppLog.logInfo(TAG,
                            "ProxyService Life Manager checkAutoSelectLineNode success: country is not same")
                        LogFileWriter.appendLog(
                            "ProxyService Life Manager checkAutoSelectLineNode success: country is not same")
                        showLinkBoostOrExtendDialog()
                    }
                }
            } else {
                AppLog.logInfo(TAG,
                    "ProxyService Life Manager checkAutoSelectLineNode success: not auto select line mode")
                LogFileWriter.appendLog(
                    "ProxyService Life Manager checkAutoSelectLineNode success: not auto select line mode")
                showLinkBoostOrExtendDialog()
            }
        } else {
            // Only a non-CONNECTED status reaches this branch, and it ends the chain with no
            // dialog.
            AppLog.logInfo(TAG,
                "ProxyService Life Manager checkAutoSelectLineNode success: vpn status " + manager.status + " not correct")
            LogFileWriter.appendLog("ProxyService Life Manager checkAutoSelectLineNode success: vpn status " + manager.status + " not correct")
        }
    }

    /**
     * The two checks are independent, so both the boost dialog and waitForReady can run for a
     * single connection. Boost needs both its resource flag and the LINK_BOOST position enabled in
     * the ads config; the extend step needs only its resource flag.
     */
    fun showLinkBoostOrExtendDialog() {
        if (ADFreeBaseApplication.INSTANCE.resources
                .getBoolean(R.bool.is_support_boost) &&
            FreeAdsManager.instance.getAdsConfig().ads.isPositionEnabled(AdPosition.LINK_BOOST)
        ) {
            manager.showBoostConnectDialog(AdPosition.LINK_BOOST)
        }
        if (ADFreeBaseApplication.INSTANCE.resources
                .getBoolean(R.bool.is_support_extend_dialog)
        ) {
            manager.waitForReady()
        }
    }

    companion object {
        /**
         * The tag matches the manager's name, so lines from this callback are logged under the
         * same tag as the manager's own.
         */
        private const val TAG = "ProxyServiceManager"
    }
}
