// Stand-in for the wake and Wi-Fi lock managers' releaser that DispatchTask kinds 9 and 11 read.
package locks

import shared.ComponentHub

class LockReleaser(val manager: ComponentHub)
