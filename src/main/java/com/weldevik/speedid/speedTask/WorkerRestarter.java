/*
 * Background job with no work of its own: each run of doWork returns success at once without
 * touching the context or input.
 */
package com.weldevik.speedid.speedTask;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

public class WorkerRestarter extends Worker {
    public WorkerRestarter(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        return Result.success();
    }
}
