// Stand-in for the logger that the native library lookup reports each probed path to.
package s3

fun interface QueryBuilder {
    fun log(format: String, vararg args: Any?)
}
