package app.webview

import B2.j_2

import X2.g_2

import android.net.Uri
import android.net.http.SslError
import android.os.Looper
import android.os.Message
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView

import channel.MethodResult
import e4.r_2

import f4.h_2

import io.flutter.plugins.firebase.core.FlutterFirebasePlugin

import k4.f_2

import l2.o

import t4.F_2
import t4.Q_2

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
                (this.instance as ResultHolder).result.error(this.firstArg as String, this.secondArg as String, this.thirdArg);
            1 -> {
                val uri: Uri = X4.b_2.q
                (this.instance as MethodResult).error(this.firstArg as String, this.secondArg as String, (this.thirdArg as StringBuilder).toString());
            }
            2 -> {
                val holder = (this.instance as Z4.l_2).b
                val errorCode = (this.firstArg as String)

                val sink = (holder.o as h_2?);
                if (sink != null) {
                    sink.b(errorCode, this.secondArg as String, this.thirdArg as String);
                }
            }
            3 -> {
                val completion: j_2 = (this.thirdArg) as j_2
                val options: f_2 = (this.secondArg as f_2);
                val plugin = instance as k4.c_2
                val firebaseOptions: X2.h_2
                val authDomain: String?
                try {
                    val apiKey = options.a
                    o.c(apiKey, "ApiKey must be set.");
                    val appId = options.b
                    o.c(appId, "ApplicationId must be set.");
                    firebaseOptions = X2.h_2(
                        appId,
                        apiKey,
                        options.f,
                        options.i,
                        options.c,
                        options.g,
                        options.d
                    );
                    try {
                        Looper.prepare();
                    } catch (e3: Exception) {
                    }
                    authDomain = options.e
                } catch (exception : Exception) {
                    completion.a(exception)
                    return
                }
                val name = firstArg as String
                try {
                    if (authDomain != null) {
                        k4.c_2.o.put(name, authDomain)
                    }
                    val app: g_2 = g_2.h(firebaseOptions, plugin.m, name);
                    val initCompletion = j_2()
                    FlutterFirebasePlugin.cachedThreadPool.execute(Y4.d_2(plugin, app, initCompletion, 5))
                    completion.b(a.a_2.d(initCompletion.a) as k4.g_2)
                } catch (exception : Exception) {
                    completion.a(exception)
                }

            }
            4 -> {
                val callback = F3.a_2(4)
                val instance = this.instance as Q_2
                val webView = this.firstArg as WebView
                val message = this.secondArg as Message
                val message2 = this.thirdArg as Message

                val api = instance.a
                if(!(api.a.n as t4.c_2).d(instance)) {
                    r_2.k("missing-instance-error", "Callback to `WebViewClient.onFormResubmission` failed because native instance was not in the instance manager.", "")
                } else {
                    val channel = api.a.e()

                    f4.MessageChannel(api.a.m as W3.BinaryMessenger, "dev.flutter.pigeon.webview_flutter_android.WebViewClient.onFormResubmission", channel, null).send(listOf(instance, webView, message, message2), F_2(5, callback))
                }

            }
            5 -> {
                val callback = F3.a_2(4)
                val instance = this.instance as Q_2
                val webView = this.firstArg as WebView
                val handler = this.secondArg as SslErrorHandler
                val error = this.thirdArg as SslError

                val api = instance.a
                if(!(api.a.n as t4.c_2).d(instance)) {
                    r_2.k("missing-instance-error", "Callback to `WebViewClient.onReceivedSslError` failed because native instance was not in the instance manager.", "")
                } else {
                    val channel = api.a.e()

                    f4.MessageChannel(api.a.m as W3.BinaryMessenger, "dev.flutter.pigeon.webview_flutter_android.WebViewClient.onReceivedSslError", channel, null).send(listOf(instance, webView, handler, error), F_2(6, callback))
                }
            }
            6 -> {
                val callback = F3.a_2(4)
                val instance = this.instance as Q_2
                val webView = this.firstArg as WebView
                val request = this.secondArg as WebResourceRequest
                val error = this.thirdArg as WebResourceError

                val api = instance.a
                if(!(api.a.n as t4.c_2).d(instance)) {
                    r_2.k("missing-instance-error", "Callback to `WebViewClient.onReceivedRequestError` failed because native instance was not in the instance manager.", "")
                } else {
                    val channel = api.a.e()

                    f4.MessageChannel(api.a.m as W3.BinaryMessenger, "dev.flutter.pigeon.webview_flutter_android.WebViewClient.onReceivedRequestError", channel, null).send(listOf(instance, webView, request, error), F_2(2, callback))
                }
            }
            else -> {
                val callback = F3.a_2(4)
                val instance = this.instance as Q_2
                val webView = this.firstArg as WebView
                val request = this.secondArg as WebResourceRequest
                val response = this.thirdArg as WebResourceResponse

                val api = instance.a
                if(!(api.a.n as t4.c_2).d(instance)) {
                    r_2.k("missing-instance-error", "Callback to `WebViewClient.onReceivedHttpError` failed because native instance was not in the instance manager.", "");
                } else {
                    val channel = api.a.e()

                    f4.MessageChannel(api.a.m as W3.BinaryMessenger, "dev.flutter.pigeon.webview_flutter_android.WebViewClient.onReceivedHttpError", channel, null).send(listOf(instance, webView, request, response), F_2(25, callback))
                }
            }
        }
    }

    constructor(plugin: k4.c_2, options: f_2, name: String, completion: j_2) : this(plugin, name, options, completion, 3)

}
