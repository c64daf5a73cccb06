/*
 * Stores two replaceable handlers, no-ops by default, for a purchase flow starting or failing to
 * start; the public functions swap them.
 */
package ir.bridavio.poolakey.callback

public class PurchaseIntentCallback {
  internal var purchaseFlowBegan: () -> Unit = {}

  internal var failedToBeginFlow: (Throwable) -> Unit = {}

  public fun failedToBeginFlow(block: (Throwable) -> Unit) {
    this.failedToBeginFlow = block
  }

  public fun purchaseFlowBegan(block: () -> Unit) {
    this.purchaseFlowBegan = block
  }
}
