/*
 * A WorkManager worker that does no work: doWork returns success at once, so any request running
 * it completes immediately.
 */
package com.weldevik.speedid.speedReminder;

import android.content.Context;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

public class WorkerRestarter extends Worker {
    public WorkerRestarter(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    public Result doWork() {
        return Result.success();
    }
}
