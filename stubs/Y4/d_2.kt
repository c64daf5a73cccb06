// Stand-in for the Firebase core plugin's runnable that answers an app's initialize response (kind 5).
package Y4

import B2.j_2
import k4.c_2
import k4.f_2
import k4.g_2

class d_2(val plugin: c_2, val app: X2.g_2, val completion: j_2, val kind: Int) : Runnable {
    override fun run() {
        try {
            val o = app.options
            completion.b(g_2(app.name, f_2(o.apiKey, o.applicationId, o.gcmSenderId, o.projectId,
                c_2.o[app.name], o.databaseUrl, o.storageBucket, null, o.gaTrackingId)))
        } catch (e: Exception) {
            completion.a(e)
        }
    }
}
