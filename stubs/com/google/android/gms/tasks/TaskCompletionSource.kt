// Stand-in for the task completion source: `task` is completed by `setResult(value)` or `setException(exception)`.
package com.google.android.gms.tasks

import java.util.concurrent.CompletableFuture

class TaskCompletionSource {
    val task = CompletableFuture<Any?>()

    fun setException(exception: Exception) {
        task.completeExceptionally(exception)
    }

    fun setResult(value: Any?) {
        task.complete(value)
    }
}
