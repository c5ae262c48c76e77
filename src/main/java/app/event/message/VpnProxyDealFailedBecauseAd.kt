/*
 * Event typed ON_VPN_PROXY_DEAL_FAILED_BECAUSE_AD whose data string is empty.
 */
package app.event.message

import app.api.model.VPNConnectFailedResult

class VpnProxyDealFailedBecauseAd(status: String, step: Int, reason: VPNConnectFailedResult?) : MessageEvent(MessageType.ON_VPN_PROXY_DEAL_FAILED_BECAUSE_AD, "")
