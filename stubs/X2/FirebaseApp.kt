// Stand-in for Firebase's app and its options: initializeApp keeps a registry of named apps.
package X2

import android.content.Context

class h_2(
    val applicationId: String?, val apiKey: String?, val databaseUrl: String?, val gaTrackingId: String?,
    val gcmSenderId: String?, val storageBucket: String?, val projectId: String?,
)

class g_2 private constructor(val name: String, val options: h_2, val context: Context) {
    companion object {
        private val apps = HashMap<String, g_2>()

        @JvmStatic
        fun h(options: h_2, context: Context, name: String): g_2 = synchronized(apps) {
            val key = name.trim()
            check(key !in apps) { "FirebaseApp name $key already exists!" }
            g_2(key, options, context).also { apps[key] = it }
        }
    }
}
