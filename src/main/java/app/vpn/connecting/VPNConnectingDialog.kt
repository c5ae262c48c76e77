package app.vpn.connecting

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.ContextWrapper
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import app.resources.DrawableResources
import com.ixrenix.fast.vpn.tool.R
import app.resources.StringIds
import app.event.message.AppEnterBackground
import app.event.message.MessageEvent
import app.event.message.MessageType
import app.event.message.VpnStatusChanged
import app.vpn.proxy.ProxyServiceManager

import com.valtavo.logic.core.bean.VPNActionStartStyle
import com.valtavo.logic.core.bean.VPNActionStopStyle
import com.valtavo.logic.core.bean.VPNStatus
import com.valtavo.logic.core.pages.dialogs.VPNConnectingStepText

import java.util.Timer
import java.util.TimerTask

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * A dialog that displays the connection progress when the VPN is connecting.
 *
 * This dialog is used to show a progress bar and status messages while the VPN is in the process of establishing a connection.
 * It also handles [MessageEvent]s from the [EventBus] to update its state based on VPN connection status changes.
 */
class VPNConnectingDialog(context: Context)
    : Dialog(context), View.OnClickListener {

    private val handler: Handler


    /**
     * Child views of the dialog layout.
     */
    data class ChildViews(
        val tv_vpn_connecting_progress: TextView,
        val pb_vpn_connecting_progress: ProgressBar,
        val layout_connecting: LinearLayout,
        val vpn_connecting_step_text_1: VPNConnectingStepText,
        val vpn_connecting_step_text_2: VPNConnectingStepText,
        val vpn_connecting_step_text_3: VPNConnectingStepText,
        val vpn_connecting_step_text_4: VPNConnectingStepText,
        val layout_connect_error: LinearLayout,
        val layout_button_reconnect: RelativeLayout,
        val layout_button_enter_background: RelativeLayout
    )

    /**
     * Holder for the child views used by the class.
     */
    private var childViews: ChildViews? = null

    /**
     * The current progress of the VPN connecting dialog.
     */
    private var progress = 0

    /**
     * A flag to indicate if the current operation has failed.
     */
    private var failed = false

    /**
     * The timer instance.
     */
    private var timer: Timer? = null

    /**
     * The interval (in milliseconds) at which the timer tasks are scheduled for execution.
     */
    private var refreshInterval: Long = 0L


    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_vpn_connecting)
        // The dialog starts non-cancellable. updateViews allows cancelling only in the error
        // state.
        setCancelable(false)
        setCanceledOnTouchOutside(false)

        val contentLayout = findViewById<LinearLayout>(R.id.content_layout)

        childViews = ChildViews(
            tv_vpn_connecting_progress = contentLayout.findViewById(R.id.tv_vpn_connecting_progress),
            pb_vpn_connecting_progress = contentLayout.findViewById(R.id.pb_vpn_connecting_progress),
            layout_connecting = contentLayout.findViewById(R.id.layout_connecting),
            vpn_connecting_step_text_1 = contentLayout.findViewById(R.id.vpn_connecting_step_text_1),
            vpn_connecting_step_text_2 = contentLayout.findViewById(R.id.vpn_connecting_step_text_2),
            vpn_connecting_step_text_3 = contentLayout.findViewById(R.id.vpn_connecting_step_text_3),
            vpn_connecting_step_text_4 = contentLayout.findViewById(R.id.vpn_connecting_step_text_4),
            layout_connect_error = contentLayout.findViewById(R.id.layout_connect_error),
            layout_button_reconnect = contentLayout.findViewById(R.id.layout_button_reconnect),
            layout_button_enter_background = contentLayout.findViewById(R.id.layout_button_enter_background)
        )

        // Only step 1 starts in progress. The other three stay hidden until updateViews advances
        // them.
        childViews?.vpn_connecting_step_text_1?.setContent(VPNConnectingStepText.StepStatus.PROGRESS, DrawableResources.vpn_connecting_step_1, getContext().getString(StringIds.vpn_connecting_step_1))
        childViews?.vpn_connecting_step_text_2?.setContent(VPNConnectingStepText.StepStatus.HIDING, DrawableResources.vpn_connecting_step_2, getContext().getString(StringIds.vpn_connecting_step_2))
        childViews?.vpn_connecting_step_text_3?.setContent(VPNConnectingStepText.StepStatus.HIDING, DrawableResources.vpn_connecting_step_3, getContext().getString(StringIds.vpn_connecting_step_3))
        childViews?.vpn_connecting_step_text_4?.setContent(VPNConnectingStepText.StepStatus.HIDING, DrawableResources.vpn_connecting_step_4, getContext().getString(StringIds.vpn_connecting_step_4))

        childViews?.layout_button_reconnect?.setOnClickListener(this)
        childViews?.layout_button_enter_background?.setOnClickListener(this)

        // The enter-background button starts hidden, and nothing in this class makes it visible.
        childViews?.layout_button_enter_background?.visibility = View.GONE

        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)

        // Timer tasks run on the Timer's own thread. Routing each tick through a main-looper
        // Handler keeps every view update and progress change on the main thread.
        handler = object : Handler(Looper.getMainLooper()) {
            override fun handleMessage(msg: Message) {
                // 1 is the only message code sent, by the timer task in startTimer.
                if (msg.what == 1) {

                    // After a failure, ticks leave progress frozen. Only the reconnect button
                    // clears failed and lets the climb resume.
                    if (failed) {
                        return
                    }

                    // Once progress passes 90, ticks slow from 33 ms to 500 ms, so the climb
                    // through the 90s stretches out. Checking refreshInterval == 33 makes this
                    // switch happen only once, because startTimer(500L) stores 500 and the
                    // condition is false from then on.
                    if (progress > 90 && refreshInterval == 33L) {
                        startTimer(500L)
                    }

                    val vpnStatusInfo = ProxyServiceManager.getInstance().getVpnStatusInfo()
                    // Connecting without the VPN-type logic creeps up one point per tick and stops
                    // at 30. At 33 ms a tick, that is about one second from 0 to 30.
                    if (vpnStatusInfo.state == VPNStatus.CONNECTING && !vpnStatusInfo.statusLogic.isVpnType) {
                        if (progress < 30) {
                            progress ++
                        }
                    } else if (vpnStatusInfo.state == VPNStatus.CONNECTING && vpnStatusInfo.statusLogic.isVpnType) {
                        if (progress < 30) {
                            progress = 30
                        } else if (progress < 99) {
                            progress ++
                        }
                    } else if (vpnStatusInfo.state == VPNStatus.CONNECTED) {
                        if (progress < 100) {
                            progress = 100
                        } else {
                            progress ++
                        }
                    }

                    updateViews()

                    // Reaching 100 is the only path in the tick handler that closes the dialog.
                    // With a 99 cap while connecting, it closes only after CONNECTED is seen.
                    if (progress >= 100) {
                        dismissSafely()
                    }
                }
            }
        }

        // This is set to 33 so the tick handler's one-time slow-down check works. show() also sets
        // it again through startTimer(33L).
        refreshInterval = 33L
    }

    /**
     * Dismisses this dialog.
     *
     * This method also unregisters the component from the EventBus and cancels any ongoing timer.
     */
    override fun dismiss() {
        // Every path that closes the dialog goes through here. This undoes the EventBus
        // registration and timer that show() set up.
        super.dismiss()

        releaseTimerAndEvents()
    }

    /**
     * Safely dismisses the dialog.
     *
     * This method checks if the dialog is currently showing and then tries to dismiss it.
     * It also handles the case where the base context of the dialog's context is an [Activity].
     * In such a case, it checks if the activity is not finishing or destroyed before dismissing the dialog.
     */
    fun dismissSafely() {
        if (isShowing()) {
            // A Dialog's context is a ContextThemeWrapper around the context passed in. Its
            // baseContext is therefore the caller's context, which is checked for being an
            // Activity.
            val baseContext = (context as ContextWrapper).baseContext
            if (baseContext is Activity) {
                // Activity.isDestroyed exists only from API 17. Older versions can check
                // isFinishing alone.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    // Dismissing while the owning Activity is finishing or destroyed is skipped,
                    // since its window goes with the Activity; the timer and the EventBus
                    // registration are still released.
                    if (!baseContext.isFinishing() && !baseContext.isDestroyed()) {
                        dismiss()
                    } else {
                        releaseTimerAndEvents()
                    }
                } else {
                    if (!baseContext.isFinishing()) {
                        dismiss()
                    } else {
                        releaseTimerAndEvents()
                    }
                }
            } else {
                dismiss()
            }
        }
    }

    private fun releaseTimerAndEvents() {
        EventBus.getDefault().unregister(this)
        cancelTimer()
    }

    /**
     * @param v The view that was clicked.
     */
    override fun onClick(v: View?) {

        val id = v?.id
        if (id == R.id.layout_button_reconnect) {
            // Resetting progress and failed before stopping puts the dialog back in its connecting
            // layout at 0. The next ticks then climb again.
            progress = 0
            failed = false
            updateViews()
            // The climb starts again at the first interval, also after a slow-down past 90.
            startTimer(33L)
            // The VPN is restarted only after the stop completes. A failed stop brings the error
            // layout back, so reconnect can be tapped again.
            ProxyServiceManager.getInstance().stopVpnAsync(VPNActionStopStyle.BUTTON).subscribe(Companion::restartVpn) { e ->
                failed = true
                updateViews()
            }
        } else if (id == R.id.layout_button_enter_background) {
            val event = AppEnterBackground()
            EventBus.getDefault().post(event)
        }
    }

    /**
     * This method is called when a new [MessageEvent] is posted to the [EventBus].
     *
     * It handles different types of messages based on their [MessageType] and performs actions accordingly.
     *
     * @param event The received [MessageEvent].
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MessageEvent) {
        when(event.messageType) {

            // Failures caused by no internet or by an ad keep the dialog open on its error layout,
            // with the reconnect button available.
            MessageType.ON_VPN_PROXY_DEAL_FAILED_BECAUSE_NO_INTERNET -> {
                failed = true
                updateViews()
            }

            MessageType.ON_VPN_PROXY_DEAL_FAILED_BECAUSE_AD -> {
                failed = true
                updateViews()
            }

            // General failures and unsupported-country failures show the error state and then
            // close the dialog at once.
            MessageType.ON_VPN_PROXY_DEAL_FAILED -> {
                failed = true
                updateViews()
                if (isShowing) {
                    dismissSafely()
                }
            }

            MessageType.ON_VPN_PROXY_DEAL_FAILED_BECAUSE_COUNTRY_NOT_SUPPORT -> {
                failed = true
                updateViews()
                if (isShowing) {
                    dismissSafely()
                }
            }

            MessageType.ON_VPN_STATUS_CHANGED -> {
                val vpnStatusEvent = event as VpnStatusChanged
                val vpnStatus = vpnStatusEvent.state

                // Progress jumps to 30 only on the transition into VPN-type logic, when the
                // previous logic was absent or not VPN-type. It never lowers progress that is
                // already higher.
                if (vpnStatus == VPNStatus.CONNECTING && vpnStatusEvent.statusLogic.isVpnType && (vpnStatusEvent.previousStatusLogic == null || !vpnStatusEvent.previousStatusLogic!!.isVpnType)) {
                    if (progress < 30) {
                        progress = 30
                    }
                } else if (vpnStatus == VPNStatus.CONNECTED) {
                    if (progress < 100) {
                        progress = 100
                    }
                } else if (vpnStatus == VPNStatus.STOPPED || vpnStatus == VPNStatus.STOPPING) {

                }
            }

            // Going to the background is treated as a failure. The connecting layout is replaced
            // by the error layout, and a failure tip is shown.
            MessageType.ON_APP_ENTER_BACKGROUND -> {
                failed = true
                updateViews()

                ProxyServiceManager.getInstance().showOpenVpnFailedTip()
            }

            else -> {}
        }
    }

    /**
     * Overrides the [show] method to display the dialog and perform additional actions.
     *
     * This method updates the views, registers the component with the [EventBus], and starts a timer for periodic updates.
     */
    override fun show() {
        // The window must exist before updateViews and the first timer tick touch the views.
        super.show()

        updateViews()

        // Registration pairs with the unregister in dismiss(). Calling show() twice without a
        // dismiss between would register the same subscriber twice, which EventBus rejects.
        EventBus.getDefault().register(this)

        // The first tick fires at once, because the period starts with a zero delay. The interval
        // is then 33 ms, about 30 ticks a second.
        startTimer(33L)
    }

    /**
     * Updates the visibility of views based on the failure flag and connection progress.
     */
    private fun updateViews() {

        val node = childViews

        if (failed) {
            node?.layout_connecting?.visibility = View.GONE
            node?.layout_connect_error?.visibility = View.VISIBLE
            // The dialog can be cancelled only while the error layout is visible. Back cannot
            // close it during connecting.
            setCancelable(true)
        } else {
            node?.layout_connecting?.visibility = View.VISIBLE
            node?.layout_connect_error?.visibility = View.GONE
            setCancelable(false)
        }

        // The shown value is clamped to 0..100 because progress can exceed 100 after CONNECTED.
        // For example, a progress of 101 still shows "100".
        if (progress < 0) {
            node?.tv_vpn_connecting_progress?.text = "0"
            node?.pb_vpn_connecting_progress?.setProgress(0)
        } else if (progress > 100) {
            node?.tv_vpn_connecting_progress?.text = "100"
            node?.pb_vpn_connecting_progress?.setProgress(100)
        } else {
            node?.tv_vpn_connecting_progress?.text = "$progress"
            node?.pb_vpn_connecting_progress?.setProgress(progress)
        }

        // Step mapping by progress: 0–19 is step 1 in progress, 20–59 is step 2, 60–79 is step 3,
        // 80–98 is step 4, and 99 or more shows all four steps done. A VPN-type connect that sits
        // at 30 therefore shows step 2 in progress.
        if (progress in 0..19) {
            node?.vpn_connecting_step_text_1?.setStatus(VPNConnectingStepText.StepStatus.PROGRESS)
            node?.vpn_connecting_step_text_2?.setStatus(VPNConnectingStepText.StepStatus.HIDING)
            node?.vpn_connecting_step_text_3?.setStatus(VPNConnectingStepText.StepStatus.HIDING)
            node?.vpn_connecting_step_text_4?.setStatus(VPNConnectingStepText.StepStatus.HIDING)
        } else if (progress in 20..59) {
            node?.vpn_connecting_step_text_1?.setStatus(VPNConnectingStepText.StepStatus.SHOW)
            node?.vpn_connecting_step_text_2?.setStatus(VPNConnectingStepText.StepStatus.PROGRESS)
            node?.vpn_connecting_step_text_3?.setStatus(VPNConnectingStepText.StepStatus.HIDING)
            node?.vpn_connecting_step_text_4?.setStatus(VPNConnectingStepText.StepStatus.HIDING)
        } else if (progress in 60..79) {
            node?.vpn_connecting_step_text_1?.setStatus(VPNConnectingStepText.StepStatus.SHOW)
            node?.vpn_connecting_step_text_2?.setStatus(VPNConnectingStepText.StepStatus.SHOW)
            node?.vpn_connecting_step_text_3?.setStatus(VPNConnectingStepText.StepStatus.PROGRESS)
            node?.vpn_connecting_step_text_4?.setStatus(VPNConnectingStepText.StepStatus.HIDING)
        } else if (progress in 80..98) {
            node?.vpn_connecting_step_text_1?.setStatus(VPNConnectingStepText.StepStatus.SHOW)
            node?.vpn_connecting_step_text_2?.setStatus(VPNConnectingStepText.StepStatus.SHOW)
            node?.vpn_connecting_step_text_3?.setStatus(VPNConnectingStepText.StepStatus.SHOW)
            node?.vpn_connecting_step_text_4?.setStatus(VPNConnectingStepText.StepStatus.PROGRESS)
        } else if (progress >= 95) {
            node?.vpn_connecting_step_text_1?.setStatus(VPNConnectingStepText.StepStatus.SHOW)
            node?.vpn_connecting_step_text_2?.setStatus(VPNConnectingStepText.StepStatus.SHOW)
            node?.vpn_connecting_step_text_3?.setStatus(VPNConnectingStepText.StepStatus.SHOW)
            node?.vpn_connecting_step_text_4?.setStatus(VPNConnectingStepText.StepStatus.SHOW)
        } else {
            node?.vpn_connecting_step_text_1?.setStatus(VPNConnectingStepText.StepStatus.SHOW)
            node?.vpn_connecting_step_text_2?.setStatus(VPNConnectingStepText.StepStatus.SHOW)
            node?.vpn_connecting_step_text_3?.setStatus(VPNConnectingStepText.StepStatus.SHOW)
            node?.vpn_connecting_step_text_4?.setStatus(VPNConnectingStepText.StepStatus.SHOW)
        }
    }

    /**
     * Starts a timer with the given interval.
     *
     * This method is used to start a timer that will execute at regular intervals.
     * It first cancels any existing timer and then creates a new one with the provided interval.
     * The timer's task sends an empty message to the handler, which can be used for further actions.
     *
     * @param interval The time interval in milliseconds between each timer execution.
     */
    private fun startTimer(interval: Long) {
        refreshInterval = interval
        // Cancelling first guarantees that at most one timer posts ticks at a time. This matters
        // when the interval changes from 33 to 500 mid-run.
        cancelTimer()
        timer = Timer()
        timer?.schedule(object : TimerTask() {
            override fun run() {
                handler.sendEmptyMessage(1)
            }
        }, 0L, interval)
    }

    /**
     * Cancel the timer and reset it to null.
     *
     * This method is used to stop the current timer and release its resources.
     * After calling this method, the timer will no longer execute any tasks.
     */
    private fun cancelTimer() {
        // Timer.cancel does not interrupt a task that is already running. One more tick message
        // may still reach the handler after this call.
        timer?.cancel()
        timer = null
    }

    companion object {
        /**
         * The restart runs whatever Boolean the stop reports.
         */
        private fun restartVpn(success: Boolean) {
            ProxyServiceManager.getInstance().startVpnServiceAsync(VPNActionStartStyle.BUTTON).subscribe(Companion::onStartSucceeded, Companion::onStartFailed)
        }

        private fun onStartSucceeded(success: Boolean) {

        }

        private fun onStartFailed(throwable: Throwable) {

        }
    }
}
