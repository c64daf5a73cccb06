// Stand-in for the media player's list of cues that MediaServiceHub.bundleToBytes maps to Bundles.
package media

class CueList(cues: List<CharSequence?>) : List<CharSequence?> by cues
