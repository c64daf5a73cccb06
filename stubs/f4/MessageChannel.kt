// Stand-in for the Flutter engine's message channel and string codec, over W3.BinaryMessenger.
package f4

import W3.BinaryMessenger
import java.nio.ByteBuffer
import java.nio.charset.StandardCharsets

interface MessageCodec<T> {
    fun encodeMessage(message: T?): ByteBuffer?
    fun decodeMessage(message: ByteBuffer?): T?
}

class StringCodec private constructor() : MessageCodec<String> {
    override fun encodeMessage(message: String?): ByteBuffer? =
        message?.let { ByteBuffer.wrap(it.toByteArray(StandardCharsets.UTF_8)) }

    override fun decodeMessage(message: ByteBuffer?): String? =
        message?.let { StandardCharsets.UTF_8.decode(it.duplicate()).toString() }

    companion object {
        @JvmField
        val INSTANCE = StringCodec()
    }
}

fun interface MessageHandler<T> {
    fun onMessage(message: T?, reply: (T?) -> Unit)
}

/**
 * The taskQueue is ignored here; in Flutter, a non-null task queue picks the thread the handler
 * runs on.
 */
class MessageChannel<T>(
    val messenger: BinaryMessenger,
    val name: String,
    val codec: MessageCodec<T>,
    @Suppress("UNUSED_PARAMETER") taskQueue: Any?,
) {
    fun setHandler(handler: MessageHandler<T>?) {
        messenger.setMessageHandler(name, handler?.let { h ->
            W3.BinaryMessageHandler { message, reply ->
                h.onMessage(codec.decodeMessage(message)) { reply(codec.encodeMessage(it)) }
            }
        })
    }

    fun send(message: T?, reply: ((T?) -> Unit)?) {
        messenger.send(name, codec.encodeMessage(message)) { bytes -> reply?.invoke(codec.decodeMessage(bytes)) }
    }
}
