/*
 * Builds a FetchPerformanceScores for a start and end date, then notifies the AsyncResponse with
 * null.
 */
package com.sysabex.task;

import android.content.Context;

import com.sysabex.db.FetchPerformanceScores;

public class FetchMobileScoresTask extends BaseTask {

    private AsyncResponse delegate;
    private Context context;
    private String startDate;
    private String endDate;

    public FetchMobileScoresTask(Context context, String startDate, String endDate, AsyncResponse delegate) {
        this.delegate = delegate;
        this.context = context;
        this.startDate = startDate;
        this.endDate = endDate;
    }

    @Override
    public Object call() throws Exception {
        // Unlike FetchPerformanceScoresTask, no getDrivePerformance() value is read; the instance
        // is dropped right after construction, so only its side effects count.
        new FetchPerformanceScores(context, startDate, endDate);
        return null;
    }

    @Override
    public void onPostExecute(Object result) {
        delegate.processFinish(result);
    }

}
