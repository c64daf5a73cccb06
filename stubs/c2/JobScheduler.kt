// Stand-in for the data-transport scheduler config: per-priority delays and flags, with its clock.
package c2

import T1.JobPriority
import Y1.Clock

enum class JobFlag { DEVICE_IDLE }

data class JobConfig(val delta: Long, val maxAllowedDelay: Long, val flags: Set<JobFlag>)

class JobScheduler(val clock: Clock, val configs: Map<JobPriority, JobConfig>)
