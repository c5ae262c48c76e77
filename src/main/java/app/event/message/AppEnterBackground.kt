/*
 * Payload-free event signalling that the app entered the background.
 */
package app.event.message

class AppEnterBackground : MessageEvent(MessageType.ON_APP_ENTER_BACKGROUND, "")
