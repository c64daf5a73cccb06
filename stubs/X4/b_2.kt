// Stand-in for the holder of the Uri that CallbackTask kind 1 reads.
package X4

import android.net.Uri

object b_2 {
    @JvmField
    val q: Uri = Uri.EMPTY
}
