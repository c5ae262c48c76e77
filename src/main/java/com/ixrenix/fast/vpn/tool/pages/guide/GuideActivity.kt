/*
 * Runs the cold-start splash flow. On resume it waits for the application to finish initializing.
 * A user who has logged in before goes straight to the opening ad; otherwise a first-install event
 * is recorded once, device and environment checks are reported in the background, and a login runs
 * first. Login success leads to the ad, while login failure leads to a dialog whose retry restarts
 * login. Ad completion, ad failure or a missing ad id all lead to openHomePage, which clears the
 * task and starts HomeActivity. The needsInit and adStarted flags, shared by lifecycle and ad
 * callbacks, restart the flow after the page is left with no ad showing, and never while an ad is
 * on screen.
 */
package com.ixrenix.fast.vpn.tool.pages.guide

import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import app.pages.dialog.addTo
import app.vpn.analytics.EventParams
import app.vpn.analytics.EventTracker
import app.vpn.gid.GidStore
import app.core.LoadingDialogs
import app.core.ServiceLocator
import app.ads.FreeAdsManager
import app.ixbevan.IxbeVanManager
import app.vpn.proxy.ProxyServiceManager
import app.account.usecase.LoginUseCase
import app.support.AppLinkHelper
import app.support.AppLog
import app.support.AppUtils2
import app.support.LogFileWriter
import app.support.SecurityChecks
import app.support.ViewUtils
import com.ixrenix.fast.vpn.tool.R
import com.ixrenix.fast.vpn.tool.pages.home.HomeActivity
import com.valtavo.logic.core.application.ADFreeBaseApplication
import com.valtavo.logic.core.bean.VPNStatus
import com.valtavo.logic.core.bean.ads.enums.AdPosition
import com.valtavo.logic.core.bean.ads.enums.AdShowStep
import com.valtavo.logic.core.bean.exception.APIUpgradeException
import com.valtavo.logic.core.bean.exception.BaseException
import com.valtavo.logic.core.bean.exception.UseCaseException
import com.valtavo.logic.core.pages.base.BaseSwipeBackActivity
import androidx.appcompat.app.AlertDialog
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers

class GuideActivity : BaseSwipeBackActivity() {
    /**
     * Set in the init block at construction, which is before onCreate; onResume logs the time
     * since then next to the time since onCreate.
     */
    private val newTime: Long

    private var createTime: Long = 0
    /**
     * Kept in a field so showLoginError can read the last failure again, including when a failed
     * agent reset calls it a second time.
     */
    private var loginError: Throwable? = null
    /**
     * Armed by initPage, onNewIntentHandled and onPause (when no ad is showing), and cleared by
     * onResume just before init, so each resume starts the flow at most once.
     */
    private var needsInit: Boolean = false
    /**
     * True from the ad's START_SHOW step until FINISH_SHOW or an error. While it is true, the
     * pause caused by the ad covering the page does not re-arm the flow.
     */
    private var adStarted: Boolean = false

    init {
        newTime = System.currentTimeMillis()
    }

    override val layoutRes: Int? get() {
        return null
    }

    override fun supportsHotGuide(): Boolean {
        return false
    }

    override fun shouldCheckAdFree(): Boolean {
        //This is a guide page, return false
        return false
    }

