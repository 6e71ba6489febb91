package com.weldevik.speedid.speedTask;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.util.Log;

/**
 * A job that does no work. Returning false from onStartJob marks it finished at once.
 */
public class JobSchedulerService extends JobService {

    @Override
    public boolean onStartJob(JobParameters params) {

        // Returning false means that the job has completed and no further work need to be done
        // while returning true means the job has not completed it's task.
        Log.e("onStartJob", "============TRUE=============");
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        Log.e("onStopJob", "============TRUE=============");
        // Returning false means the job is not rescheduled when stopped.
        return false;
    }

}
