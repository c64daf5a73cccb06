/*
 * Packs a receiver and up to three arguments into a Runnable, so that one of several deferred
 * actions, chosen by caseIndex, can run later. Indexes 0 to 2 forward an error to a result or a
 * stream sink. Index 3 builds Firebase options, initializes a named app and completes a
 * TaskCompletionSource with the init response. The remaining indexes forward a WebViewClient event
 * over a message channel. The fields have no fixed meaning: each branch casts them to the types it
 * expects, so a mismatched constructor call fails with a ClassCastException only when run.
 */
package app.webview

import android.net.http.SslError
import android.os.Looper
import android.os.Message
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView

import channel.MethodResult

import com.google.android.gms.common.internal.Preconditions
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions

import io.flutter.plugins.firebase.core.AppInitializeTask
import io.flutter.plugins.firebase.core.FlutterFirebaseCorePlugin
import io.flutter.plugins.firebase.core.FlutterFirebasePlugin
import io.flutter.plugins.firebase.core.PigeonFirebaseOptions
import io.flutter.plugins.firebase.core.PigeonInitializeResponse
import io.flutter.plugins.webviewflutter.ReplyCallback
import io.flutter.plugins.webviewflutter.ReplyError
import io.flutter.plugins.webviewflutter.ReplyHandler
import io.flutter.plugins.webviewflutter.WebViewClientProxy

import stream.StreamHandler

