/*
 * Event signalling a needed upgrade, whether it is forced, and downUrl.
 */
package app.event.message

class VpnProxyNeedUpgrade(val forced: Boolean, val downUrl: String) : MessageEvent(
    MessageType.ON_VPN_PROXY_NEED_UPGRADE, "")
