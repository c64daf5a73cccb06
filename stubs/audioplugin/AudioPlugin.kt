// Stand-in for the audio plugin whose global events DispatchTask reads.
package audioplugin

import events.EventStream

class AudioPlugin(val globalEvents: EventStream)