class CallbackTask(
    val instance: Any?,
    val firstArg: Any?,
    val secondArg: Any?,
    val thirdArg: Any?,
    val caseIndex: Int,
) : Runnable {

    override fun run() {
        when (this.caseIndex) {
            0 ->
                (this.instance as ResultHolder).result.error(this.firstArg as String, this.secondArg as String, this.thirdArg)
            // The third argument must be a StringBuilder, and its text becomes the error details.
            1 ->
                (this.instance as MethodResult).error(this.firstArg as String, this.secondArg as String, (this.thirdArg as StringBuilder).toString())
            2 -> {
                val holder = (this.instance as StreamHandler).sinkHolder
                val errorCode = this.firstArg as String

                // If the holder has no sink, the error is dropped with no other effect.
                val sink = holder.sink
                if (sink != null) {
                    sink.error(errorCode, this.secondArg as String, this.thirdArg as String)
                }
            }
            3 -> {
                // The secondary constructor puts name in firstArg, options in secondArg and
                // completion in thirdArg, which is the order these casts expect.
                val completion = this.thirdArg as TaskCompletionSource
                val options = this.secondArg as PigeonFirebaseOptions
                val plugin = instance as FlutterFirebaseCorePlugin
                val firebaseOptions: FirebaseOptions
                val authDomain: String?
                try {
                    val apiKey = options.apiKey
                    // A missing api key or app id throws here, and the outer catch hands that
                    // exception to the completion instead of letting it leave run.
                    Preconditions.checkNotEmpty(apiKey, "ApiKey must be set.")
                    val appId = options.appId
                    Preconditions.checkNotEmpty(appId, "ApplicationId must be set.")
                    firebaseOptions = FirebaseOptions(
                        appId,
                        apiKey,
                        options.databaseURL,
                        options.trackingId,
                        options.messagingSenderId,
                        options.storageBucket,
                        options.projectId
                    )
                    // Looper.prepare throws if this thread already has a looper, and that failure
                    // is ignored so a reused pool thread still proceeds.
                    try {
                        Looper.prepare()
                    } catch (ignored: Exception) {
                    }
                    authDomain = options.authDomain
                } catch (exception : Exception) {
                    completion.setException(exception)
                    // Returns early, so the initialization below never runs with unset options.
                    return
                }
                val name = firstArg as String
                try {
                    if (authDomain != null) {
                        // The custom auth domain is stored under the app name before the app is
                        // created.
                        FlutterFirebaseCorePlugin.customAuthDomain.put(name, authDomain)
                    }
                    val app = FirebaseApp.initializeApp(firebaseOptions, plugin.applicationContext, name)
                    val initCompletion = TaskCompletionSource()
                    // Runs AppInitializeTask on the plugin's cached thread pool and blocks on its
                    // task with Tasks.await until the response arrives. This runnable therefore
                    // must not run on the main thread.
                    FlutterFirebasePlugin.cachedThreadPool.execute(AppInitializeTask(plugin, app, initCompletion, 5))
                    completion.setResult(Tasks.await(initCompletion.task) as PigeonInitializeResponse)
                } catch (exception : Exception) {
                    // Covers failures from initializeApp and from await, such as an
                    // ExecutionException when the inner task failed.
                    completion.setException(exception)
                }

            }
            4 -> {
                // Replies go to a ReplyCallback created with index 4, wrapped in a ReplyHandler
                // whose index differs per event.
                val callback = ReplyCallback(4)
                val instance = this.instance as WebViewClientProxy
                val webView = this.firstArg as WebView
                val dontResend = this.secondArg as Message
                val resend = this.thirdArg as Message

                val api = instance.api
                // When the proxy is no longer in the instance manager, only an error value is
                // built and no message is sent.
                if(!api.registrar.instanceManager.containsInstance(instance)) {
                    ReplyError.create("missing-instance-error", "Callback to `WebViewClient.onFormResubmission` failed because native instance was not in the instance manager.", "")
                } else {
                    val codec = api.registrar.codec

                    // The channel name must match the one the other side listens on, and the
                    // arguments are sent as a four-element list in parameter order, encoded with
                    // the registrar codec.
                    f4.MessageChannel(api.registrar.binaryMessenger, "dev.flutter.pigeon.webview_flutter_android.WebViewClient.onFormResubmission", codec, null).send(listOf(instance, webView, dontResend, resend), ReplyHandler(5, callback))
                }

            }
            5 -> {
                val callback = ReplyCallback(4)
                val instance = this.instance as WebViewClientProxy
                val webView = this.firstArg as WebView
                val handler = this.secondArg as SslErrorHandler
                val error = this.thirdArg as SslError

                val api = instance.api
                if(!api.registrar.instanceManager.containsInstance(instance)) {
                    ReplyError.create("missing-instance-error", "Callback to `WebViewClient.onReceivedSslError` failed because native instance was not in the instance manager.", "")
                } else {
                    val codec = api.registrar.codec

                    // Follows the form-resubmission case, passing the SslErrorHandler and SslError
                    // as the last two arguments.
                    f4.MessageChannel(api.registrar.binaryMessenger, "dev.flutter.pigeon.webview_flutter_android.WebViewClient.onReceivedSslError", codec, null).send(listOf(instance, webView, handler, error), ReplyHandler(6, callback))
                }
            }
            // Request errors take the same path, with the request and the WebResourceError as
            // arguments.
            6 -> {
                val callback = ReplyCallback(4)
                val instance = this.instance as WebViewClientProxy
                val webView = this.firstArg as WebView
                val request = this.secondArg as WebResourceRequest
                val error = this.thirdArg as WebResourceError

                val api = instance.api
                if(!api.registrar.instanceManager.containsInstance(instance)) {
                    ReplyError.create("missing-instance-error", "Callback to `WebViewClient.onReceivedRequestError` failed because native instance was not in the instance manager.", "")
                } else {
                    val codec = api.registrar.codec

                    f4.MessageChannel(api.registrar.binaryMessenger, "dev.flutter.pigeon.webview_flutter_android.WebViewClient.onReceivedRequestError", codec, null).send(listOf(instance, webView, request, error), ReplyHandler(2, callback))
                }
            }
            else -> {
                // Every index above 6 is treated as an HTTP error, so thirdArg must be a
                // WebResourceResponse.
                val callback = ReplyCallback(4)
                val instance = this.instance as WebViewClientProxy
                val webView = this.firstArg as WebView
                val request = this.secondArg as WebResourceRequest
                val response = this.thirdArg as WebResourceResponse

                val api = instance.api
                if(!api.registrar.instanceManager.containsInstance(instance)) {
                    ReplyError.create("missing-instance-error", "Callback to `WebViewClient.onReceivedHttpError` failed because native instance was not in the instance manager.", "")
                } else {
                    val codec = api.registrar.codec

                    f4.MessageChannel(api.registrar.binaryMessenger, "dev.flutter.pigeon.webview_flutter_android.WebViewClient.onReceivedHttpError", codec, null).send(listOf(instance, webView, request, response), ReplyHandler(25, callback))
                }
            }
        }
    }

    /**
     * Reorders its parameters into the primary constructor's slots and fixes caseIndex at 3, the
     * Firebase initialization branch.
     */
    constructor(plugin: FlutterFirebaseCorePlugin, options: PigeonFirebaseOptions, name: String, completion: TaskCompletionSource) : this(plugin, name, options, completion, 3)

}
