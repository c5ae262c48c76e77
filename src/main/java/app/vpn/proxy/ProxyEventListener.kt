package app.vpn.proxy

import app.event.message.VpnStatusChanged

/**
 * VPN 代理事件监听器接口。
 */
interface ProxyEventListener {

    /**
     * VPN 代理事件回调。
     *
     * @param event 事件
     */
    fun onProxyEvent(event: VpnStatusChanged)
}
