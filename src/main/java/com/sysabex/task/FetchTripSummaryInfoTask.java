/*
 * Loads trip summary information for a date and mobile through FetchTripSummaryInfo and forwards
 * it to the AsyncResponse.
 */
package com.sysabex.task;

import android.content.Context;

import com.sysabex.db.FetchTripSummaryInfo;

public class FetchTripSummaryInfoTask extends BaseTask {

    private AsyncResponse delegate;
    private Context context;
    private String date;
    private String mobile;
    /**
     * Kept on the task after call(), holding the fetcher from the latest run.
     */
    private FetchTripSummaryInfo fetchTripSummaryInfo;

    public FetchTripSummaryInfoTask(Context context, String date, String mobile, AsyncResponse delegate) {
        this.delegate = delegate;
        this.context = context;
        this.date = date;
        this.mobile = mobile;
    }

    @Override
    public Object call() throws Exception {
        this.fetchTripSummaryInfo = new FetchTripSummaryInfo(context, date, mobile);
        // Returns getTripSummaryInfo() rather than the fetcher, so the delegate gets the summary
        // value directly.
        return (Object) this.fetchTripSummaryInfo.getTripSummaryInfo();
    }

    @Override
    public void onPostExecute(Object result) {
        delegate.processFinish(result);
    }

}
