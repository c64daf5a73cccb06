// Stand-in for the stream handler whose `b.o` is the event sink CallbackTask kind 2 errors into.
package Z4

import f4.h_2

class SinkHolder(@JvmField var o: h_2? = null)

class l_2(@JvmField val b: SinkHolder)
