/*
 * Fetches the mobiles of one group that match a status code through
 * FetchGroupMobilesAccordingToStatus, and hands the resulting mobile list to the AsyncResponse.
 */
package com.sysabex.task;

import android.content.Context;

import com.sysabex.db.FetchGroupMobilesAccordingToStatus;

public class FetchGroupMobilesAccordingToStatusTask extends BaseTask {

    private AsyncResponse delegate;
    private Context context;
    private String groupName;
    /**
     * Passed through unchanged as an int; this class gives no meaning to any particular code.
     */
    private int statusCode;
    private FetchGroupMobilesAccordingToStatus fetchGroupMobilesAccordingToStatus;

    public FetchGroupMobilesAccordingToStatusTask(Context context, String groupName, int statusCode, AsyncResponse delegate) {
        this.delegate = delegate;
        this.context = context;
        this.groupName = groupName;
        this.statusCode = statusCode;
    }

    @Override
    public Object call() throws Exception {
        // The fetcher is stored on the task, so it stays reachable after call() and is replaced on
        // every run.
        this.fetchGroupMobilesAccordingToStatus = new FetchGroupMobilesAccordingToStatus(context, groupName, statusCode);
        return (Object) fetchGroupMobilesAccordingToStatus.getMobileList();
    }

    @Override
    public void onPostExecute(Object result) {
        delegate.processFinish(result);
    }

}
