/*
 * This job service's callbacks only log. Returning false from onStartJob tells the system the job
 * is already finished, and returning false from onStopJob asks for no reschedule.
 */
package com.weldevik.speedid.speedReminder;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.util.Log;

public class JobSchedulerService extends JobService {
    @Override
    public boolean onStartJob(JobParameters params) {
        Log.e("onStartJob","============TRUE=============");
        return false;
    }
    @Override
    public boolean onStopJob(JobParameters params) {
        Log.e("onStopJob","============TRUE=============");
        return false;
    }
}
