// Stand-in for the media player's queue types that DispatchTask reads.
package queue

import common.ValueHolder

class ItemRequest(val beforeStart: Runnable, val owner: ValueHolder?, private val key: Any?) {
    fun key() = key
}

class QueueItem(val onReady: Runnable) {
    var request: ItemRequest? = null
}

class ItemSource(private val persistent: Boolean) {
    fun isPersistent() = persistent
}

// Items go from pending to active; process hands an item to the queue's processor.
class ItemQueue(private val processor: (QueueItem) -> Unit) {
    val pending = HashSet<QueueItem>()
    val active = HashSet<QueueItem>()
    val byKey = HashMap<Any?, Any?>()

    fun process(item: QueueItem) = processor(item)
}
