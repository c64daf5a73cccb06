// Stand-in for the WebView plugin's reply wrapper of a Kotlin Result.
package io.flutter.plugins.webviewflutter

class ResultReply(val result: Result<Any?>)
