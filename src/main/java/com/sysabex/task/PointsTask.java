/*
 * Loads the customer point list through FetchCustomerPoints and passes it to the AsyncResponse.
 */
package com.sysabex.task;

import android.content.Context;

import com.sysabex.db.FetchCustomerPoints;

public class PointsTask extends BaseTask {

    private AsyncResponse delegate;
    private Context context;
    private FetchCustomerPoints fetchCustomerPoints;

    public PointsTask(Context context, AsyncResponse delegate) {
        this.delegate = delegate;
        this.context = context;
    }

    @Override
    public Object call() throws Exception {
        this.fetchCustomerPoints = new FetchCustomerPoints(context);
        // Returns the list from getCustomerPointList(), while the fetcher stays in the field until
        // the next call().
        return (Object) this.fetchCustomerPoints.getCustomerPointList();
    }

    @Override
    public void onPostExecute(Object result) {
        delegate.processFinish(result);
    }

}
