// Stand-in for the settable future base whose value DispatchTask sets once.
package futures

import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutionException

open class SettableFutureBase {
    @Volatile
    private var value: Any? = null
    private val done = CountDownLatch(1)

    fun isDone() = value != null

    // Waits for completion; NULL_VALUE reads as null and a failure is thrown wrapped.
    fun get(): Any? {
        done.await()
        val v = value
        if (v is Failure) throw ExecutionException(v.cause)
        return if (v === NULL_VALUE) null else v
    }

    fun setException(e: Throwable) {
        if (casHelper.compareAndSetValue(this, null, Failure(e))) complete(this)
    }

    class Failure(val cause: Throwable)

    object CasHelper {
        fun compareAndSetValue(future: SettableFutureBase, expect: Any?, update: Any?): Boolean = synchronized(future) {
            if (future.value !== expect) return false
            future.value = update
            true
        }
    }

    companion object {
        val NULL_VALUE = Any()
        val casHelper = CasHelper

        fun complete(future: SettableFutureBase) = future.done.countDown()
    }
}
