// Stand-in for the media player's core types that DispatchTask reads.
package player

import source.PeriodId
import timeline.MediaTimeline
import timeline.Period

class AudioConfig

class EventCounters

class PlaybackFailure(message: String) : Exception(message)

fun interface StateFunction {
    fun apply(state: Any?): Any?
}

class PlayerState(val timeline: MediaTimeline, val periodId: PeriodId, val startPositionUs: Long, val currentPositionUs: Long)

class PlaybackUpdate(val state: PlayerState, val ackCount: Int, val hasDiscontinuity: Boolean, val discontinuityReason: Int)

class PlaylistTimeline(val childTimelines: Array<MediaTimeline>) :
    MediaTimeline(childTimelines.fold(mapOf()) { offsets, child -> offsets + child.periodOffsets })

class SourceHolder {
    var timeline: MediaTimeline? = null
}

fun interface MessageTarget {
    fun handle(type: Int, content: Any?)
}

class TargetMessage(val target: MessageTarget, val type: Int, val content: Any?) {
    var processed = false
    var delivered = false

    @Synchronized
    fun markProcessed(delivered: Boolean) {
        this.delivered = delivered
        processed = true
    }
}

class StateChange(
    val state: PlayerState, val changeReason: Int, val discontinuity: Boolean, val discontinuityReason: Int,
    val positionUs: Long, val windowIndex: Int, val repeat: Boolean,
)

class PlayerCore(var state: PlayerState, val sourceHolders: List<SourceHolder>) {
    var pendingAcks = 0
    var pendingReason = 0
    var hasPendingDiscontinuity = false
    var maskIndex = -1
    var maskPositionMs = 0L
    val period = Period()
    val listeners = ArrayList<(StateChange) -> Unit>()

    // The holder whose timeline holds the current period; the mask index while the timeline is empty.
    fun currentIndex() = if (state.timeline.isEmpty()) maskIndex
        else sourceHolders.indexOfFirst { it.timeline?.periodOffsets?.containsKey(state.periodId.uid) == true }

    // Stores the state and tells the listeners.
    fun applyState(
        state: PlayerState, changeReason: Int, discontinuity: Boolean, discontinuityReason: Int,
        positionUs: Long, windowIndex: Int, repeat: Boolean,
    ) {
        this.state = state
        val change = StateChange(state, changeReason, discontinuity, discontinuityReason, positionUs, windowIndex, repeat)
        for (listener in listeners) listener(change)
    }
}
