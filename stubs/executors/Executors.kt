// Stand-in for the executor types that DispatchTask reads: a thread's settings and a task's future.
package executors

import android.os.StrictMode
import futures.SettableFutureBase

class ThreadConfig(val priority: Int, val threadPolicy: StrictMode.ThreadPolicy?)

class CompletableTask : SettableFutureBase()
