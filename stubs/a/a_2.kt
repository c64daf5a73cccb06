// Stand-in for the tasks helper: `d(task)` awaits a task and returns its value or throws.
package a

import java.util.concurrent.Future

object a_2 {
    @JvmStatic
    fun d(task: Future<*>): Any? = task.get()
}
