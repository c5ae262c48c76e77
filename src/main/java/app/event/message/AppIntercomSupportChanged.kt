/*
 * Payload-free event typed ON_APP_INTERCOM_SUPPORT_CHANGED, with empty data.
 */
package app.event.message

class AppIntercomSupportChanged : MessageEvent(MessageType.ON_APP_INTERCOM_SUPPORT_CHANGED, "")
