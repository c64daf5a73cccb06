// Stand-in for the media player's codec configuration that MediaServiceHub creates codecs from.
package P2

import android.media.MediaCrypto
import android.media.MediaFormat
import android.view.Surface
import e4.CodecCallback
import k0.CodecInfo

class CodecConfig(
    val codecInfo: CodecInfo,
    val surface: Surface?,
    val mediaFormat: MediaFormat?,
    val crypto: MediaCrypto?,
    val callback: CodecCallback?,
)
