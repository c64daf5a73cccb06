// Stand-in for the media player's codec adapter that wraps a started MediaCodec with its callback.
package e4

import android.media.MediaCodec
import k0.MediaCodecAdapter

interface CodecCallback

class DefaultCodecAdapter(val codec: MediaCodec, val callback: CodecCallback?) : MediaCodecAdapter
