// Stand-in for the media player's audio output types that DispatchTask reads.
package audioout

import android.media.AudioDeviceInfo
import metrics.Analytics
import player.AudioConfig
import routing.AudioRouter

class AudioOwner(val analytics: Analytics) {
    val listeners = ArrayList<(AudioConfig) -> Unit>()
}

class AudioOutput(val owner: AudioOwner)

class AudioCallbacks(val config: AudioOutput)

// Kind 0 hands the routed device to the router.
class RoutingUpdate(val kind: Int, val router: AudioRouter, val device: AudioDeviceInfo) : Runnable {
    override fun run() {
        router.routedDevice = device
    }
}
