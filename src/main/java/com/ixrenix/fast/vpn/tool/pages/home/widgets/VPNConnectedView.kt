/*
 * Panel shown while the VPN is connected, with the time left, a disconnect button and an extend
 * action labelled with the configured duration in minutes. Content is inflated only after app
 * initialization through loadWhenReady; inflateView then registers the view on EventBus and pulls
 * the current status and time left from ProxyServiceManager. Later status, time-left and
 * duration-config events arrive on the main thread through onMessageEvent and update visibility
 * and texts. Disconnect clicks go to the registered listener, and the owner must call unregister
 * to stop event delivery.
 */
package com.ixrenix.fast.vpn.tool.pages.home.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import app.core.DynamicConfigManager
import app.event.message.MessageEvent
import app.event.message.MessageType
import app.event.message.VpnStatusChanged
import app.event.message.VpnTimeLeftChanged
import app.pages.dialog.addTo
import app.vpn.proxy.ProxyEventListener
import app.vpn.proxy.ProxyServiceManager
import com.ixrenix.fast.vpn.tool.R
import com.valtavo.logic.core.application.ADFreeBaseApplication
import com.valtavo.logic.core.bean.VPNStatus
import com.valtavo.logic.core.bean.ads.enums.AdShowStep
import com.valtavo.logic.core.pages.base.AutoDisposable
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class VPNConnectedView : LinearLayout, View.OnClickListener {

    private var childViews: ChildViews? = null

    private var listener: OnVPNConnectedViewListener? = null

    /**
     * Makes the panel visible only in CONNECTED; STOPPED and CONNECTING hide it with INVISIBLE,
     * keeping its layout space, and any other state leaves visibility unchanged. STOPPED also
     * refreshes the extend label.
     */
    private val statusListener= object : ProxyEventListener {
        override fun onProxyEvent(messageVpnStatus: VpnStatusChanged) {
            val status = messageVpnStatus.state
            when (status) {
                VPNStatus.STOPPED -> {
                    onVpnStopped()
                    visibility = View.INVISIBLE
                }
                VPNStatus.CONNECTING -> {
                    visibility = View.INVISIBLE
                }
                VPNStatus.CONNECTED -> {
                    visibility = View.VISIBLE
                }
                else -> {
                }
            }
        }
    }

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    private fun onVpnStopped() {
        updateExtendText()
    }


    private fun onInitReady(initStatus: Boolean?) {
        inflateView()
    }

    private fun onInitError(throwable: Throwable) {

    }

    /**
     * Must run once per view: each call adds another inflated layout, and EventBus rejects
     * registering the same subscriber twice.
     */
    fun inflateView() {
        val layoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val rootView = layoutInflater.inflate(R.layout.layout_vpn_connected_view_coin, null)

        val tvVPNConnectedTimeLeft = rootView.findViewById<TextView>(R.id.tv_vpn_connected_time_left)
        val btnDisconnectVPN = rootView.findViewById<Button>(R.id.btn_disconnect_vpn)
        val extendTypeLayout = rootView.findViewById<LinearLayout>(R.id.layout_vpn_extend_type_2)
        val tvExtendText = rootView.findViewById<TextView>(R.id.tv_vpn_extend_operation_type_2)

        this.childViews =
                ChildViews(tvVPNConnectedTimeLeft, btnDisconnectVPN, extendTypeLayout, tvExtendText)

        // Inflated with a null parent, so the XML root's layout params are dropped; full width and
        // content height are set here instead.
        rootView.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)

        addView(rootView)

        EventBus.getDefault().register(this)
        // Pulls the current state directly so the panel is correct before any event arrives.
        dispatchCurrentStatus()
        updateExtendText()
        this.childViews?.btn_disconnect_vpn?.setOnClickListener(this)
        this.childViews?.layout_vpn_extend_type_2?.setOnClickListener(this)
        // 更新剩余时间
        val timeLeft = ProxyServiceManager.instance.getServiceAliveLimit()
        updateTimeLeft(timeLeft)
    }

    /**
     * Inflates at once when the application is already initialized; otherwise inflation waits for
     * the init observable on the main thread, and the subscription is tied to autoDisposable so
     * disposing it stops a pending inflation. Init errors reach onInitError, which does nothing,
     * so the panel stays without content.
     */
    fun loadWhenReady(autoDisposable: AutoDisposable) {
        if (ADFreeBaseApplication.INSTANCE.isInitialized) {
            // 已经初始化了
            inflateView()
        } else {
            // 初始化
            ADFreeBaseApplication.INSTANCE.createInitObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onInitReady, this::onInitError)
                .addTo(autoDisposable)
        }
    }

    fun unregister() {
        EventBus.getDefault().unregister(this)
    }

    /**
     * With no listener set, a disconnect click does nothing. The extend layout starts the
     * extend-ad flow, whose steps and errors go to handlers that ignore them.
     */
    override fun onClick(v: View?) {
        if (v?.id == R.id.btn_disconnect_vpn) {
            listener?.onDisconnectClick()
        } else if (v?.id == R.id.layout_vpn_extend_type_2) {
            // 展示续费广告
            ProxyServiceManager.instance.showExtendAdObservable()
                .subscribe(this::onAdShowStep, this::onExtendError)
        }
    }

    private fun onAdShowStep(adShowStep: AdShowStep?) {
    }

    private fun onExtendError(error: Throwable?) { // 有错就没办法了

    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(it: MessageEvent) {
        when (it.messageType) {
            MessageType.ON_VPN_STATUS_CHANGED -> {
                // The message type is relied on to mean the event is a VpnStatusChanged; another
                // class here would throw ClassCastException.
                statusListener.onProxyEvent(it as VpnStatusChanged)
                updateExtendText()
            }
            MessageType.ON_VPN_TIME_LEFT_CHANGED -> {
                updateTimeLeft((it as VpnTimeLeftChanged).timeLeft)
            }
            MessageType.ON_VPN_CONNECT_DURATION_CONFIG_CHANGED -> {
                updateExtendText()
            }
            else -> {
            }
        }
    }

    fun updateExtendText() {

        val time = DynamicConfigManager.getInstance().getVpnDurationDefault()
        // The configured value is divided by 60 and floored, e.g. 150 gives 2.5, shown as 2;
        // before inflateView childViews is null and the label is not touched.
        val minutes = Math.floor(time / 60.0).toLong()

        this.childViews?.apply {
            tv_vpn_extend_operation_type_2.text =
                String.format(context.getString(R.string.button_extend_text), minutes)
        }
    }

    fun dispatchCurrentStatus() {
        val messageVpnStatus = ProxyServiceManager.instance.getVpnStatusInfo()
        statusListener.onProxyEvent(messageVpnStatus)
    }

    // 更新剩余时间
    fun updateTimeLeft(timeLeft: Long) {
        // Before inflateView childViews is null, so time-left updates are dropped; inflateView
        // fetches the current value to catch up.
        this.childViews?.tv_vpn_connected_time_left?.text = ProxyServiceManager.formatTimeLeft(timeLeft)
    }

    private data class ChildViews(
        val tv_vpn_connected_time_left: TextView,
        val btn_disconnect_vpn: Button,
        val layout_vpn_extend_type_2: LinearLayout,
        val tv_vpn_extend_operation_type_2: TextView,
    )

    fun setOnVPNConnectedViewListener(onVPNConnectedViewListener: OnVPNConnectedViewListener) {
        this.listener = onVPNConnectedViewListener
    }


    interface OnVPNConnectedViewListener {

        fun onDisconnectClick()

    }

}
