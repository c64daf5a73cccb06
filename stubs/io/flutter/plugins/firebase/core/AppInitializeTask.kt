// Stand-in for the Firebase core plugin's runnable that answers an app's initialize response (kind 5).
package io.flutter.plugins.firebase.core

import com.google.android.gms.tasks.TaskCompletionSource
import com.google.firebase.FirebaseApp

class AppInitializeTask(val plugin: FlutterFirebaseCorePlugin, val app: FirebaseApp, val completion: TaskCompletionSource, val kind: Int) : Runnable {
    override fun run() {
        try {
            val o = app.options
            completion.setResult(PigeonInitializeResponse(app.name, PigeonFirebaseOptions(o.apiKey, o.applicationId, o.gcmSenderId,
                o.projectId, FlutterFirebaseCorePlugin.customAuthDomain[app.name], o.databaseUrl, o.storageBucket, null, o.gaTrackingId)))
        } catch (e: Exception) {
            completion.setException(e)
        }
    }
}