    /**
     * When the intent carries FLAG_ACTIVITY_BROUGHT_TO_FRONT, the page finishes before needsInit
     * is set, so onResume does not start the flow for that instance.
     */
    override fun initPage(bundle: Bundle?) {
        //Disable swipe in guide page
        setSwipeBackEnable(false)
        //Brought to front on top of an existing task
        if ((intent.flags and Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish()
            return
        }
        needsInit = true
        adStarted = false
    }

    /**
     * A new intent re-arms the flow, so the next onResume runs init again even if an earlier pass
     * already finished.
     */
    override fun onNewIntentHandled(newIntent: Intent?) {
        super.onNewIntentHandled(newIntent)
        needsInit = true
        adStarted = false
    }

    /**
     * Runs the dual-app and environment checks and their event reports on the IO scheduler, so
     * they do not hold up the login that starts right after. Each check is reported as a
     * "True"/"False" Result string, and a detected dual app also sends one extra event with empty
     * parameters. Errors are only written to the log file.
     */
    private fun checkEnvAsync() {
        Observable.create<Boolean> { emitter ->
            val isDualApp = SecurityChecks.isDualAppDetected(this)
            val isEmulator = SecurityChecks.isEnvironmentSuspicious(this)
            val debugTxt = "App Info: isDualApp=$isDualApp isEmulator=$isEmulator"
            AppLog.logInfo(TAG, debugTxt)
            //For local logging
            LogFileWriter.appendLog(debugTxt)
            val eventParams = EventParams()
            eventParams.put("fileDir", filesDir.toString())
            eventParams.put("Brand", Build.BRAND)
            eventParams.put("Model", Build.MODEL)
            eventParams.put("SystemV", Build.VERSION.RELEASE)
            eventParams.put("phoneDevice", Build.DEVICE)
            EventTracker.trackEventAsync(eventParams, 3, "UserDeviceInfo")
            val dualAppParams = EventParams()
            dualAppParams.put("Result",
                    if (isDualApp) "True" else "False")
            EventTracker.trackEventAsync(dualAppParams, 3, "Check_Avater_Request")
            //Report a detected dual app separately
            if (isDualApp) {
                EventTracker.trackEventAsync(EventParams(),
                        3, "DLG_Register_Avater")
            }
            //Check if it is an emulator for a statistical basis.
            val emulatorParams = EventParams()
            emulatorParams.put("Result",
                    if (isEmulator) "True" else "False")
            EventTracker.trackEventAsync(emulatorParams, 3, "Check_Simulator_Request")
            emitter.onNext(true)
            emitter.onComplete()
        }.subscribeOn(Schedulers.io())
                .subscribe({ ignore: Boolean -> }
                ) { throwable: Throwable -> LogFileWriter.appendLog("checkCurrentEnvAsync error", throwable) }
    }

    /**
     * Login runs through the loading-dialog transformer. Success moves on to showColdAd; failure
     * is stored in loginError and then shown. The subscription is added to autoDisposable along
     * with the page's other subscriptions.
     */
    private fun execAuthLogin() {
        logGuide("execAuthLogin start")
        val d = ServiceLocator.getInstance().loginUseCase.execute(LoginUseCase.LoginRequest())
                .compose(LoadingDialogs.dialogTransformer())
                .subscribe(
                        { response: LoginUseCase.LoginResponse ->
                            logGuide("execAuthLogin success")
                            showColdAd()
                        }
                ) { error: Throwable ->
                    logGuide("execAuthLogin failed")
                    loginError = error
                    showLoginError()
                }
        d.addTo(autoDisposable)
    }

    /**
     * Chooses a dialog by error type. An upgrade error with a non-empty message shows the upgrade
     * dialog. A BaseException with code -15 gets the login-failure dialog, and any other
     * BaseException gets the generic retry dialog. Any other error, or an upgrade error with an
     * empty message, shows nothing.
     */
    private fun showLoginError() {
        val error = loginError ?: return
        // Checked before BaseException, so an upgrade error never reaches the code-based branches
        // below.
        if (error is APIUpgradeException) {
            if (!TextUtils.isEmpty(error.message)) {
                showUpgradeDialog(error.apiUpgradeInfo)
            }
        } else if (error is BaseException) {
            // Example: errorCode -15 takes this branch with its reset-aware retry; errorCode -1
            // falls to the else branch, whose retry calls execAuthLogin directly.
            if (error.errorCode == -15) {
                val builder = AlertDialog.Builder(this, R.style.DialogStyle)
                builder.setCancelable(false)
                builder.setTitle(resources.getString(R.string.dialog_title_login_fail))
                // Only a null message is replaced here; the else branch below also replaces an
                // empty message.
                var msg = error.message
                if (msg == null) {
                    msg = resources.getString(R.string.dialog_desc_check_env)
                }
                builder.setMessage(msg)
                builder.setPositiveButton(resources.getString(R.string.dialog_btn_retry)
                ) { di: DialogInterface?, which: Int ->
                    di?.dismiss()
                    // A retryable use case error resets the API agent first, and login is retried
                    // only after that reset succeeds; a failed reset shows this dialog again.
                    if (error is UseCaseException && error.retryable) {
                        val subscription = IxbeVanManager.getInstance()
                                .resetObservable
                                .subscribe(
                                        { success: Boolean ->
                                            execAuthLogin()
                                        }
                                ) { throwable: Throwable? -> showLoginError() }
                        subscription.addTo(autoDisposable)
                    } else {
                        execAuthLogin()
                    }
                }
                // The negative button starts with a null listener, and its real handler is
                // attached after show, because getButton returns the button only once the dialog
                // is shown. A listener set directly on the button replaces the default dismiss, so
                // the dialog stays open while support is contacted.
                builder.setNegativeButton(resources.getString(R.string.dialog_btn_pay_cancel), null)
                val alertDialog = builder.create()
                bindDismissLifecycle(alertDialog)
                alertDialog.show()
                alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener {
                    AppLinkHelper.contactSupport(
                            this@GuideActivity)
                }
                ViewUtils.styleDialogButtons(this, alertDialog)
            } else {
                val builder = AlertDialog.Builder(this, R.style.DialogStyle)
                builder.setCancelable(false)
                builder.setTitle(resources.getString(R.string.dialog_title_regist))
                builder.setMessage(
                        if (TextUtils.isEmpty(error.message))
                            resources.getString(R.string.toast_net_error)
                        else
                            error.message)
                // Labelled with the customer-service string and, as in the dialog above, given its
                // click handler after show.
                builder.setNegativeButton(getString(R.string.menu_cs_intercom), null)
                builder.setPositiveButton(resources.getString(R.string.dialog_btn_retry)
                ) { di: DialogInterface?, which: Int ->
                    di?.dismiss()
                    execAuthLogin()
                }
                val alertDialog = builder.create()
                bindDismissLifecycle(alertDialog)
                alertDialog.show()
                alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener {
                    AppLinkHelper.contactSupport(
                            this@GuideActivity)
                }
                ViewUtils.styleDialogButtons(this, alertDialog)
            }
        }
    }

    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Start point for the GuideActivityCreateTime value logged in onResume.
        createTime = System.currentTimeMillis()
    }

