/*
 * Loads the report list with groups through FetchReportListWithGroup and passes that object to the
 * AsyncResponse.
 */
package com.sysabex.task;

import android.content.Context;

import com.sysabex.db.FetchReportListWithGroup;

public class ReportsTask extends BaseTask {

    private AsyncResponse delegate;
    private Context context;

    public ReportsTask(Context context, AsyncResponse delegate) {
        this.delegate = delegate;
        this.context = context;
    }

    @Override
    public Object call() throws Exception {
        // The fetcher itself is the result, so the delegate reads the reports from it.
        return (Object) new FetchReportListWithGroup(context);
    }

    @Override
    public void onPostExecute(Object result) {
        delegate.processFinish(result);
    }
}
