// Stand-in for the media player's shared component: a held lock, and delivery to listeners.
package shared

class ComponentHub(var lock: Any?) {
    companion object {
        fun <T> deliver(listeners: Iterable<(T) -> Unit>, value: T) {
            for (listener in listeners) listener(value)
        }
    }
}
