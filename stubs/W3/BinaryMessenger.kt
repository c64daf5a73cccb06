// Stand-in for the Flutter engine's binary messenger: delivers messages in-process, by channel name.
package W3

import java.nio.ByteBuffer

fun interface BinaryMessageHandler {
    fun onMessage(message: ByteBuffer?, reply: (ByteBuffer?) -> Unit)
}

class BinaryMessenger {
    private val handlers = HashMap<String, BinaryMessageHandler>()

    fun setMessageHandler(channel: String, handler: BinaryMessageHandler?) {
        if (handler == null) handlers.remove(channel) else handlers[channel] = handler
    }

    // With no handler set for the channel the reply is null, as the engine answers.
    fun send(channel: String, message: ByteBuffer?, reply: ((ByteBuffer?) -> Unit)? = null) {
        val handler = handlers[channel]
        if (handler == null) reply?.invoke(null) else handler.onMessage(message) { reply?.invoke(it) }
    }
}
