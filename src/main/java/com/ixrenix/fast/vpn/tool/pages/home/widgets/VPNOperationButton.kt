/*
 * Start control showing a large image and a connect button while the VPN is not connected. Like
 * VPNConnectedView, its content is inflated after app initialization through loadWhenReady, after
 * which it registers on EventBus and applies the current status from ProxyServiceManager. For
 * STOPPED, CONNECTING and CONNECTED it sets VISIBLE exactly where the connected panel sets
 * INVISIBLE, and the reverse. Taps on either child go to the listener's onStartClick; the owner
 * must call unregister to stop event delivery.
 */
package com.ixrenix.fast.vpn.tool.pages.home.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import app.event.message.MessageEvent
import app.event.message.MessageType
import app.event.message.VpnStatusChanged
import app.pages.dialog.addTo
import app.support.ViewUtils
import app.vpn.proxy.ProxyEventListener
import app.vpn.proxy.ProxyServiceManager
import com.ixrenix.fast.vpn.tool.R
import com.valtavo.logic.core.application.ADFreeBaseApplication
import com.valtavo.logic.core.bean.VPNStatus
import com.valtavo.logic.core.pages.base.AutoDisposable
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class VPNOperationButton : LinearLayout, View.OnClickListener {

    private var operationViews: ChildViews? = null

    private var listener: OnVPNStartViewListener? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)


    private fun onInitReady(initStatus: Boolean?) {
        inflateView()
    }



    private fun onInitError(throwable: Throwable) {

    }

    fun inflateView() {
        val layoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val rootView = layoutInflater.inflate(R.layout.layout_vpn_operation_button_coin, null)

        val startVpnIV = rootView.findViewById<ImageView>(R.id.iv_start_vpn)
        val connectVpnButton = rootView.findViewById<Button>(R.id.btn_connect_vpn)

        this.operationViews = ChildViews(startVpnIV, connectVpnButton)

        val screenWidth = ViewUtils.getScreenWidth(context)

        // The image is sized from screen width: half the width, scaled by 230/240, e.g. 1080 px
        // gives 540, then 540 / 240f * 230 = 517.5, truncated to 517.
        val viewSize = (screenWidth * 0.5).toInt()

        rootView.layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)


        this.operationViews?.iv_start_vpn?.apply {
            // The cast assumes the image's parent in the inflated layout is a LinearLayout; any
            // other parent type throws ClassCastException.
            val layoutParams = layoutParams as LayoutParams
            val size = (viewSize / 240f * 230).toInt()
            layoutParams.width = size
            layoutParams.height = size
            this.layoutParams = layoutParams
        }

        addView(rootView)
        operationViews?.apply {
            iv_start_vpn.setOnClickListener(this@VPNOperationButton)
            btn_connect_vpn.setOnClickListener(this@VPNOperationButton)
        }
        // Must run once per view, since EventBus rejects a second registration of the same
        // subscriber and each call adds another inflated layout.
        EventBus.getDefault().register(this)
        dispatchCurrentStatus()
    }

    /**
     * Inflates at once if the application is initialized, otherwise after the init observable
     * emits on the main thread; disposing autoDisposable cancels a pending inflation, and init
     * errors are ignored.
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
     * Both the image and the button start the VPN through the same callback; nothing happens if no
     * listener is set.
     */
    override fun onClick(v: View?) {
        if (v?.id == R.id.iv_start_vpn || v?.id == R.id.btn_connect_vpn) {
            listener?.onStartClick()
        }
    }

    private data class ChildViews(
        val iv_start_vpn: ImageView,
        val btn_connect_vpn: Button
    )

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(it: MessageEvent) {
        when (it.messageType) {
            MessageType.ON_VPN_STATUS_CHANGED -> {
                statusListener.onProxyEvent(it as VpnStatusChanged)
            }
            else -> {
            }
        }
    }

    fun dispatchCurrentStatus() {
        val messageVpnStatus = ProxyServiceManager.instance.getVpnStatusInfo()
        statusListener.onProxyEvent(messageVpnStatus)
    }

    /**
     * CONNECTED hides the control with INVISIBLE, keeping its space; any unlisted state leaves
     * visibility as it was.
     */
    private val statusListener= object : ProxyEventListener {
        override fun onProxyEvent(messageVpnStatus: VpnStatusChanged) {
            val status = messageVpnStatus.state
            when (status) {
                VPNStatus.STOPPED -> {
                    visibility = VISIBLE
                }
                VPNStatus.CONNECTING -> {
                    visibility = VISIBLE
                }
                VPNStatus.CONNECTED -> {
                    visibility = INVISIBLE
                }
                else -> {}
            }
        }
    }

    fun setOnVPNStartViewListener(onVPNStartViewListener: OnVPNStartViewListener) {
        this.listener = onVPNStartViewListener
    }

    interface OnVPNStartViewListener {

        fun onStartClick()

    }
}
