package ir.bridavio.poolakey.entity

// One purchase, read from the signed data the store returned.
class PurchaseInfo(
    val purchaseToken: String,
    val orderId: String,
    val productId: String,
    val originalJson: String,
    val dataSignature: String?,
)
