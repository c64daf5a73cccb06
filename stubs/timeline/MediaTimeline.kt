// Stand-in for the media player's timeline and period: each period uid has its offset in the window.
package timeline

class Period {
    var offsetUs = 0L
}

open class MediaTimeline(val periodOffsets: Map<Any, Long>) {
    fun isEmpty() = periodOffsets.isEmpty()

    fun fillPeriod(uid: Any, period: Period): Period {
        period.offsetUs = periodOffsets.getValue(uid)
        return period
    }
}
