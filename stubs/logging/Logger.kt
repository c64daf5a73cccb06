// Stand-in for the logger that the native library lookup reports each probed path to.
package logging

fun interface Logger {
    fun log(format: String, vararg args: Any?)
}
