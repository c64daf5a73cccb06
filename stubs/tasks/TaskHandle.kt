// Stand-in for the running task that DispatchTask kind 20 completes or fails.
package tasks

import executors.CompletableTask

class TaskHandle(val future: CompletableTask) {
    fun fail(e: Throwable) = future.setException(e)
}
