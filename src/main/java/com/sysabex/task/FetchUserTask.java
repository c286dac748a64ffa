/*
 * Runs FetchUser for its side effects and then notifies the AsyncResponse.
 */
package com.sysabex.task;

import android.content.Context;

import com.sysabex.db.FetchUser;

public class FetchUserTask extends BaseTask {
    private AsyncResponse delegate;
    private Context context;

    public FetchUserTask(Context context, AsyncResponse delegate) {
        this.delegate = delegate;
        this.context = context;
    }

    @Override
    public Object call() throws Exception {
        // The FetchUser instance is dropped and null is returned, so the delegate only learns that
        // the run finished.
        new FetchUser(context);
        return null;
    }

    @Override
    public void onPostExecute(Object result) {
        delegate.processFinish(result);
    }
}
