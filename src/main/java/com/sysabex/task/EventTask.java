/*
 * Loads the event list through FetchEvents and forwards it to the AsyncResponse.
 */
package com.sysabex.task;

import android.content.Context;

import com.sysabex.db.FetchEvents;

public class EventTask extends BaseTask {
    private AsyncResponse delegate;
    private Context context;
    /**
     * Set anew on each call(), so it holds the fetcher from the latest run and is null before the
     * first.
     */
    private FetchEvents fetchEvents;

    public EventTask(Context context, AsyncResponse delegate) {
        this.delegate = delegate;
        this.context = context;
    }

    @Override
    public Object call() throws Exception {
        fetchEvents = new FetchEvents(context);
        return (Object) fetchEvents.getEventList();
    }

    @Override
    public void onPostExecute(Object result) {
        delegate.processFinish(result);
    }

}
