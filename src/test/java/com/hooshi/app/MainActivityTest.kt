/*
 * Drives MainActivity through its billing channel as the Dart side would, encoding calls with the
 * JSON method codec and reading replies as JSON text. Whether the store is installed is set in
 * Robolectric's package manager, and purchase outcomes are fed back as activity results for the
 * intent the activity started. Replies posted to the main looper appear only after it idles, which
 * the function returned by call does before reading.
 */
package com.hooshi.app

import android.app.Activity.*
import android.content.ComponentName
import android.content.Intent
import android.os.Handler
import android.os.Looper.getMainLooper
import app.bazaar.UpdateResultHandler
import app.billing.PurchaseHandler
import channel.JsonMethodCodec
import channel.MethodCall
import channel.MethodResult
import com.farsitel.bazaar.updater.*
import ir.bridavio.poolakey.*
import org.json.JSONArray
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.security.KeyPairGenerator
import java.security.Signature
import java.util.Base64
import kotlin.jvm.internal.Ref

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * setup() runs the lifecycle through resume, so configureFlutterEngine has installed the
     * handler.
     */
    private val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    private val a = controller.get()

    // Plays the Dart side; the returned function reads the reply.
    private fun call(method: String, arg: Any? = null): () -> String? {
        var reply: String? = null
        val message = JsonMethodCodec.encodeMethodCall(MethodCall(method, arg))
        a.flutterEngine!!.binaryMessenger.send("com.hooshi.app/bazaar", message) { reply = JsonMethodCodec.decode(it!!) }
        return { shadowOf(getMainLooper()).idle(); reply }
    }

    /**
     * Success replies are one-element arrays and errors start with their code, so index 0 gives
     * the value or the code.
     */
    private fun first(reply: String?) = JSONArray(reply).get(0)

    private fun first(method: String, arg: Any? = null) = first(call(method, arg)())

    /**
     * Makes the store's purchase activity resolvable; without it connect replies false.
     */
    private fun installStore() =
        shadowOf(a.packageManager).addActivityIfNotPresent(ComponentName(STORE_PACKAGE, PURCHASE_ACTIVITY))

    @Test
    fun connect() {
        installStore()
        val reply = call("connect", "")()
        println("Dart side receives: $reply")
        assertEquals("[true]", reply)
        assertFalse(a.session.connecting)
        a.session.connecting = true
        controller.destroy()
        // Destroying the activity disconnects, which clears connecting.
        assertFalse(a.session.connecting)
    }

    @Test
    fun withoutConnectOrStore() {
        assertEquals("BILLING_ERROR", first("purchase", "gem"))
        assertEquals(false, first("connect", ""))
        assertFalse(a.session.connecting)
        assertEquals("BILLING_ERROR", first("purchase", "gem"))
        assertEquals("CONSUME_FAILED", first("consume", "t1"))
        // After a failed connect the query still answers an empty list.
        assertEquals("[[]]", call("getPurchasedProducts")())
    }

    @Test
    fun purchaseQueryConsume() {
        installStore()
        // A fresh RSA pair: the public key, Base64 X.509, is the connect argument, and sign()
        // makes SHA1withRSA signatures over purchase data.
        val keys = KeyPairGenerator.getInstance("RSA").genKeyPair()
        val b64 = Base64.getEncoder()
        fun sign(s: String) = Signature.getInstance("SHA1withRSA").run { initSign(keys.private); update(s.toByteArray()); b64.encodeToString(sign()) }
        assertEquals(true, first("connect", b64.encodeToString(keys.public.encoded)))
        val data = """{"purchaseToken":"t1","orderId":"o1","productId":"gem"}"""
        fun buy(code: Int, signature: String): String? {
            val reply = call("purchase", "gem")
            val answer = Intent().putExtra("INAPP_PURCHASE_DATA", data).putExtra("INAPP_DATA_SIGNATURE", signature)
            // Answers the purchase activity the app started with the given code and the purchase
            // extras.
            shadowOf(a).run { receiveResult(nextStartedActivityForResult.intent, code, answer) }
            return reply()
        }
        // The reply renames purchaseToken, orderId and productId to purchase_token, order_id and
        // sku.
        val map = """{"purchase_token":"t1","order_id":"o1","sku":"gem"}"""
        assertEquals("[$map]", buy(RESULT_OK, sign(data)))
        assertEquals("[[$map]]", call("getPurchasedProducts")())
        assertEquals(true, first("consume", "t1"))
        // Once consumed, the token cannot be consumed again.
        assertEquals("CONSUME_FAILED", first("consume", "t1"))
        // A signature over other text fails verification and is answered as BILLING_ERROR.
        assertEquals("BILLING_ERROR", first(buy(RESULT_OK, sign("other"))))
        // A canceled result is answered from the pending reply as PURCHASE_CANCELED.
        assertEquals("PURCHASE_CANCELED", first(buy(RESULT_CANCELED, "")))
        assertEquals("[[]]", call("getPurchasedProducts")())
    }

    @Test
    fun checkAutoUpdate() {
        // The first check finds auto-update disabled and enables it; the second sees it enabled
        // and does nothing.
        assertEquals("""[{"state":"DISABLED","action":"enabled"}]""", call("checkAutoUpdate")())
        assertEquals("""[{"state":"ENABLED","action":"none"}]""", call("checkAutoUpdate")())
        val replies = ArrayList<Any?>()
        val handler = UpdateResultHandler(Ref.BooleanRef(), Handler(getMainLooper()), a, object : MethodResult {
            override fun success(result: Any?) { replies.add(result) }
            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {}
        })
        val onResult = AutoUpdateCallback::class.java.methods[0]
        // Calls the handler as the proxy would, with one result each time.
        handler.invoke(null, onResult, arrayOf(AutoUpdateResult(UpdateState.ENABLED)))
        handler.invoke(null, onResult, arrayOf(AutoUpdateResult(UpdateState.DISABLED)))
        shadowOf(getMainLooper()).idle()
        // Only the first result is answered; the later DISABLED one adds nothing.
        assertEquals(listOf(mapOf("state" to "ENABLED", "action" to "none")), replies)
    }

    @Test
    fun purchaseHandlerKind5() {
        var handed: Any? = null
        PurchaseHandler(5, { v: Any? -> handed = v }).invoke(Result.success("ok"))
        // Kind 5 passes the result to the lambda wrapped in a ResultReply.
        assertEquals(Result.success("ok"), (handed as io.flutter.plugins.webviewflutter.ResultReply).result)
    }
}
