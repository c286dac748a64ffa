/*
 * Runs FetchGroups for its side effects and then notifies the AsyncResponse.
 */
package com.sysabex.task;

import android.content.Context;

import com.sysabex.db.FetchGroups;

public class FetchGroupsTask extends BaseTask {

    private AsyncResponse delegate;
    private Context context;

    public FetchGroupsTask(Context context, AsyncResponse delegate) {
        this.delegate = delegate;
        this.context = context;
    }

    @Override
    public Object call() throws Exception {
        // The FetchGroups instance is dropped and null is returned, so the delegate always
        // receives null.
        new FetchGroups(context);
        return null;
    }

    @Override
    public void onPostExecute(Object result) {
        delegate.processFinish(result);
    }

}
