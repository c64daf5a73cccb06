// Stand-in for the WebView plugin's reply error (code, message, details); `k` builds one.
package e4

class r_2(val code: String, message: String?, val details: Any?) : RuntimeException(message) {
    companion object {
        @JvmStatic
        fun k(code: String, message: String?, details: Any?) = r_2(code, message, details)
    }
}
