// Stand-in for the task completion source: `a` is its task, completed by `b(value)` or `a(exception)`.
package B2

import java.util.concurrent.CompletableFuture

class j_2 {
    val a = CompletableFuture<Any?>()

    fun a(exception: Exception) {
        a.completeExceptionally(exception)
    }

    fun b(value: Any?) {
        a.complete(value)
    }
}
