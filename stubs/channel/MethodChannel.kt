// Stand-in for the Flutter engine's method channel: calls and replies travel as JSON through
// W3.BinaryMessenger; a call is {"method", "args"}, a reply [value] or [code, message, details].
package channel

import W3.BinaryMessenger
import org.json.JSONArray
import org.json.JSONObject
import java.nio.ByteBuffer
import java.nio.charset.StandardCharsets

interface MethodResult {
    fun success(result: Any?)
    fun error(errorCode: String, errorMessage: String?, errorDetails: Any?)
}

class MethodCall(val method: String, val arguments: Any?) {
    @Suppress("UNCHECKED_CAST")
    fun <T> arguments(): T? = arguments as T?
}

object JsonMethodCodec {
    fun encodeMethodCall(call: MethodCall): ByteBuffer =
        encode(JSONObject().put("method", call.method).put("args", JSONObject.wrap(call.arguments) ?: JSONObject.NULL))

    fun decodeMethodCall(message: ByteBuffer): MethodCall {
        val json = JSONObject(decode(message))
        return MethodCall(json.getString("method"), json.opt("args")?.takeIf { it != JSONObject.NULL })
    }

    fun encodeSuccessEnvelope(result: Any?): ByteBuffer = encode(JSONArray().put(JSONObject.wrap(result) ?: JSONObject.NULL))

    fun encodeErrorEnvelope(code: String, message: String?, details: Any?): ByteBuffer =
        encode(JSONArray().put(code).put(message ?: JSONObject.NULL).put(JSONObject.wrap(details) ?: JSONObject.NULL))

    fun decode(message: ByteBuffer): String = StandardCharsets.UTF_8.decode(message.duplicate()).toString()

    private fun encode(json: Any): ByteBuffer = ByteBuffer.wrap(json.toString().toByteArray(StandardCharsets.UTF_8))
}

/**
 * Calls are always JSON here, unlike Flutter's MethodChannel, which defaults to
 * StandardMethodCodec.
 */
class MethodChannel(val messenger: BinaryMessenger, val name: String) {
    // Each call is answered once; a second answer is dropped, as the engine does.
    fun setMethodCallHandler(handler: ((MethodCall, MethodResult) -> Unit)?) {
        messenger.setMessageHandler(name, handler?.let { h ->
            W3.BinaryMessageHandler { message, reply ->
                var answered = false
                // A second answer is ignored here, while Flutter's engine throws
                // IllegalStateException on it.
                fun answer(bytes: ByteBuffer) { if (!answered) { answered = true; reply(bytes) } }
                // A handler exception propagates here; Flutter catches it and answers with an
                // error envelope.
                h(JsonMethodCodec.decodeMethodCall(message!!), object : MethodResult {
                    override fun success(result: Any?) = answer(JsonMethodCodec.encodeSuccessEnvelope(result))
                    override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) =
                        answer(JsonMethodCodec.encodeErrorEnvelope(errorCode, errorMessage, errorDetails))
                })
            }
        })
    }
}
