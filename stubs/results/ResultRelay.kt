// Stand-in for the relay that DispatchTask kind 4 hands results through.
package results

fun interface ResultReceiver {
    fun deliver(results: List<*>)
}

class ResultRelay(val receiver: ResultReceiver)
