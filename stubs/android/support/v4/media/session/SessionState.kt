// Stand-in for the media session's process-wide state, got through getInstance().
package android.support.v4.media.session

class SessionState private constructor() {
    companion object {
        private val shared by lazy { SessionState() }

        @JvmStatic
        fun getInstance(): SessionState = shared
    }
}
