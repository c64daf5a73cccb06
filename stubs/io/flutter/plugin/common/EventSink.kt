// Stand-in for the Flutter event channel's sink; `error(code, message, details)` sends an error.
package io.flutter.plugin.common

interface EventSink {
    fun error(code: String, message: String?, details: Any?)
}
