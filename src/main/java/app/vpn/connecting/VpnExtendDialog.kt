/*
 * Shows a five-second countdown prompt with the VPN time left and a button to extend it. show()
 * resets the counter, fills both texts, starts a one-second Timer, subscribes to EventBus and
 * vibrates. Each tick lowers the counter and redraws the button text on the main thread. At zero
 * the dialog dismisses itself and reports expiry. The extend and cancel buttons dismiss first and
 * then notify the listener, and dismiss() always stops the timer and leaves EventBus.
 */
package app.vpn.connecting

import android.app.Dialog
import android.content.Context
import android.os.Vibrator
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.ixrenix.fast.vpn.tool.R
import app.resources.StringIds
import app.core.DynamicConfigManager
import app.vpn.proxy.ProxyServiceManager
import app.event.message.MessageEvent
import app.event.message.MessageType
import app.event.message.VpnTimeLeftChanged
import app.support.ViewUtils
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.Timer
import java.util.TimerTask

class VpnExtendDialog(
    context: Context,
    private val listener: VpnExtendListener
) : Dialog(context) {
    private var countdownTimer: Timer? = null

    /**
     * Counter shown in the extend button text. show() resets it to 5, and each timer tick lowers
     * it by one.
     */
    private var secondsLeft = 5

    private val titleText: TextView
    private val extendText: TextView

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_extend_tip)

        setCancelable(true)
        setCanceledOnTouchOutside(false)

        val contentLayout = findViewById<LinearLayout>(R.id.content_layout)
        titleText = findViewById(R.id.tv_vpn_connect_timer)
        val extendLayout = findViewById<RelativeLayout>(R.id.li_extend_vpn)
        extendText = findViewById(R.id.tv_extend_vpn)
        val cancelButton = findViewById<Button>(R.id.btn_cancel)

        // The cast assumes content_layout sits in a FrameLayout. On a 1080 px wide screen, 1080 *
        // 80 / 100 gives 864 px.
        val lp = contentLayout.layoutParams as FrameLayout.LayoutParams
        // Dialog content takes 80% of the screen width.
        lp.width =
            (ViewUtils.getScreenWidth(context).toDouble() * 80 / 100).toInt()
        contentLayout.layoutParams = lp
        extendLayout.setOnClickListener(::onExtendClick)
        cancelButton.setOnClickListener(::onCancelClick)
    }

    private fun onExtendClick(view: View?) {
        // Dismissing first stops the countdown and the event subscription before the listener
        // reacts.
        dismiss()
        notifyExtend()
    }

    private fun onCancelClick(view: View?) {
        dismiss()
        notifyCancel()
    }

    /**
     * Button clicks, expiry and app backgrounding all close the dialog here, so the timer and the
     * EventBus subscription always end together.
     */
    override fun dismiss() {
        super.dismiss()
        stopTimer()
        EventBus.getDefault().unregister(this)
    }

    private fun expire() {
        dismiss()
        listener.onExpire()
    }

    private fun notifyCancel() {
        listener.onCancel()
    }

    private fun notifyExtend() {
        listener.onExtend()
    }


    private fun updateExtendText() {
        val duration = DynamicConfigManager.getInstance().getVpnDurationDefault()
        // Floors the configured duration divided by 60, so 1830 gives 30 and 59 gives 0.
        val minutes =
            Math.floor(duration / 60.toDouble()).toLong()

        extendText.text =
            String.format(context.getString(StringIds.dialog_vpn_extend_button), minutes, secondsLeft)

        // The title is redrawn along with the button, from the service's current alive limit.
        updateTitleText(ProxyServiceManager.getInstance().getServiceAliveLimit())
    }

    private fun updateTitleText(timeLeft: Long) {
        titleText.text = String.format(
            context.getString(StringIds.dialog_vpn_extend_title),
            ProxyServiceManager.formatTime(timeLeft)
        )
    }

    private fun startTimer() {
        countdownTimer = Timer()
        // The first tick comes after one second and later ticks every second. The button shows 4,
        // 3, 2, 1 and the fifth tick, at about five seconds, expires.
        countdownTimer?.schedule(newCountdownTask(), 1000, 1000)
    }

    private fun stopTimer() {
        countdownTimer?.cancel()
    }

    // Timer callbacks run off the UI thread, so each tick is moved to the main thread.
    private fun newCountdownTask() = object : TimerTask() {
        override fun run() {
            // Runs on the Timer thread, not the main thread.
            secondsLeft--
            if (secondsLeft <= 0) {
                   // subscribeOn moves the create block onto the main thread, where views can be
                   // touched. The empty handlers discard the result and any error.
                   Observable.create<Boolean> { emitter ->
                       expire()
                       emitter.onNext(true)
                       emitter.onComplete()
                   }
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .subscribe({}, {})

            } else {
                Observable.create<Boolean> { emitter ->
                    updateExtendText()
                    emitter.onNext(true)
                    emitter.onComplete()
                }
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .subscribe({}, {})
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MessageEvent) {
        when (event.messageType) {
            // The message type decides the cast, so this case expects a VpnTimeLeftChanged event.
            MessageType.ON_VPN_TIME_LEFT_CHANGED -> updateTitleText((event as VpnTimeLeftChanged).timeLeft)

            MessageType.ON_APP_ENTER_BACKGROUND -> dismiss()

            MessageType.ON_VPN_CONNECT_DURATION_CONFIG_CHANGED -> updateExtendText()

            else -> {}
        }
    }

    override fun show() {
        super.show()
        // Resetting here makes every showing count down the full five seconds.
        secondsLeft = 5

        updateExtendText()

        startTimer()

        // Registers only once the dialog is visible, so events update it just while it is on
        // screen.
        EventBus.getDefault().register(this)

        val vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        // Stops any ongoing vibration before a 300 ms buzz.
        vibrator.cancel()
        vibrator.vibrate(300)
    }

    /**
     * Exactly one of these callbacks fires per button press or expiry, each after the dialog is
     * dismissed.
     */
    interface VpnExtendListener {
        fun onExtend()

        fun onCancel()

        fun onExpire()
    }
}
