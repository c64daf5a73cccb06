// Stand-in for the component runtime's deferred provider and provider set that DispatchTask fills.
package providers

import inject.ValueSource

class DeferredProvider : ValueSource {
    var handler: ((ValueSource) -> Unit)? = null

    @Volatile
    var delegate: ValueSource = EMPTY

    override fun get() = delegate.get()

    companion object {
        val EMPTY = ValueSource { null }
    }
}

// Sources wait in pending until values exists.
class ProviderSet(var values: MutableSet<Any?>? = null) {
    val pending = HashSet<ValueSource>()
}
