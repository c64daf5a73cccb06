// Stand-in for the media player's codec adapter factory, codec info and adapter types.
package k0

import P2.CodecConfig

class CodecInfo(val name: String, val hardwareAccelerated: Boolean)

interface MediaCodecAdapter

interface AdapterFactory {
    fun createAdapter(configuration: CodecConfig): MediaCodecAdapter
}
