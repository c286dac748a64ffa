/*
 * Loads drive performance scores for a date range through FetchPerformanceScores and passes them
 * to the AsyncResponse.
 */
package com.sysabex.task;

import android.content.Context;

import com.sysabex.db.FetchPerformanceScores;

public class FetchPerformanceScoresTask extends BaseTask {

    private AsyncResponse delegate;
    private Context context;
    private String startDate;
    private String endDate;

    public FetchPerformanceScoresTask(Context context, String startDate, String endDate, AsyncResponse delegate) {
        this.delegate = delegate;
        this.context = context;
        this.startDate = startDate;
        this.endDate = endDate;
    }

    @Override
    public Object call() throws Exception {
        // The dates go through as unparsed strings, and the delegate receives
        // getDrivePerformance() of a fresh fetcher built for this range.
        return (Object) new FetchPerformanceScores(context, startDate, endDate).getDrivePerformance();
    }

    @Override
    public void onPostExecute(Object result) {
        delegate.processFinish(result);
    }
}
