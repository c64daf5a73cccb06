// Stand-in for the preconditions helper that Firebase start-up checks its options with.
package l2

object o {
    @JvmStatic
    fun c(value: String?, message: Any): String {
        require(!value.isNullOrEmpty()) { message.toString() }
        return value
    }
}
