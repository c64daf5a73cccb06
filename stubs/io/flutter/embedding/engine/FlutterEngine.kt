// Stand-in for the Flutter engine: holds the messenger on which the Dart side and the app talk.
package io.flutter.embedding.engine

import W3.BinaryMessenger
import android.content.Context

class FlutterEngine(val context: Context) {
    val binaryMessenger = BinaryMessenger()
}
