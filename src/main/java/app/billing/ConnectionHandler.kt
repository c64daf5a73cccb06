/*
 * Bridges a billing connection to a boolean callback. One instance casts its input to the
 * connection callback and attaches success, failure and disconnect listeners; the failure listener
 * is another instance of this class.
 */
package app.billing

import ir.bridavio.poolakey.callback.ConnectionCallback

// Index 0 registers the connection callbacks; any other index handles a failed connection.
class ConnectionHandler(
    val owner: PaymentSession,
    val callback: (Boolean) -> Unit,
    val caseIndex: Int,
) : (Any?) -> Unit {
    override fun invoke(value: Any?): Unit = when (caseIndex) {
        0 -> {
            val connectionCallback = value as ConnectionCallback
            connectionCallback.connectionSucceed(ConnectionSucceededHandler(owner, callback))
            connectionCallback.connectionFailed(ConnectionHandler(owner, callback, 1))
            connectionCallback.disconnected(SessionEventHandler(0, owner))
        }

        else -> {
            val throwable = value as Throwable
            // Resets the session's connecting flag, then reports false; the throwable is not
            // passed on.
            owner.connecting = false
            callback.invoke(false)
        }
    }
}
