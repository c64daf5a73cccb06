// Stand-in for the audio plugin's per-player event source that DispatchTask reads.
package audioplayer

import events.EventStream

class PlayerEventSource(val events: EventStream)
