/*
 * Connects a Flutter method channel to in-app billing and the store's auto-update check.
 * configureFlutterEngine builds the PaymentSession and installs one handler that routes each call
 * by name. purchase, consume and getPurchasedProducts answer BILLING_ERROR while session.payment
 * is null. A purchase parks its reply in session.pendingCallback, and the store's answer arrives
 * later through onActivityResult, which hands it to a PurchaseHandler over the same session;
 * onDestroy ends the connection.
 */
package com.hooshi.app

import android.content.Intent
import android.os.Handler
import app.bazaar.PurchaseCallbacks
import app.bazaar.UpdateResultHandler
import app.billing.PaymentSession
import app.billing.PurchaseHandler
import app.core.MediaServiceHub
import channel.MethodChannel
import com.farsitel.bazaar.updater.AutoUpdateCallback
import com.farsitel.bazaar.updater.BazaarAutoUpdater
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import ir.bridavio.poolakey.PurchaseRequest
import java.lang.reflect.Proxy
import kotlin.jvm.internal.Ref

class MainActivity : FlutterActivity() {
    /**
     * Assigned in configureFlutterEngine and read by onActivityResult and onDestroy; reading it
     * before assignment throws UninitializedPropertyAccessException.
     */
    lateinit var session: PaymentSession

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        session = PaymentSession(this)
        MediaServiceHub(flutterEngine.binaryMessenger)
        MethodChannel(flutterEngine.binaryMessenger, "com.hooshi.app/bazaar").setMethodCallHandler { call, result ->
            val payment = session.payment
            // A call without an argument gets an empty string, so connect with no argument passes
            // "" on as the key.
            val arg = call.arguments<String>() ?: ""
            // Branch order matters: connect and checkAutoUpdate run without billing, and unknown
            // methods answer NOT_IMPLEMENTED before the connection check, so only the three
            // billing methods can answer BILLING_ERROR.
            when {
                call.method == "connect" -> {
                    session.connecting = true
                    session.connectPayment(arg) { ok -> result.success(ok) }
                }
                call.method == "checkAutoUpdate" -> {
                    val handler = UpdateResultHandler(Ref.BooleanRef(), Handler(mainLooper), this, result)
                    val callback = Proxy.newProxyInstance(classLoader, arrayOf(AutoUpdateCallback::class.java), handler)
                    BazaarAutoUpdater.getLastAutoUpdateState(this, callback as AutoUpdateCallback)
                }
                call.method !in listOf("purchase", "consume", "getPurchasedProducts") ->
                    result.error("NOT_IMPLEMENTED", call.method, null)
                payment == null -> result.error("BILLING_ERROR", "Not connected", null)
                call.method == "purchase" -> {
                    // Stored before the flow starts so a cancel can answer it with
                    // PURCHASE_CANCELED; a new purchase overwrites any reply still waiting.
                    session.pendingCallback = result
                    payment.purchaseProduct(this, PurchaseRequest(arg), PurchaseHandler(4, session))
                }
                call.method == "consume" -> payment.consumeProduct(arg, PurchaseCallbacks(result, 4))
                else -> payment.getPurchasedProducts(PurchaseCallbacks(result, 5))
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every activity result is forwarded; with no payment the safe call drops it.
        session.payment?.onActivityResult(requestCode, resultCode, data, PurchaseHandler(1, session))
    }

    override fun onDestroy() {
        session.connection?.disconnect()
        super.onDestroy()
    }
}
