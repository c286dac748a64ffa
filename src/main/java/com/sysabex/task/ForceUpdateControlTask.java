/*
 * Runs a ForceUpdateControl check and passes the resulting object to the AsyncResponse.
 */
package com.sysabex.task;

import android.content.Context;

import com.sysabex.db.ForceUpdateControl;

public class ForceUpdateControlTask extends BaseTask {
    private AsyncResponse delegate;
    private Context context;

    public ForceUpdateControlTask(Context context, AsyncResponse delegate) {
        this.delegate = delegate;
        this.context = context;
    }

    @Override
    public Object call() throws Exception {
        // The delegate receives the ForceUpdateControl instance itself and must read any outcome
        // from it.
        return (Object) new ForceUpdateControl(context);
    }

    @Override
    public void onPostExecute(Object result) {
        delegate.processFinish(result);
    }

}
