/*
 * Marks one user notification, chosen by row number and position timestamp, through
 * MarkSingleUserNotification and forwards the value of its call() to the AsyncResponse.
 */
package com.sysabex.task;

import android.content.Context;

import com.sysabex.db.MarkSingleUserNotification;

public class NotificationRemoveTask extends BaseTask {

    private AsyncResponse delegate;
    private Context context;
    private String rowno;
    private String posTimeStamp;

    public NotificationRemoveTask(Context context, String rowno, String posTimeStamp, AsyncResponse delegate) {

        this.delegate = delegate;
        this.context = context;
        this.rowno = rowno;
        this.posTimeStamp = posTimeStamp;
    }

    @Override
    public Object call() throws Exception {
        // Both identifiers reach MarkSingleUserNotification unchanged as strings, and nothing here
        // checks them for null or empty values.
        return (Object) new MarkSingleUserNotification(context, rowno, posTimeStamp).call();
    }

    @Override
    public void onPostExecute(Object result) {
        delegate.processFinish(result);
    }

}
