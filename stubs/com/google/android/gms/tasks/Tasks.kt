// Stand-in for the tasks helper: `await(task)` waits for a task and returns its value or throws.
package com.google.android.gms.tasks

import java.util.concurrent.Future

object Tasks {
    @JvmStatic
    fun await(task: Future<*>): Any? = task.get()
}
