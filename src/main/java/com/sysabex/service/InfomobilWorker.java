/*
 * Background job enqueued by both messaging services; doWork returns success at once without
 * reading any input or touching other state.
 */
package com.sysabex.service;

import android.content.Context;

import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

public class InfomobilWorker extends Worker {

    private static final String TAG = "InfomobilWorker";

    public InfomobilWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    public ListenableWorker.Result doWork() {

        return ListenableWorker.Result.success();
    }
}
