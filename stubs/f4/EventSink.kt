// Stand-in for the Flutter event channel's sink; `b(code, message, details)` sends an error.
package f4

interface h_2 {
    fun b(code: String, message: String?, details: Any?)
}
