/*
 * Event that passes the line as its data, plus whether that line is enabled.
 */
package app.event.message

class VpnConfigLineChanged(line: String, val enabled: Boolean) : MessageEvent(MessageType.ON_VPN_CONFIG_LINE_CHANGED, line)
