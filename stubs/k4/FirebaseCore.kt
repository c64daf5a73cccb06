// Stand-in for the Firebase core plugin, its options message and its initialize response.
package k4

import android.content.Context

class c_2(val m: Context) {
    companion object {
        // Custom auth domains by app name.
        @JvmField
        val o = java.util.concurrent.ConcurrentHashMap<String, String>()
    }
}

// apiKey, appId, messagingSenderId, projectId, authDomain, databaseURL, storageBucket, measurementId, trackingId.
data class f_2(
    val a: String?, val b: String?, val c: String? = null, val d: String? = null, val e: String? = null,
    val f: String? = null, val g: String? = null, val h: String? = null, val i: String? = null,
)

data class g_2(val name: String, val options: f_2)
