// Stand-in for the media player's list of cues that MediaServiceHub.bundleToBytes maps to Bundles.
package D2

class LogPriority(cues: List<CharSequence?>) : List<CharSequence?> by cues
