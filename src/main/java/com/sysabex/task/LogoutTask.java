/*
 * Logs out through Logout, with a flag choosing whether all platforms are included, and passes the
 * Logout object to the AsyncResponse.
 */
package com.sysabex.task;

import android.content.Context;

import com.sysabex.db.Logout;

public class LogoutTask extends BaseTask {

    private AsyncResponse delegate;
    private Context context;
    /**
     * A Boolean rather than a boolean, so a null flag is passed to Logout as it is.
     */
    private Boolean isAllPlatform;
    private Logout logout;

    public LogoutTask(Context context, Boolean isAllPlatform, AsyncResponse delegate) {
        this.delegate = delegate;
        this.context = context;
        this.isAllPlatform = isAllPlatform;
    }

    @Override
    public Object call() throws Exception {
        logout = new Logout(context, isAllPlatform);
        return (Object) logout;
    }

    @Override
    public void onPostExecute(Object result) {
        delegate.processFinish(result);
    }

}
