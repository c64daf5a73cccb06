// Stand-in for the media player's precondition checks.
package preconditions

object Checks {
    fun ensure(condition: Boolean) = check(condition)
}
