// Stand-in for the Firebase core plugin, its options message and its initialize response.
package io.flutter.plugins.firebase.core

import android.content.Context

class FlutterFirebaseCorePlugin(val applicationContext: Context) {
    companion object {
        // Custom auth domains by app name.
        @JvmField
        val customAuthDomain = java.util.concurrent.ConcurrentHashMap<String, String>()
    }
}

data class PigeonFirebaseOptions(
    val apiKey: String?, val appId: String?, val messagingSenderId: String? = null, val projectId: String? = null,
    val authDomain: String? = null, val databaseURL: String? = null, val storageBucket: String? = null,
    val measurementId: String? = null, val trackingId: String? = null,
)

data class PigeonInitializeResponse(val name: String, val options: PigeonFirebaseOptions)
