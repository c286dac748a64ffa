/*
 * Fetches user notifications for a date range through FetchUserNotifications and forwards them to
 * the AsyncResponse.
 */
package com.sysabex.task;

import android.content.Context;

import com.sysabex.db.FetchUserNotifications;

public class NotificationsTask extends BaseTask {

    private AsyncResponse delegate;
    private Context context;
    private String startDate;
    private String endDate;
    /**
     * Replaced on each call(), and null until the first run.
     */
    private FetchUserNotifications fetchUserNotifications;

    public NotificationsTask(Context context, String startDate, String endDate, AsyncResponse delegate) {
        this.delegate = delegate;
        this.startDate = startDate;
        this.endDate = endDate;
        this.context = context;
    }

    @Override
    public Object call() throws Exception {
        fetchUserNotifications = new FetchUserNotifications(context, startDate, endDate);
        // Returns getUserNotification() of the fresh fetcher rather than the fetcher itself.
        return (Object) fetchUserNotifications.getUserNotification();
    }

    @Override
    public void onPostExecute(Object result) {
        delegate.processFinish(result);
    }

}
