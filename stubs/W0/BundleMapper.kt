// Stand-in for the media player's mapper of a cue to its Bundle (kind 0).
package W0

import android.os.Bundle

class BundleMapper(val kind: Int) {
    // A cue's text goes under key "0"; a null cue maps to null.
    fun apply(cue: Any?): Any? = (cue as CharSequence?)?.let { Bundle().apply { putCharSequence("0", it) } }
}
