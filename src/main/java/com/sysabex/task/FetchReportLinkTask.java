/*
 * Requests a report link through FetchReportLink and passes the resulting object to the
 * AsyncResponse.
 */
package com.sysabex.task;

import android.content.Context;

import com.sysabex.db.FetchReportLink;

public class FetchReportLinkTask extends BaseTask {

    private AsyncResponse delegate;
    private Context context;
    private String link;

    public FetchReportLinkTask(Context context, String link, AsyncResponse delegate) {
        this.delegate = delegate;
        this.context = context;
        this.link = link;
    }

    @Override
    public Object call() throws Exception {
        // The FetchReportLink instance itself is the result, and the link string is handed to it
        // unchanged.
        return (Object) new FetchReportLink(context, link);
    }

    @Override
    public void onPostExecute(Object result) {
        delegate.processFinish(result);
    }

}
