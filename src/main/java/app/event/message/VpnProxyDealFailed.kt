/*
 * Event carrying a failure status, a step number and an optional failure result.
 */
package app.event.message

import app.api.model.VPNConnectFailedResult

class VpnProxyDealFailed(val status: String, val step: Int, val reason: VPNConnectFailedResult?) : MessageEvent(
    MessageType.ON_VPN_PROXY_DEAL_FAILED, "")
