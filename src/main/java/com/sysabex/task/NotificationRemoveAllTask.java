/*
 * Marks all of the user's notifications in a date range through MarkAllUserNotification and passes
 * the value of its call() to the AsyncResponse.
 */
package com.sysabex.task;

import android.content.Context;

import com.sysabex.db.MarkAllUserNotification;

public class NotificationRemoveAllTask extends BaseTask {

    private AsyncResponse delegate;
    private Context context;
    private String startDate;
    private String endDate;

    public NotificationRemoveAllTask(Context context, String startDate, String endDate, AsyncResponse delegate) {

        this.delegate = delegate;
        this.context = context;
        this.startDate = startDate;
        this.endDate = endDate;
    }

    @Override
    public Object call() throws Exception {
        // Start and end dates go through as strings, with no parsing and no check of their order.
        return (Object) new MarkAllUserNotification(context, startDate, endDate).call();
    }

    @Override
    public void onPostExecute(Object result) {
        delegate.processFinish(result);
    }

}
