// Stand-in for the WebView plugin's reply callback; it keeps the last Result handed to it.
package io.flutter.plugins.webviewflutter

class ReplyCallback(val kind: Int) : (Result<Unit>) -> Unit {
    var result: Result<Unit>? = null

    override fun invoke(result: Result<Unit>) {
        this.result = result
    }
}
