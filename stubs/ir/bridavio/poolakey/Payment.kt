// Stand-in for the Bazaar billing client (Payment, Connection, PurchaseRequest): asks the store app
// on the device; answers unpaid unless the store hands back signed purchase data.
package ir.bridavio.poolakey

import android.app.Activity
import android.content.Context
import android.content.Intent
import ir.bridavio.poolakey.callback.*
import ir.bridavio.poolakey.config.*
import ir.bridavio.poolakey.entity.PurchaseInfo
import org.json.JSONObject
import java.security.KeyFactory
import java.security.Signature
import java.security.spec.X509EncodedKeySpec
import java.util.Base64

const val STORE_PACKAGE = "com.farsitel.bazaar"
const val PURCHASE_ACTIVITY = "$STORE_PACKAGE.PurchaseActivity"
private const val REQUEST_CODE = 1001

class PurchaseRequest(val productId: String)

class Connection(private val callback: ConnectionCallback) {
    fun disconnect() = callback.disconnected.invoke()
}

class Payment(private val context: Context, private val configuration: PaymentConfiguration) {
    private val purchases = ArrayList<PurchaseInfo>()

    private fun missing() = runCatching { context.packageManager.getPackageInfo(STORE_PACKAGE, 0) }.exceptionOrNull()

    fun connect(callback: (ConnectionCallback) -> Unit): Connection {
        val c = ConnectionCallback().apply(callback)
        // Success is reported at once if the store package is installed; the real billing client
        // reports it only after binding to the store's billing service.
        missing()?.let(c.connectionFailed) ?: c.connectionSucceed.invoke()
        return Connection(c)
    }

    fun purchaseProduct(activity: Activity, request: PurchaseRequest, callback: (PurchaseIntentCallback) -> Unit) {
        val c = PurchaseIntentCallback().apply(callback)
        val intent = Intent().setClassName(STORE_PACKAGE, PURCHASE_ACTIVITY).putExtra("sku", request.productId)
        if (activity.packageManager.resolveActivity(intent, 0) == null) {
            return c.failedToBeginFlow.invoke(IllegalStateException("No purchase screen"))
        }
        activity.startActivityForResult(intent, REQUEST_CODE)
        c.purchaseFlowBegan.invoke()
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?, callback: (PurchaseCallback) -> Unit) {
        if (requestCode != REQUEST_CODE) return
        val c = PurchaseCallback().apply(callback)
        if (resultCode == Activity.RESULT_CANCELED) return c.purchaseCanceled.invoke()
        val info = try {
            check(resultCode == Activity.RESULT_OK)
            val json = data!!.getStringExtra("INAPP_PURCHASE_DATA")!!
            val signature = data.getStringExtra("INAPP_DATA_SIGNATURE")
            val check = configuration.localSecurityCheck
            if (check is SecurityCheck.Enable) Signature.getInstance("SHA1withRSA").run {
                val key = X509EncodedKeySpec(Base64.getDecoder().decode(check.rsaPublicKey))
                initVerify(KeyFactory.getInstance("RSA").generatePublic(key))
                update(json.toByteArray())
                if (!verify(Base64.getDecoder().decode(signature))) throw SecurityException("Bad signature")
            }
            val o = JSONObject(json)
            PurchaseInfo(o.getString("purchaseToken"), o.getString("orderId"), o.getString("productId"), json, signature)
        } catch (e: Exception) {
            return c.purchaseFailed.invoke(e)
        }
        purchases.add(info)
        c.purchaseSucceed.invoke(info)
    }

    fun getPurchasedProducts(callback: (PurchaseQueryCallback) -> Unit) {
        val c = PurchaseQueryCallback().apply(callback)
        // Only purchases made through this object and not yet consumed are listed; the real client
        // asks the store for the account's purchases.
        missing()?.let(c.queryFailed) ?: c.querySucceed.invoke(purchases.toList())
    }

    fun consumeProduct(purchaseToken: String, callback: (ConsumeCallback) -> Unit) {
        val c = ConsumeCallback().apply(callback)
        // Consuming only drops the local record; the real client sends the consume request to the
        // store.
        if (purchases.removeIf { it.purchaseToken == purchaseToken }) c.consumeSucceed.invoke()
        else c.consumeFailed.invoke(IllegalStateException("Not purchased"))
    }
}
