/*
 * Holds the state of one billing session and opens its connection. connectPayment builds a
 * configuration from the key, creates a Payment for the activity and stores it. It then connects
 * through a ConnectionHandler, which later reports success or failure through the callback.
 */
package app.billing

import com.hooshi.app.MainActivity

import channel.MethodResult

import ir.bridavio.poolakey.Connection
import ir.bridavio.poolakey.Payment
import ir.bridavio.poolakey.config.PaymentConfiguration
import ir.bridavio.poolakey.config.SecurityCheck

class PaymentSession(val activity: MainActivity) {
    var payment: Payment? = null
    var connection: Connection? = null
    var connecting = false
    var pendingCallback: MethodResult? = null

    fun connectPayment(rsaKey: String, callback: (Boolean) -> Unit) {
        // An empty key turns the local signature check off.
        val configuration = when {
            rsaKey.isNotEmpty() -> PaymentConfiguration(
                SecurityCheck.Enable(rsaKey),
            )

            else -> PaymentConfiguration(
                SecurityCheck.Disable,
            )
        }

        val createdPayment = Payment(
            activity,
            configuration,
        )
        payment = createdPayment
        // Index 0 makes the handler register the connection listeners instead of treating the
        // value as a failure.
        connection = createdPayment.connect(ConnectionHandler(this, callback, 0))
    }
}
