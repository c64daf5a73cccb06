// Stand-in for the audio router that DispatchTask posts routed devices to.
package routing

import android.media.AudioDeviceInfo
import android.os.Handler

class AudioRouter(val handler: Handler) {
    var routedDevice: AudioDeviceInfo? = null
}
