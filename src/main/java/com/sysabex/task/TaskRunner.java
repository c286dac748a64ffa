package com.sysabex.task;

import android.os.Handler;
import android.os.Looper;

import com.sysabex.util.FSLog;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Runs a task's call() on a shared background pool and hands its result to onPostExecute on the
 * main thread. A task whose call() throws delivers nothing.
 */
public class TaskRunner {

    private static final Executor executor = Executors.newCachedThreadPool();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public <R> void executeAsync(CustomCallable<R> callable) {
        executor.execute(() -> {
            try {
                R result = callable.call();
                handler.post(() -> callable.onPostExecute(result));
            } catch (Exception e) {
                FSLog.setLog(e.getMessage());
            }
        });
    }
}
