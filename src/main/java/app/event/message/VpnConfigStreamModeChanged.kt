/*
 * Event carrying the new stream mode value, with empty data.
 */
package app.event.message

class VpnConfigStreamModeChanged(flag: Boolean, val streamMode: Boolean) : MessageEvent(MessageType.ON_VPN_CONFIG_STREAM_MODE_CHANGED, "")
