/*
 * Collects the parameters of each connection event into an EventParams map and hands it to
 * EventTracker.trackEventAsync with target 3 and a fixed event name. baseParams and putCountries
 * fill the keys the events share, so every event carries Line, and those given link info also
 * carry NodeCountry and ClientCountry. The only state is startTime, which reportStart writes and
 * reportConnected reads, so ConnectCost appears only when a start was reported first.
 */
package app.vpn.client.core.report

import app.api.model.VPNLinkInfo
import app.core.DynamicConfigManager
import app.vpn.analytics.EventParams
import app.vpn.analytics.EventTracker
import com.valtavo.logic.core.application.ADFreeBaseApplication
import com.valtavo.logic.core.bean.VPNActionStartStyle
import com.valtavo.logic.core.bean.VPNActionStopStyle

/**
 * Sends the connection's analytics events (Firebase target 3): start, connected, failed and
 * stopped, with the start style or stop source, the line, the node and client countries, the
 * engine's errno and the connected time.
 */
class ConnectionReporter private constructor() {

    /**
     * Milliseconds of the last reportStart; 0 means none yet. Only reportStart writes it, so it is
     * not cleared after a connect.
     */
    @Volatile
    private var startTime = 0L

    fun reportStart(startStyle: VPNActionStartStyle?) {
        startTime = System.currentTimeMillis()
        val params = baseParams(startStyle)
        params["StreamMode"] = if (DynamicConfigManager.getInstance().isGlobalStreamMode()) "global" else "smart"
        EventTracker.trackEventAsync(params, 3, "VPN_Connect_Start")
    }

    fun reportConnected(startStyle: VPNActionStartStyle?, linkInfo: VPNLinkInfo?) {
        val params = baseParams(startStyle)
        putCountries(params, linkInfo)
        if (startTime != 0L) {
            // For example, a start at 1000 ms and a connect at 3500 ms give 2500.
            params["ConnectCost"] = System.currentTimeMillis() - startTime
        }
        EventTracker.trackEventAsync(params, 3, "VPN_Connect_Success")
    }

    fun reportFailed(startStyle: VPNActionStartStyle?, errno: Int?) {
        val params = baseParams(startStyle)
        // A missing errno is sent as -1 so the key is always present.
        params["Errno"] = errno ?: -1
        EventTracker.trackEventAsync(params, 3, "VPN_Connect_Failed")
    }

    fun reportStopped(stopStyle: VPNActionStopStyle?, linkInfo: VPNLinkInfo?) {
        val params = EventParams()
        params["StopSource"] = VPNActionStopStyle.toSourceLabel(stopStyle)
        params["StopStyle"] = stopStyle?.code ?: ""
        params["Line"] = DynamicConfigManager.getInstance().getLineArea()
        putCountries(params, linkInfo)
        // The value is read as stored, not computed here; it is 0 when the key is missing.
        params["ConnectedTime"] = ADFreeBaseApplication.MK.getLong("StartServiceConnTime", 0L)
        EventTracker.trackEventAsync(params, 3, "VPN_Disconnect")
    }

    private fun baseParams(startStyle: VPNActionStartStyle?): EventParams {
        val params = EventParams()
        params["StartStyle"] = startStyle?.code ?: ""
        params["Line"] = DynamicConfigManager.getInstance().getLineArea()
        return params
    }

    private fun putCountries(params: EventParams, linkInfo: VPNLinkInfo?) {
        params["NodeCountry"] = linkInfo?.remote?.country ?: ""
        params["ClientCountry"] = linkInfo?.location?.country ?: ""
    }

    companion object {
        val instance: ConnectionReporter by lazy { ConnectionReporter() }
    }
}
