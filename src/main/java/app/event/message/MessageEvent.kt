/*
 * Base event holding a message type and a data string set only at construction.
 */
package app.event.message

open class MessageEvent(open val messageType: MessageType, data: String) {
    var data: String = data
        private set
}
