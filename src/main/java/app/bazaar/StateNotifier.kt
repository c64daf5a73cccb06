package app.bazaar

import channel.MethodResult

// Replies with the auto-update state and whether enabling auto-update worked.
class StateNotifier(val callback: MethodResult, val state: String, val enabled: Boolean) : Runnable {
    override fun run() = callback.success(mapOf("state" to state, "action" to if (enabled) "enabled" else "failed"))
}
