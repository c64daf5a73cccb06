// Stand-in for the stream handler whose `sinkHolder.sink` is the event sink CallbackTask kind 2 errors into.
package stream

import io.flutter.plugin.common.EventSink

class SinkHolder(@JvmField var sink: EventSink? = null)

class StreamHandler(@JvmField val sinkHolder: SinkHolder)
