// Stand-in for the WebView plugin's client proxy, its api, registrar, instance manager and reply handler.
package io.flutter.plugins.webviewflutter

import android.net.http.SslError
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import app.webview.CallbackTask
import f4.MessageCodec
import org.json.JSONArray
import java.nio.ByteBuffer
import java.util.IdentityHashMap

// Identifiers of the instances known to both sides.
class InstanceManager {
    private val ids = IdentityHashMap<Any, Long>()

    fun containsInstance(instance: Any?) = synchronized(ids) { instance != null && ids.containsKey(instance) }

    fun add(instance: Any): Long = synchronized(ids) { ids.getOrPut(instance) { ids.size.toLong() } }
}

// The codec writes a list as a JSON array in UTF-8; an object that is not a plain value goes as its identifier.
class ProxyRegistrar(val binaryMessenger: W3.BinaryMessenger, val instanceManager: InstanceManager = InstanceManager()) {
    val codec: MessageCodec<Any?> = object : MessageCodec<Any?> {
        override fun encodeMessage(message: Any?): ByteBuffer? = message?.let {
            val json = JSONArray()
            (it as List<*>).forEach { v -> json.put(if (v == null || v is String || v is Number || v is Boolean) v else instanceManager.add(v)) }
            ByteBuffer.wrap(json.toString().toByteArray())
        }

        override fun decodeMessage(message: ByteBuffer?): Any? = message?.let {
            val json = JSONArray(Charsets.UTF_8.decode(it.duplicate()).toString())
            List(json.length()) { i -> json.opt(i).takeIf { v -> v != org.json.JSONObject.NULL } }
        }
    }
}

class WebViewClientApi(val registrar: ProxyRegistrar)

// Reads Dart's reply: [code, message, details] is an error, another list success, none a lost channel.
class ReplyHandler(val kind: Int, val callback: (Result<Unit>) -> Unit) : (Any?) -> Unit {
    override fun invoke(reply: Any?) = callback(
        if (reply !is List<*>) Result.failure(ReplyError.create("channel-error", "Unable to establish connection on channel.", ""))
        else if (reply.size > 1) Result.failure(ReplyError.create(reply[0] as String, reply[1] as String?, reply[2]))
        else Result.success(Unit)
    )
}

class WebViewClientProxy(val api: WebViewClientApi) : WebViewClient() {
    private fun post(kind: Int, view: WebView, x: Any, y: Any) {
        Handler(Looper.getMainLooper()).post(CallbackTask(this, view, x, y, kind))
    }

    override fun onFormResubmission(view: WebView, dontResend: Message, resend: Message) = post(4, view, dontResend, resend)

    override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) = post(5, view, handler, error)

    override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) = post(6, view, request, error)

    override fun onReceivedHttpError(view: WebView, request: WebResourceRequest, response: WebResourceResponse) =
        post(7, view, request, response)
}
