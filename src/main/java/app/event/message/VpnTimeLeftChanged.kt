/*
 * Event carrying the remaining VPN time as a Long, with empty data.
 */
package app.event.message

class VpnTimeLeftChanged(val timeLeft: Long) : MessageEvent(MessageType.ON_VPN_TIME_LEFT_CHANGED, "")
