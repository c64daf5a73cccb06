// Stand-in for the data-transport scheduler's job service: a started job finishes through DispatchTask 26.
package com.google.android.datatransport.runtime.scheduling.jobscheduling

import android.app.job.JobParameters
import android.app.job.JobService
import android.os.Handler
import app.bazaar.DispatchTask

class JobInfoSchedulerService : JobService() {
    override fun onStartJob(params: JobParameters): Boolean {
        Handler(mainLooper).post(DispatchTask(26, this, params))
        return true
    }

    override fun onStopJob(params: JobParameters) = false
}
