/*
 * Tests CallbackTask in three uses: forwarding an error reply by kind, initialising a named
 * Firebase app on the plugin's thread pool, and a WebViewClient proxy reporting callbacks over
 * pigeon channels. Error triples land in got through a MethodResult that ignores success; Firebase
 * outcomes arrive through a TaskCompletionSource; web view messages are captured by handlers on an
 * in-process messenger and read after the main looper runs.
 */
package app.webview

import android.net.http.SslCertificate
import android.net.http.SslError
import android.os.Looper
import android.os.Message
import android.webkit.*
import com.google.android.gms.tasks.TaskCompletionSource
import channel.MethodResult
import io.flutter.plugins.firebase.core.FlutterFirebasePlugin
import io.flutter.plugins.firebase.core.FlutterFirebaseCorePlugin
import io.flutter.plugins.firebase.core.PigeonFirebaseOptions
import io.flutter.plugins.firebase.core.PigeonInitializeResponse
import io.flutter.plugins.webviewflutter.ProxyRegistrar
import io.flutter.plugins.webviewflutter.WebViewClientApi
import io.flutter.plugins.webviewflutter.WebViewClientProxy
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment.getApplication
import org.robolectric.Shadows.shadowOf
import java.lang.reflect.Proxy
import java.nio.ByteBuffer
import java.util.concurrent.ExecutionException

@RunWith(RobolectricTestRunner::class)
class CallbackTaskTest {
    private val got = ArrayList<Any?>()
    /**
     * Only error triples are recorded; successes are ignored.
     */
    private val result = object : MethodResult {
        override fun success(result: Any?) {}
        override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
            got.addAll(listOf(errorCode, errorMessage, errorDetails))
        }
    }

    @Test fun errorReplies() {
        CallbackTask(ResultHolder(result), "A", "a", 1, 0).run()
        // Kind 1 turns the StringBuilder details into the string "x2".
        CallbackTask(result, "B", "b", StringBuilder("x").append(2), 1).run()
        val sink = object : io.flutter.plugin.common.EventSink { override fun error(code: String, message: String?, details: Any?) = result.error(code, message, details) }
        // Kind 2 reports through the stream handler's sink into the same list.
        CallbackTask(stream.StreamHandler(stream.SinkHolder(sink)), "C", "c", "d", 2).run()
        assertEquals(listOf("A", "a", 1, "B", "b", "x2", "C", "c", "d"), got)
    }

    private fun start(name: String, options: PigeonFirebaseOptions) = TaskCompletionSource().also {
        // Runs on the plugin's cached thread pool; the task completes the source with a response
        // or an error.
        FlutterFirebasePlugin.cachedThreadPool.execute(CallbackTask(FlutterFirebaseCorePlugin(getApplication()), options, name, it))
    }

    /**
     * Returns the exception the task failed with.
     */
    private fun failure(c: TaskCompletionSource) = assertThrows(ExecutionException::class.java) { c.task.get() }.cause!!

    @Test fun firebaseStart() {
        val options = PigeonFirebaseOptions("key", "app", "sender", "proj", "auth.example")
        assertEquals(PigeonInitializeResponse("one", options), start("one", options).task.get())
        // The auth domain is kept per app name.
        assertEquals("auth.example", FlutterFirebaseCorePlugin.customAuthDomain["one"])
        // Starting a second app under the same name fails.
        assertEquals(IllegalStateException::class, failure(start("one", options))::class)
        // An empty ApiKey and a null ApplicationId each fail with their own message.
        assertEquals("ApiKey must be set.", failure(start("two", PigeonFirebaseOptions("", "app"))).message)
        assertEquals("ApplicationId must be set.", failure(start("two", PigeonFirebaseOptions("key", null))).message)
    }

    @Test fun webViewCallbacks() {
        val registrar = ProxyRegistrar(W3.BinaryMessenger())
        val client = WebViewClientProxy(WebViewClientApi(registrar))
        val sent = ArrayList<String>()
        for (name in listOf("onFormResubmission", "onReceivedSslError", "onReceivedRequestError", "onReceivedHttpError"))
            // Records the channel suffix followed by the message text, and replies with an empty
            // list.
            registrar.binaryMessenger.setMessageHandler("dev.flutter.pigeon.webview_flutter_android.WebViewClient.$name") { msg, reply ->
                sent += name + Charsets.UTF_8.decode(msg!!)
                reply(ByteBuffer.wrap("[]".toByteArray()))
            }
        val view = WebView(getApplication())
        val request = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(WebResourceRequest::class.java)) { _, _, _ -> null } as WebResourceRequest
        val looper = shadowOf(Looper.getMainLooper())
        client.onFormResubmission(view, Message.obtain(), Message.obtain())
        looper.idle()
        // A client not yet in the instance manager sends nothing.
        assertEquals(listOf<String>(), sent)
        registrar.instanceManager.add(client)
        // Objects already sent keep their identifier: the client and view are 0 and 1 throughout,
        // and the request is 6 in both error calls.
        client.onFormResubmission(view, Message.obtain(), Message.obtain())
        client.onReceivedSslError(view, SslErrorHandler(), SslError(0, null as SslCertificate?, "https://a.example"))
        client.onReceivedError(view, request, object : WebResourceError() {
            override fun getErrorCode() = 0
            override fun getDescription() = ""
        })
        client.onReceivedHttpError(view, request, WebResourceResponse("text/plain", "UTF-8", null))
        looper.idle()
        assertEquals(listOf("onFormResubmission[0,1,2,3]", "onReceivedSslError[0,1,4,5]",
            "onReceivedRequestError[0,1,6,7]", "onReceivedHttpError[0,1,6,8]"), sent)
    }
}
