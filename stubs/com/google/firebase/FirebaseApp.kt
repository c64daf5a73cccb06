// Stand-in for Firebase's app and its options: initializeApp keeps a registry of named apps.
package com.google.firebase

import android.content.Context

/**
 * Firebase options demand a non-empty application ID; here every field may be null.
 */
class FirebaseOptions(
    val applicationId: String?, val apiKey: String?, val databaseUrl: String?, val gaTrackingId: String?,
    val gcmSenderId: String?, val storageBucket: String?, val projectId: String?,
)

class FirebaseApp private constructor(val name: String, val options: FirebaseOptions, val context: Context) {
    companion object {
        private val apps = HashMap<String, FirebaseApp>()

        @JvmStatic
        fun initializeApp(options: FirebaseOptions, context: Context, name: String): FirebaseApp = synchronized(apps) {
            val key = name.trim()
            check(key !in apps) { "FirebaseApp name $key already exists!" }
            FirebaseApp(key, options, context).also { apps[key] = it }
        }
    }
}
