/*
 * Gives swipe-to-close screens a shared base that holds back page setup until the application
 * finishes initializing, opens a guide page when the app returns to the foreground, and shows
 * error, notice and update dialogs. onCreate and onNewIntent call the subclass hooks either at
 * once or after the application's init observable emits, and tie those subscriptions to
 * autoDisposable. onStart posts a delayed message to uiHandler, and onPause and onStop cancel it,
 * so the guide opens only if the screen is still up when the delay ends. Each dialog checks
 * canShowDialog first. At most one notice dialog and one upgrade or update dialog are open at a
 * time, tracked in nullable fields that the dismiss listeners clear.
 */
package com.valtavo.logic.core.pages.base

import android.app.Dialog
import android.content.Intent
import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.google.common.base.Strings
import com.topshow.snackbar.TopSnackbar
import com.valtavo.logic.core.R
import com.valtavo.logic.core.application.ADFreeBaseApplication
import com.valtavo.logic.core.bean.exception.APIUpgradeException
import com.valtavo.logic.core.bean.exception.BaseException
import com.valtavo.logic.core.bean.exception.RidNotMatchException
import app.core.ServiceLocator
import app.ixbevan.IxbeVanManager
import app.account.usecase.GetUpdateInfoUseCase
import app.api.model.DialogResponse
import app.api.model.UpdateInfoResponse
import app.api.model.BaseResponse
import app.pages.dialog.BooleanResultContract
import app.pages.dialog.PageView
import app.pages.dialog.RetryCallback
import app.pages.dialog.addTo
import com.valtavo.logic.core.utils.ApkDownloader
import app.support.AppLinkHelper
import app.support.AppLog
import app.support.LogFileWriter
import app.support.ViewUtils
import me.imid.swipebacklayout.lib.SwipeBackLayout
import me.imid.swipebacklayout.lib.app.SwipeBackActivity

/**
 * Subclasses supply layoutRes and initPage and may override the other open hooks. Every screen
 * built on this class gets left-edge swipe-back and a fixed font scale.
 */
abstract class BaseSwipeBackActivity : SwipeBackActivity() {

    companion object {
        private const val TAG = "BaseSwipeBackActivity"
        /**
         * The only message code that handleMessage acts on; other codes are ignored.
         */
        private const val MSG_GUIDE_HOT = -0xC7
    }

