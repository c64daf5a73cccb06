package app.billing

import channel.MethodResult

class ConnectionSucceededHandler(val owner: PaymentSession, val callback: (Boolean) -> Unit) : () -> Unit {
    override fun invoke() {
        owner.connecting = false
        callback.invoke(true)
    }
}

// Kind 0: the connection was lost; kind 1: the user canceled the purchase.
class SessionEventHandler(val kind: Int, val owner: PaymentSession) : () -> Unit {
    override fun invoke() {
        val pendingCallback = owner.pendingCallback
        if (kind == 0) {
            owner.connecting = false
        } else if (pendingCallback != null) {
            owner.pendingCallback = null
            pendingCallback.error("PURCHASE_CANCELED", "Purchase canceled", null)
        }
    }
}

// The store's answer comes later, through onActivityResult.
class PurchaseFlowBeganHandler(val kind: Int) : () -> Unit {
    override fun invoke() = Unit
}

// Kind 2: the purchase was consumed.
class BillingCallback(val kind: Int, val channel: MethodResult) : () -> Unit {
    override fun invoke() {
        if (kind == 2) channel.success(true)
    }
}
