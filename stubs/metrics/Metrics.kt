// Stand-in for the media player's metrics collector and analytics that DispatchTask reports to.
package metrics

import android.media.metrics.NetworkEvent
import android.media.metrics.PlaybackErrorEvent
import android.media.metrics.PlaybackMetrics
import android.media.metrics.PlaybackStateEvent
import android.media.metrics.TrackChangeEvent
import android.os.SystemClock
import source.PeriodId

// The playback session that media metrics events are reported to.
interface MetricsSession {
    fun reportTrackChangeEvent(event: TrackChangeEvent)
    fun reportNetworkEvent(event: NetworkEvent)
    fun reportPlaybackErrorEvent(event: PlaybackErrorEvent)
    fun reportPlaybackMetrics(metrics: PlaybackMetrics)
    fun reportPlaybackStateEvent(event: PlaybackStateEvent)
}

class MetricsCollector(val session: MetricsSession)

class AnalyticsEvent(val kind: Int)

class EventTime(val realtimeMs: Long, val periodId: PeriodId?)

class PeriodQueue {
    var currentId: PeriodId? = null
}

// Stamps events and sends them to its listeners.
class Analytics {
    val periodQueue = PeriodQueue()
    val listeners = ArrayList<(EventTime, Int, AnalyticsEvent) -> Unit>()

    fun eventTimeFor(periodId: PeriodId?) = EventTime(SystemClock.elapsedRealtime(), periodId)

    fun sendEvent(time: EventTime, id: Int, event: AnalyticsEvent) {
        for (listener in listeners) listener(time, id, event)
    }
}