    /**
     * Non-null while a notice dialog from showApiDialog is open. The dismiss listener sets it back
     * to null, and only then can a later call show a new one.
     */
    private var apiDialog: Dialog? = null
    /**
     * Cleared by the dismiss listener of whichever dialog currently fills it.
     */
    private var upgradeDialog: Dialog? = null
    /**
     * True from onResume until onPause. canShowDialog returns false while this is false, so a
     * dialog requested in that window is dropped, not queued.
     */
    private var isResumed = false
    /**
     * Subscriptions made here are handed to this through addTo. onCreate binds it to the lifecycle
     * under the key toString(), and onDestroy unbinds it.
     */
    val autoDisposable = AutoDisposable()
    /**
     * Registered while the field initializes, before the activity starts, which
     * registerForActivityResult requires. The callback acts only on an exact true result; false
     * and null do nothing.
     */
    private val resultLauncher = registerForActivityResult(BooleanResultContract()) { ready ->
        if (ready == true) {
            onAdFreeUnlocked()
        }
    }
    /**
     * Built on the main looper, so the guide launch in handleMessage runs on the UI thread.
     */
    private val uiHandler =
        object : Handler(Looper.getMainLooper()) {
            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)
                if (msg.what == MSG_GUIDE_HOT) {
                    AppLog.logInfo(
                        TAG,
                        "Guide Listener: ${this@BaseSwipeBackActivity} open hot guide page",
                    )
                    // Passing 0, 0 right after the launch turns off the transition animation, so
                    // the guide page opens with no visible slide.
                    resultLauncher.launch(null)
                    overridePendingTransition(0, 0)
                }
            }
        }

    /**
     * The cast throws ClassCastException if the running Application is not an
     * ADFreeBaseApplication.
     */
    fun getAdFreeApplication(): ADFreeBaseApplication = application as ADFreeBaseApplication

    /**
     * Null skips setContentView in onCreate, and the subclass must then set its own content.
     */
    protected abstract val layoutRes: Int?

    protected open fun shouldCheckAdFree(): Boolean = true
    /**
     * Can run inside onCreate or later from the init observable callback, after onCreate has
     * returned. A subclass should not assume it has finished before onStart or onResume.
     */
    protected abstract fun initPage(bundle: Bundle?)
    protected open fun supportsHotGuide(): Boolean = true

    /**
     * Called with the same deferral rules as initPage, and only for intents delivered through
     * onNewIntent.
     */
    protected open fun onNewIntentHandled(intent: Intent?) {}
    protected open fun onAdFreeUnlocked() {}

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        // Only a swipe that starts at the left edge begins the close gesture.
        swipeBackLayout.setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT)
        // Content is set before initPage runs, so initPage can look up views.
        layoutRes?.let(::setContentView)
        autoDisposable.bindTo(toString(), lifecycle)
        if (shouldCheckAdFree()) {
            // The flag is read once here. If it is already true, initPage runs synchronously and
            // no subscription is made.
            if (getAdFreeApplication().isInitialized) {
                initPage(bundle)
            } else {
                // Until the application reports it is initialized, initPage is deferred until the
                // init observable emits. An init error goes on like a failed init, which emits
                // false.
                getAdFreeApplication().createInitObservable()
                    .subscribe(
                        {
                            initPage(bundle)
                        },
                        {
                            initPage(bundle)
                        },
                    )
                    .addTo(autoDisposable)
            }
        } else {
            initPage(bundle)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unbinds with the same toString() key used by bindTo. The object identity behind
        // toString() stays fixed for the activity's life.
        autoDisposable.unbindFrom(toString(), lifecycle)
    }

    /**
     * Final, so subclasses react to new intents through onNewIntentHandled, which gets the same
     * init gating as initPage.
     */
    final override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        autoDisposable.bindTo(toString(), lifecycle)
        if (shouldCheckAdFree()) {
            if (getAdFreeApplication().isInitialized) {
                onNewIntentHandled(intent)
            } else {
                getAdFreeApplication().createInitObservable()
                    .subscribe(
                        {
                            onNewIntentHandled(intent)
                        },
                        {
                            onNewIntentHandled(intent)
                        },
                    )
                    .addTo(autoDisposable)
            }
        } else {
            onNewIntentHandled(intent)
        }
    }

    override fun onPause() {
        super.onPause()
        isResumed = false
        // Leaving the screen before the 200 ms delay ends means the guide never opens for that
        // start.
        uiHandler.removeMessages(MSG_GUIDE_HOT)
    }

    override fun onResume() {
        super.onResume()
        isResumed = true
    }

    override fun onStart() {
        // The flag is read before super.onStart and again after it, so the check below can see
        // whether it changed across that call.
        val oldForeground = ADFreeBaseApplication.isForeground
        super.onStart()
        AppLog.logInfo(
            TAG,
            "Guide Listener: $this onStart isSupportHot=${supportsHotGuide()} " +
                "oldIsForeground=$oldForeground newIsForeground=${ADFreeBaseApplication.isForeground}",
        )
        // Example: old false, new true and hot guide supported, so the message is posted. Moving
        // between two screens while already in the foreground has old true, so nothing is posted.
        if (supportsHotGuide() && !oldForeground && ADFreeBaseApplication.isForeground) {
            uiHandler.sendEmptyMessageDelayed(MSG_GUIDE_HOT, 200)
        }
    }

    override fun onStop() {
        super.onStop()
        // Stopping also cancels a pending guide launch, covering a stop that was not preceded by
        // the pause check.
        uiHandler.removeMessages(MSG_GUIDE_HOT)
    }

    /**
     * Reversing the list checks the last-added fragments first. The result is the newest visible
     * fragment, or null if none is visible or the list is empty.
     */
    protected open fun getVisibleFragment(): Fragment? {
        return supportFragmentManager.fragments
            .asReversed()
            .firstOrNull { it.isVisible }
    }

    /**
     * Fetches update info and always hands it to showUpdateDialog. A notice dialog is shown too
     * when the response carries one. The two dialogs use separate slots, so both can open
     * together.
     */
    fun requestPresentData() {
        ServiceLocator.getInstance()
            .getUpdateInfoUseCase
            .execute(GetUpdateInfoUseCase.UpdateInfoRequest())
            .subscribe(
                { result ->
                    showUpdateDialog(result.apiUpdateInfoResponse)
                    result.apiUpdateInfoResponse.dialog?.let {
                        showApiDialog(it)
                    }
                },
                { error ->
                    handleError(error, true, null, object : RetryCallback {
                        override fun onRetry() {
                            requestPresentData()
                        }
                    })
                },
            )
            .addTo(autoDisposable)
    }

    /**
     * Returns true once the error has been dealt with here, by showing a dialog or snackbar or by
     * ignoring it. Returns false only when showCommonMsg is false and the throwable is not one of
     * the two specific types tested first. That leaves the caller to react.
     */
    fun handleError(
        throwable: Throwable,
        showCommonMsg: Boolean,
        commonMsg: String?,
        callback: RetryCallback?,
    ): Boolean {
        // Only BaseException carries an errorCode, so the two log lines differ in that field.
        if (throwable is BaseException) {
            LogFileWriter.appendLog("error: " + throwable.errorCode + ", " + throwable.message)
        } else {
            LogFileWriter.appendLog("error: " + throwable.message)
        }
        // Always returns true, whatever showCommonMsg is. The upgrade dialog is shown only when
        // the exception has a non-empty message.
        if (throwable is APIUpgradeException) {
            if (!throwable.message.isNullOrEmpty()) {
                showUpgradeDialog(throwable.apiUpgradeInfo)
            }
            return true
        } else if (throwable is RidNotMatchException) {
            // Treated as handled with nothing shown and no retry.
            return true
        } else if (throwable is BaseException) {
            if (!showCommonMsg) {
                return false
            }
            // Error code -12 alone gets a blocking two-button dialog instead of a snackbar. The
            // callback is used only in this branch.
            if (throwable.errorCode == -12) {
                val dialog = Dialog(this)
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                dialog.setContentView(R.layout.dialog_common_tip)
                // Neither back nor an outside tap closes it, so the user must press one of the two
                // buttons.
                dialog.setCancelable(false)
                dialog.setCanceledOnTouchOutside(false)
                dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                val titleView = dialog.findViewById<TextView>(R.id.title)
                val contentView = dialog.findViewById<TextView>(R.id.content)
                val btn_ok = dialog.findViewById<TextView>(R.id.left_btn)
                val btn_update = dialog.findViewById<TextView>(R.id.right_btn)
                btn_ok.setTextColor(
                    ContextCompat.getColor(getAdFreeApplication(), R.color.gray_color),
                )
                titleView.setText(R.string.dialog_title_error)
                contentView.setText(
                    throwable.message ?: this.getString(R.string.dialog_desc_check_env),
                )
                btn_ok.setText(R.string.dialog_btn_pay_cancel)
                btn_update.setText(R.string.dialog_btn_retry)
                // The left button opens the support contact and never calls the retry callback.
                btn_ok.setOnClickListener {
                    dialog.dismiss()
                    AppLinkHelper.contactSupport(this)
                }
                btn_update.setOnClickListener {
                    dialog.dismiss()
                    // The retry callback runs only after this reset succeeds. The subscription is
                    // tied to autoDisposable, so it goes with the activity.
                    IxbeVanManager.getInstance().resetObservable
                        .subscribe(
                            {
                                callback?.onRetry()
                            },
                            {
                                // A failed reset shows this dialog again.
                                handleError(throwable, showCommonMsg, commonMsg, callback)
                            },
                        )
                        .addTo(autoDisposable)
                }
                bindDismissLifecycle(dialog)
                dialog.show()
            } else if (!throwable.message.isNullOrEmpty()) {
                showSnackBar(throwable.message)
            } else if (!commonMsg.isNullOrEmpty()) {
                showSnackBar(commonMsg)
            } else {
                showSnackBar(
                    String.format(
                        resources.getString(R.string.toast_error_api),
                        throwable.errorCode,
                    ),
                )
            }
            return true
        } else {
            if (!showCommonMsg) {
                return false
            }
            if (!throwable.message.isNullOrEmpty()) {
                showSnackBar(throwable.message)
            } else if (!commonMsg.isNullOrEmpty()) {
                showSnackBar(commonMsg)
            } else {
                // Non-BaseException errors with no message and no commonMsg fall back to the
                // dialog_title_regist string.
                showSnackBar(resources.getString(R.string.dialog_title_regist))
            }
            return true
        }
    }


    /**
     * Shows a server-described notice dialog. It returns without queuing if one is already open or
     * canShowDialog is false.
     */
    fun showApiDialog(apiDialogInfo: DialogResponse.DialogInfo) {
        if (apiDialog != null) {
            return
        }
        if (!canShowDialog()) {
            return
        }
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_api_tip)
        dialog.setCancelable(false)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val mImgView = dialog.findViewById<ImageView>(R.id.api_dialog_img_show)
        val mTvContent = dialog.findViewById<TextView>(R.id.api_dialog_content)
        // Types 1, 2 and 3 pick an image. Any other value leaves the image view as the layout
        // defines it.
        when (apiDialogInfo.mType) {
            1 -> {
                mImgView.background = ContextCompat.getDrawable(applicationContext, R.drawable.smile)
            }

            2 -> {
                mImgView.background = ContextCompat.getDrawable(applicationContext, R.drawable.sad)
            }

            3 -> {
                mImgView.background = ContextCompat.getDrawable(applicationContext, R.drawable.sorry)
            }
        }
        mTvContent.setText(apiDialogInfo.mContent)
        val linearLayout = dialog.findViewById<LinearLayout>(R.id.left_space)
        val buttonLeft = dialog.findViewById<Button>(R.id.left_button)
        val buttonList = apiDialogInfo.mButtonList
        // The left spacer is hidden only when there is exactly one button. An empty list still
        // shows it, and its buttons only close the dialog.
        if (buttonList.size == 1) {
            linearLayout.visibility = View.GONE
        } else {
            linearLayout.visibility = View.VISIBLE
        }
        // This is the last index of the list, and -1 when the list is empty, which sends control
        // to the else branch.
        val size = buttonList.size - 1
        if (size >= 0) {
            // Only entries 0 and 1 are used: entry 0 goes on the right button and entry 1 on the
            // left. Any further entries are ignored.
            for (i in 0..size) {
                if (i == 0) {
                    val buttonRight = dialog.findViewById<Button>(R.id.right_button)
                    // An empty text keeps the layout's own label on the right button. The left
                    // button's text below is set without this check.
                    if (!buttonList[0].text.isNullOrEmpty()) {
                        buttonRight.setText(buttonList[0].text)
                    }
                    // The dialog is dismissed before the URL is checked, so a button with no URL
                    // just closes it.
                    buttonRight.setOnClickListener {
                        dialog.dismiss()
                        if (TextUtils.isEmpty(buttonList[0].url)) {
                            return@setOnClickListener
                        }
                        val intent =
                            Intent(Intent.ACTION_VIEW, Uri.parse(buttonList[0].url))
                        // If no app can handle the URL, the click only closes the dialog. A failed
                        // launch is logged, not thrown.
                        if (intent.resolveActivity(packageManager) != null) {
                            try {
                                startActivity(intent)
                            } catch (e: Exception) {
                                LogFileWriter.appendLog(
                                    "startActivity " +
                                        "Unexpected Exception caught: $e",
                                )
                            }
                        }
                    }
                } else if (i == 1) {
                    buttonLeft.setText(buttonList[1].text)
                    buttonLeft.setOnClickListener {
                        dialog.dismiss()
                        if (TextUtils.isEmpty(buttonList[1].url)) {
                            return@setOnClickListener
                        }
                        val intent =
                            Intent(Intent.ACTION_VIEW, Uri.parse(buttonList[1].url))
                        if (intent.resolveActivity(packageManager) != null) {
                            try {
                                startActivity(intent)
                            } catch (e: Exception) {
                                LogFileWriter.appendLog(
                                    "startActivity " +
                                        "Unexpected Exception caught: $e",
                                )
                            }
                        }
                    }
                }
            }
        } else {
            // With no buttons described, both buttons only close the dialog.
            dialog.findViewById<Button>(R.id.right_button).setOnClickListener { dialog.dismiss() }
            buttonLeft.setOnClickListener { dialog.dismiss() }
        }
        dialog.setOnDismissListener { apiDialog = null }
        bindDismissLifecycle(dialog)
        dialog.show()
        // The slot is filled after show(). The dismiss listener set above clears it again.
        apiDialog = dialog
    }

    /**
     * Shows a top snackbar only when the newest visible fragment is a PageView with a root view.
     * Otherwise the message is dropped. Empty or null messages are ignored, and a null duration is
     * passed as 0.
     */
    fun showSnackBar(
        msg: String?,
        duration: Int? = null,
        showCloseButton: Boolean = false,
    ) {
        val visibleFragment = getVisibleFragment()
        val rootView = (visibleFragment as? PageView)?.getRootView()
        rootView?.let {
            if (Strings.isNullOrEmpty(msg)) {
                return
            }
            msg?.let { message ->
                val snackbar =
                    TopSnackbar.make(
                        it,
                        message,
                        duration ?: 0,
                    )

                val layout = snackbar.view as TopSnackbar.SnackbarLayout
                // The top margin grows by the full status bar height and the bottom by half of it.
                // Example: with a 72 px bar and zero margins, the margins become 72 top and 36
                // bottom, using integer division.
                val barHeight = ViewUtils.getStatusBarHeight(this)

                val params = layout.getChildAt(0).layoutParams as FrameLayout.LayoutParams
                params.setMargins(
                    params.leftMargin,
                    params.topMargin + barHeight,
                    params.rightMargin,
                    params.bottomMargin + barHeight / 2,
                )
                layout.getChildAt(0).layoutParams = params

                val snackbarTextView: TextView = layout.findViewById(R.id.snackbar_text)
                // Long messages wrap to as many as ten lines instead of being cut with an
                // ellipsis.
                snackbarTextView.setEllipsize(null)
                snackbarTextView.setMaxLines(10)

                // The close icon is added only on request. Its action just dismisses the snackbar.
                if (showCloseButton) {
                    snackbar.setAction(ContextCompat.getDrawable(this, R.drawable.cancel_black)) {
                        snackbar.dismiss()
                    }
                }
                snackbar.show()
            }
        }
    }
    /**
     * This shares the upgradeDialog slot with showUpdateDialog, so only one is open at a time.
     */
    fun showUpgradeDialog(apiUpgradeInfo: BaseResponse.UpgradeInfo) {
        if (upgradeDialog != null) {
            return
        }
        if (!canShowDialog()) {
            return
        }
        val builder = AlertDialog.Builder(this)
        // Not cancelable, so only the negative button closes it. That button first tries to open
        // toBrowserUrl in a handler app, logs any launch failure, then dismisses.
        builder.setCancelable(false)
        builder.setTitle(this.getString(R.string.dialog_title_tip))
        builder.setMessage(apiUpgradeInfo.message)
        builder
            .setNegativeButton(apiUpgradeInfo.button) { dialogInterface, _ ->
                val intent =
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse(apiUpgradeInfo.toBrowserUrl),
                    )
                if (intent.resolveActivity(packageManager) != null) {
                    try {
                        startActivity(intent)
                    } catch (e: Exception) {
                        LogFileWriter.appendLog(
                            "startActivity " +
                                "Unexpected Exception caught: $e",
                        )
                    }
                }
                dialogInterface?.dismiss()
            }
        val alertDialog = builder.create()
        alertDialog.setOnDismissListener { upgradeDialog = null }
        bindDismissLifecycle(alertDialog)
        alertDialog.show()
        upgradeDialog = alertDialog
        // Called after show(), since AlertDialog creates its button views when it is first shown.
        ViewUtils.styleDialogButtons(this, alertDialog)
    }

    fun bindDismissLifecycle(dialog: Dialog) {
        // Each call adds a new observer to the lifecycle for the given dialog.
        lifecycle.addObserver(DialogDismissLifecycleObserver(dialog))
    }

    private fun showUpdateDialog(apiUpdateInfoResponse: UpdateInfoResponse) {
        // Does nothing if an upgrade or update dialog is already open or dialogs cannot be shown
        // now. A skipped update prompt is not retried here.
        if (upgradeDialog == null && canShowDialog()) {
            val dialog = Dialog(this)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setContentView(R.layout.dialog_common_tip)
            dialog.setCanceledOnTouchOutside(false)
            dialog.setCancelable(false)
            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            val mTitleTv = dialog.findViewById<TextView>(R.id.title)
            val mContentTv = dialog.findViewById<TextView>(R.id.content)
            val mBtnOk = dialog.findViewById<TextView>(R.id.left_btn)
            val mBtnUpdate = dialog.findViewById<TextView>(R.id.right_btn)
            mTitleTv.text = apiUpdateInfoResponse.title
            mContentTv.text = apiUpdateInfoResponse.desc
            mBtnOk.text = this.resources.getString(R.string.dialog_btn_update_later)
            mBtnUpdate.text = this.resources.getString(R.string.dialog_btn_update)
            // The later button only closes the dialog, which frees the slot through the dismiss
            // listener.
            mBtnOk.setOnClickListener { dialog.dismiss() }
            mBtnUpdate.setOnClickListener {
                dialog.dismiss()
                // The dialog is dismissed before the download starts, so the slot is free again by
                // then.
                this.startApkDownload(apiUpdateInfoResponse)
            }
            dialog.setOnDismissListener { upgradeDialog = null }
            bindDismissLifecycle(dialog)
            dialog.show()
            upgradeDialog = dialog
        }
    }

    fun canShowDialog(): Boolean {
        // isDestroyed exists only from API 17, so the version test comes first and short-circuits
        // before isDestroyed is called on older devices.
        return !(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || this.isDestroyed || this.isFinishing || !this.isResumed)
    }

    protected fun startApkDownload(apiUpdateInfoResponse: UpdateInfoResponse) {
        val downloadUrl = apiUpdateInfoResponse.url
        // Both tests ignore case. Example: a URL starting with "Market:", or one containing the
        // package name, is sent to the store instead of being downloaded.
        if (downloadUrl.contains(
                packageName,
                true,
            ) || downloadUrl.startsWith("market:", true)
        ) {
            AppLinkHelper.openStoreUrl(this, apiUpdateInfoResponse.url)
        } else {
            // The returned state chooses what follows: -3 and -2 fall back to opening the URL in a
            // browser, -1 shows the download-end toast, and any other value shows the
            // download-start toast.
            val state: Long =
                ApkDownloader.getInstance().enqueueDownload(
                    this,
                    downloadUrl,
                    String.format(
                        this.getString(R.string.APK_NAME_FORMAT_FOR_UPGRADE),
                        apiUpdateInfoResponse.versionName,
                    ),
                    apiUpdateInfoResponse.md5,
                    this.getString(R.string.APK_DESCRIPTION_UPGRADE),
                )
            LogFileWriter.appendLog(
                "downLoading... state: " +
                    state +
                    " url: " +
                    apiUpdateInfoResponse.url,
            )
            if (state == -3L || state == -2L) {
                if (apiUpdateInfoResponse.url.isNullOrEmpty()) {
                    // An empty URL ends here silently, with no toast and no browser.
                    return
                }
                val intent =
                    Intent(Intent.ACTION_VIEW, Uri.parse(apiUpdateInfoResponse.url)) // 跳转到网页
                if (intent.resolveActivity(packageManager) != null) {
                    try {
                        startActivity(intent)
                    } catch (e: Exception) {
                        LogFileWriter.appendLog(
                            "startActivity " +
                                "Unexpected Exception caught: $e",
                        )
                    }
                }
            } else if (state == -1L) {
                Toast
                    .makeText(
                        this,
                        this.resources.getString(R.string.toast_download_end),
                        Toast.LENGTH_LONG,
                    ).show()
            } else {
                Toast
                    .makeText(
                        this,
                        this.resources.getString(R.string.toast_download_start),
                        Toast.LENGTH_LONG,
                    ).show()
            }
        }
    }

    /**
     * Final, so every screen ignores the user's system font size. Example: a font scale of 1.3 is
     * reset to 1.0 and the configuration updated. A scale already at 1.0 returns the resources
     * unchanged.
     */
    final override fun getResources(): Resources {
        val res = super.getResources()
        if (res.configuration.fontScale != 1.0f) {
            val config = res.configuration
            config.fontScale = 1.0f
            res.updateConfiguration(config, res.displayMetrics)
        }
        return res
    }
}
