// Stand-in for the executor wrapper that MediaServiceHub type 10 supplies.
package B2

import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService

class ExecutorWrapper(val executor: ExecutorService) : Executor {
    override fun execute(command: Runnable) = executor.execute(command)
}
