// Stand-in for the WebView plugin's reply error (code, message, details); `create` builds one.
package io.flutter.plugins.webviewflutter

class ReplyError(val code: String, message: String?, val details: Any?) : RuntimeException(message) {
    companion object {
        @JvmStatic
        fun create(code: String, message: String?, details: Any?) = ReplyError(code, message, details)
    }
}
