// Stand-in for the media player's shared audio services object that DispatchTask fills.
package audiosystem

import android.media.AudioManager

object AudioServices {
    @Volatile
    var audioManager: AudioManager? = null
}
