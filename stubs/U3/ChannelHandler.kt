// Stand-in for the Flutter engine's channel handler; kind 17 serves flutter/deferredcomponent.
package U3

import f4.MessageHandler
import k.RequestContext
import k.StateListener

class ChannelHandler(val kind: Int, val target: Any?) : MessageHandler<String> {
    // Kind 17 answers each message with what the target decides about it.
    override fun onMessage(message: String?, reply: (String?) -> Unit) = when (kind) {
        17 -> reply((target as StateListener).onRequest(RequestContext(message)).toString())
        else -> reply(null)
    }
}
