// Stand-in for the event sinks and streams that DispatchTask sends events on.
package events

fun interface EventSink {
    fun send(event: Any?)
}

class EventForwarder(val sink: EventSink)

// Sends a named event as one map holding "event" and the given values.
class EventStream(private val sink: EventSink) {
    fun emit(event: String, values: Map<String, Any?>) = sink.send(mapOf("event" to event) + values)
}
