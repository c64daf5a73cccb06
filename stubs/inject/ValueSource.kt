// Stand-in for the injection library's provider of a value.
package inject

fun interface ValueSource {
    fun get(): Any?
}
