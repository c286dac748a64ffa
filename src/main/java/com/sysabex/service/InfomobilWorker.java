/*
 * Background job enqueued by both messaging services; doWork returns a new s_2 at once without
 * reading any input or touching other state.
 */
package com.sysabex.service;

import android.content.Context;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import y1.s_2;
import y1.t_2;

public class InfomobilWorker extends Worker {

    private static final String TAG = "InfomobilWorker";

    public InfomobilWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    public t_2 doWork() {

        return new s_2();
    }
}
