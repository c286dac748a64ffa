/*
 * Deletes the point with the given id through DeletePoint and forwards the value of its call() to
 * the AsyncResponse.
 */
package com.sysabex.task;

import android.content.Context;

import com.sysabex.db.DeletePoint;

public class DeletePointTask extends BaseTask {

    private AsyncResponse delegate;
    private Context context;
    private String id;

    public DeletePointTask(Context context, String id, AsyncResponse delegate) {
        this.delegate = delegate;
        this.context = context;
        this.id = id;
    }

    @Override
    public Object call() throws Exception {
        // The id goes through as a string with no check, so a null or empty id reaches DeletePoint
        // unchanged.
        return (Object) new DeletePoint(context, id).call();
    }

    @Override
    public void onPostExecute(Object result) {
        delegate.processFinish(result);
    }

}
