// Stand-in for the deferred-component host interfaces that MediaServiceHub overrides.
package k

class Event(val name: String)

class RequestContext(val message: String?)

interface StateListener {
    fun onStateChanged(event: Event, tolerate: Boolean)
    fun onRequest(request: RequestContext): Boolean
}
