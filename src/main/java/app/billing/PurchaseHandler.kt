/*
 * Routes purchase-flow events, chosen by index, to the session's pending MethodResult. Index 4
 * registers a began handler and a failure handler (index 0) on the intent callback. Index 1
 * registers a success handler (index 2), a cancel handler and a failure handler (index 3) on the
 * purchase callback. Each terminal index reads pendingCallback, sets it to null, then completes
 * it, so a later event finds null and does nothing.
 */
package app.billing

import ir.bridavio.poolakey.callback.PurchaseCallback
import ir.bridavio.poolakey.callback.PurchaseIntentCallback
import ir.bridavio.poolakey.entity.PurchaseInfo

import io.flutter.plugins.webviewflutter.ResultReply

// Each index handles one step of the purchase flow and completes the session's pending result once.
class PurchaseHandler(
    val caseIndex: Int,
    val target: Any?,
) : (Any?) -> Unit {
    override fun invoke(value: Any?): Unit {
        when (caseIndex) {
            0 -> {
                val throwable = value as Throwable
                val session = target as PaymentSession
                val pendingCallback = session.pendingCallback
                if (pendingCallback != null) {
                    // The field is nulled before error is called, so the result is completed at
                    // most once even if another event follows.
                    session.pendingCallback = null
                    pendingCallback.error(
                        "BILLING_ERROR",
                        throwable.message ?: "Failed to start purchase flow",
                        null,
                    )
                }
                return Unit
            }

            1 -> {
                val callback = value as PurchaseCallback
                val session = target as PaymentSession
                callback.purchaseSucceed(PurchaseHandler(2, session))
                callback.purchaseCanceled(SessionEventHandler(1, session))
                callback.purchaseFailed(PurchaseHandler(3, session))
                return Unit
            }

            2 -> {
                val purchaseInfo = value as PurchaseInfo
                val session = target as PaymentSession
                val pendingCallback = session.pendingCallback
                if (pendingCallback != null) {
                    session.pendingCallback = null
                    // On success the caller gets a map, and productId is sent under the key sku.
                    pendingCallback.success(
                        mapOf(
                            "purchase_token" to purchaseInfo.purchaseToken,
                            "order_id" to purchaseInfo.orderId,
                            "sku" to purchaseInfo.productId,
                        )
                    )
                }
                return Unit
            }

            3 -> {
                val throwable = value as Throwable
                val session = target as PaymentSession
                val pendingCallback = session.pendingCallback
                if (pendingCallback != null) {
                    session.pendingCallback = null
                    pendingCallback.error(
                        "BILLING_ERROR",
                        throwable.message ?: "Purchase failed",
                        null,
                    )
                }
                return Unit
            }

            4 -> {
                val callback = value as PurchaseIntentCallback
                callback.purchaseFlowBegan(PurchaseFlowBeganHandler(0))
                // A failure to begin the flow goes to index 0, which reports BILLING_ERROR with a
                // fallback message when the throwable has none.
                callback.failedToBeginFlow(PurchaseHandler(0, target as PaymentSession))
                return Unit
            }

            else -> {
                // Any other index treats target as a function and passes it the Result wrapped in
                // a ResultReply.
                val result = value as Result<Any?>
                val wrapped = ResultReply(result)
                (target as (Any?) -> Any?).invoke(wrapped)
            }
        }
    }
}
