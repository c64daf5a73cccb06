/*
 * Acts as one function object whose behaviour is picked by kind. Kinds 0 to 3 turn a consume or
 * query outcome into a channel reply, and kind 1 sends a throwable as a CONSUME_FAILED error. Kind
 * 4 and any other kind receive a callback builder instead, and wire its success and failure hooks
 * to new objects bound to this same channel.
 */
package app.bazaar

import app.billing.BillingCallback
import channel.MethodResult
import ir.bridavio.poolakey.callback.ConsumeCallback
import ir.bridavio.poolakey.callback.PurchaseQueryCallback
import ir.bridavio.poolakey.entity.PurchaseInfo

// ─── Consume and Query callbacks ─────────────────────────────────────────

class PurchaseCallbacks(val channel: MethodResult, val kind: Int) : (Any?) -> Unit {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?): Unit = when (kind) {
        0 -> channel.success(p1 as Boolean)
        1 -> channel.error(
            "CONSUME_FAILED",
            (p1 as Throwable).message ?: "Failed to consume purchase",
            null,
        )
        // Each PurchaseInfo becomes a map whose sku entry comes from productId; kind 3 answers a
        // failed query with an empty list, not an error.
        2 -> channel.success(
            (p1 as List<PurchaseInfo>).map { p ->
                mapOf(
                    "purchase_token" to p.purchaseToken,
                    "order_id" to p.orderId,
                    "sku" to p.productId,
                )
            },
        )
        3 -> channel.success(emptyList<Map<String, Any>>())
        4 -> { (p1 as ConsumeCallback).consumeSucceed(BillingCallback(2, channel)); p1.consumeFailed(PurchaseCallbacks(channel, 1)) }
        else -> { (p1 as PurchaseQueryCallback).querySucceed(PurchaseCallbacks(channel, 2)); p1.queryFailed(PurchaseCallbacks(channel, 3)) }
    }
}
