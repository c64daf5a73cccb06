// Stand-in for the media player's utility types that DispatchTask reads: signal, state holder,
// looper handler, network type observer with its receiver and display callback, and logging.
package mediautil

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.ConditionVariable
import android.os.Handler
import android.telephony.TelephonyCallback
import android.telephony.TelephonyDisplayInfo
import android.util.Log
import app.bazaar.DispatchTask
import java.util.concurrent.Executor

class ReadySignal {
    private val condition = ConditionVariable()

    fun open() = condition.open()

    fun block(timeoutMs: Long) = condition.block(timeoutMs)
}

class LooperHandler(val androidHandler: Handler) {
    fun post(task: Runnable) = androidHandler.post(task)
}

class StateHolder(val handler: LooperHandler, var state: Any?) {
    val listeners = ArrayList<(Any?) -> Unit>()
}

// Hands the new state to the holder's listeners.
class StateDispatch(val holder: StateHolder, val state: Any?, val kind: Int) : Runnable {
    override fun run() {
        for (listener in holder.listeners) listener(state)
    }
}

class NetworkTypeObserver(val executor: Executor) {
    @Volatile
    var networkType = 0
        private set

    fun updateType(type: Int) {
        networkType = type
    }
}

// Kind 0: a connectivity broadcast updates its owner's network type through DispatchTask 8.
class NetworkReceiver(val kind: Int, val owner: Any) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) = DispatchTask(8, this, context).run()
}

// An LTE-advanced-pro or NR display override is reported as 5G non-standalone (10), otherwise 4G (5).
class DisplayInfoCallback(val observer: NetworkTypeObserver) : TelephonyCallback(), TelephonyCallback.DisplayInfoListener {
    override fun onDisplayInfoChanged(info: TelephonyDisplayInfo) {
        val nsa = info.overrideNetworkType in intArrayOf(
            TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_LTE_ADVANCED_PRO,
            TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NR_NSA,
            TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NR_ADVANCED,
        )
        observer.updateType(if (nsa) 10 else 5)
    }
}

object LogUtil {
    fun error(tag: String, message: String, throwable: Throwable) = Log.e(tag, message, throwable)
}
