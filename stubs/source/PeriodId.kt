// Stand-in for the media source's period id.
package source

data class PeriodId(val uid: Any, val nested: Boolean = false) {
    fun isNested() = nested
}