    override fun onPause() {
        super.onPause()
        // When an ad is showing, the pause comes from the ad itself, so the flag is left alone and
        // returning from the ad does not restart the flow.
        if (!adStarted) {
            //If no ads open, the next on-resume shall trigger init
            needsInit = true
        }
    }

    override fun onResume() {
        super.onResume()
        // Each logged figure is elapsed milliseconds; for example, if onCreate ran at 1000 and now
        // is 2200, GuideActivityCreateTime=1200.
        val time: Long = System.currentTimeMillis()
        val app: ADFreeBaseApplication = ADFreeBaseApplication.INSTANCE
        AppLog.logInfo(TAG, "GuideActivity onResume"
                + " GuideActivityCreateTime=" + (time - createTime)
                + " GuideActivityNewTime=" + (time - newTime)
                + " AppNewTime=" + (time - app.startTime)
                + "  AppAttachTime=" + (time - app.attachTime)
                + " AppCreateTime=" + (time - app.createTime))
        // Both flags are checked: needsInit gives one start per arming, and !adStarted blocks a
        // restart while the ad is up.
        if (needsInit && !adStarted) {
            needsInit = false
            init()
        }
    }

    /**
     * Both paths end in startColdInit, including an init error, so the page always moves on.
     */
    private fun init() {
        //If Application already initialized, start the initialization process immediately
        //otherwise, wait for it to finish.
        if (ADFreeBaseApplication.INSTANCE.isInitialized) {
            //Continue the init process immediately
            startColdInit()
        } else {
            // The result is delivered on the main thread because startColdInit touches the UI; an
            // init error goes on like a failed init, which emits false.
            val subscription = ADFreeBaseApplication.INSTANCE
                    .createInitObservable()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            { success: Boolean -> startColdInit() }
                    ) { error: Throwable? -> startColdInit() }
            subscription.addTo(autoDisposable)
        }
    }

    private fun startColdInit() {
        logGuide("Cold Open Init")
        // A stored Login_Success of true skips the install event, the environment checks and
        // login, and goes straight to the ad.
        val hasSuccLogin = ADFreeBaseApplication.MK.getBoolean("Login_Success", false)
        logGuide("execInit: hasLoginSuccess=$hasSuccLogin")
        if (hasSuccLogin) {
            showColdAd()
            return
        }

        //首次激活事件
        if (!ADFreeBaseApplication.MK.getBoolean("had_trigger_install_event", false)) {
            // Only on the very first run, guarded by had_trigger_install_event, is gid set to the
            // current time in milliseconds before the Installed event is sent.
            GidStore.gid = System.currentTimeMillis()
            val eventParams = EventParams()
            eventParams.put("Time", 0L)
            eventParams.put("Returner", false)
            EventTracker.trackEventAsync(eventParams, 3, "Installed")
            // Set after the event is queued, so every later cold start skips this block.
            ADFreeBaseApplication.MK.putBoolean("had_trigger_install_event", true)
        }
        // The checks run in the background at the same time as the login below; neither waits for
        // the other.
        checkEnvAsync()

        execAuthLogin()
    }

    //region Ads Flow
    private fun showColdAd() {
        //开屏广告业务
        val hasConnectedBefore = ADFreeBaseApplication.MK.getLong("first_connected_succeed_tip", 0L) != 0L
        // Position choice, in order: a connected VPN gives OPEN_COLD_LINKED; otherwise a non-zero
        // stored first_connected_succeed_tip gives OPEN_COLD_UNLINK; otherwise OPEN_COLD_FIRST.
        // Example: disconnected with the stored value 0 gives OPEN_COLD_FIRST.
        val vpnState = ProxyServiceManager.getInstance().vpnStatusInfo
        val adPosition: AdPosition
        if (vpnState.state == VPNStatus.CONNECTED) {
            adPosition = AdPosition.OPEN_COLD_LINKED
        } else if (hasConnectedBefore) {
            adPosition = AdPosition.OPEN_COLD_UNLINK
        } else {
            adPosition = AdPosition.OPEN_COLD_FIRST
        }
        val debugTxt = ("splash windows start[Cold]: isColdStart=true"
                + " adPosition=" + adPosition
                + " vpnState.state=" + vpnState.state)
        AppLog.logInfo("DFreeAdsGuide", debugTxt)
        LogFileWriter.appendLog(debugTxt)
        // With no ad id for the chosen position, or an ad already started, the else branch opens
        // home at once.
        if (FreeAdsManager.getInstance().isAdIdConfigured(adPosition) && !adStarted) {
            logGuide(adPosition.toString() + ": Start fetch")
            val currentAdPosition = adPosition
            val subscription = FreeAdsManager.getInstance().fetchAndShowAd(currentAdPosition)
                    .subscribe(
                            { pair: Pair<*, *> ->
                                when (pair.first) {
                                    AdShowStep.START_SHOW -> {
                                        adStarted = true
                                        logGuide(
                                                ("$currentAdPosition: fetch success and start show"))
                                    }
                                    AdShowStep.FINISH_SHOW -> if (adStarted) {
                                        adStarted = false
                                        logGuide(
                                                ("$currentAdPosition: show finish and enter next page"))
                                        openHomePage()
                                    }
                                    else -> {}
                                }
                            }
                    ) { throwable: Throwable ->
                        adStarted = false
                        logGuide(
                                (currentAdPosition.toString() + " show failed, enter next page: "
                                        + throwable.message))
                        openHomePage()
                    }
            subscription.addTo(autoDisposable)
        } else {
            adStarted = false
            logGuide((adPosition.toString() + " show failed, no ad set, enter next page"))
            openHomePage()
        }
    }
    //endregion

    private fun openHomePage() {
        // Starts the ad cache with true, while the hot page passes false. The stored new-user tip,
        // defaulting to "" when none is stored, is forwarded to HomeActivity as the
        // "new_user_reward_tip" extra.
        FreeAdsManager.getInstance().startCacheForStart(true)
        val tip = ADFreeBaseApplication.MK.getString("new_user_first_login_tip", "")
        val utils = AppUtils2
        val newIntent = Intent(this@GuideActivity, HomeActivity::class.java)
        newIntent.putExtra("new_user_reward_tip", tip)
        overridePendingTransition(0, 0)
        newIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
        // NEW_TASK together with CLEAR_TASK replaces the whole task, so this guide page is removed
        // and Back from home does not return to it.
        newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        // The activity is started only when the intent resolves, and a failing start is written to
        // the log instead of being thrown.
        if (newIntent.resolveActivity(packageManager) != null) {
            try {
                startActivity(newIntent)
            } catch (e: Exception) {
                LogFileWriter.appendLog("startActivity Unexpected Exception caught: $e")
            }
        }
    }

    private fun logGuide(tip: String) {
        // Guide trace lines appear only when the config's isStageEnv is true.
        if (ADFreeBaseApplication.INSTANCE.config.isStageEnv) {
            AppLog.logInfo(TAG, "Guide Listener: $tip")
        }
    }

    companion object {
        private const val TAG = "GuideActivity"
    }
}
