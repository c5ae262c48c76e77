/*
 * Event whose data string carries the given monitor info text.
 */
package app.event.message

class ApiMonitorInfoResultNull(monitorInfo: String) : MessageEvent(MessageType.ON_API_MONITOR_INFO_RESULT_NULL,
    monitorInfo)
