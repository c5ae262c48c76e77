/*
 * An invisible activity that starts the VPN automatically and then closes at once. It acts only in
 * the main process, and only when the stored switch value is manualConnect and the VPN is not
 * connected, connecting or stopping. The start runs asynchronously, and both of its result
 * callbacks do nothing.
 */
package com.valtavo.logic.core.pages

import android.os.Bundle
import android.view.Gravity
import androidx.appcompat.app.AppCompatActivity
import app.support.AppLog
import app.support.ProcessUtils
import app.vpn.proxy.ProxyServiceManager
import com.valtavo.logic.core.application.ADFreeBaseApplication
import com.valtavo.logic.core.bean.VPNActionStartStyle
import com.valtavo.logic.core.bean.VPNStatus

class StartVPNServiceActivity : AppCompatActivity() {

    private val adApplication: ADFreeBaseApplication
        get() = application as ADFreeBaseApplication

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Pins the window to the top-left corner at 1x1 pixel so nothing visible appears while the
        // activity runs.
        window.setGravity(Gravity.START or Gravity.TOP)
        val params = window.attributes
        params.x = 0
        params.y = 0
        params.height = 1
        params.width = 1
        window.attributes = params

        AppLog.logInfo(
            "StartVPNServiceActivity",
            "StartServiceActivity life process = " + ProcessUtils.getCurrentProcessName()
        )

        if (adApplication.isMainProcess) {
            val conSWitchStatus =
                ADFreeBaseApplication.MK.getString("manual_disconnect_sdk", "manualDisconnect")
            val vpnLiveStatus = ProxyServiceManager.getInstance().vpnStatusInfo
            // Any other state lets the start proceed, and the states are compared by identity on
            // the enum constants.
            if (conSWitchStatus.equals("manualConnect", ignoreCase = true) &&
                vpnLiveStatus.state !== VPNStatus.CONNECTED && vpnLiveStatus.state !== VPNStatus.CONNECTING && vpnLiveStatus.state !== VPNStatus.STOPPING
            ) {
                ProxyServiceManager.getInstance()
                    .startVpnServiceAsync(VPNActionStartStyle.AUTO)
                    .subscribe(this::onAutoConnectSuccess, this::onAutoConnectError)
            }
        }
        // Runs whether or not a start was requested, and does not wait for the asynchronous
        // result.
        finish()
    }

    private fun onAutoConnectSuccess(t: Boolean?) {
    }

    private fun onAutoConnectError(t: Throwable) {
    }
}
