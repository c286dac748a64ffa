/*
 * Fetches the mobile named by Config.activeMobile through FetchSingleMobile and forwards it to the
 * AsyncResponse.
 */
package com.sysabex.task;

import android.content.Context;

import com.sysabex.db.FetchSingleMobile;
import com.sysabex.util.Config;

public class FetchSingleMobileTask extends BaseTask {
    private AsyncResponse delegate;
    private Context context;
    private FetchSingleMobile fetchSingleMobile;

    public FetchSingleMobileTask(Context context, AsyncResponse delegate) {
        this.delegate = delegate;
        this.context = context;
    }

    @Override
    public Object call() throws Exception {
        // Config.activeMobile is read at call() time, so changing it after the task is built but
        // before it runs changes which mobile is fetched.
        fetchSingleMobile = new FetchSingleMobile(context, Config.activeMobile);
        return (Object) fetchSingleMobile.getMobile();
    }

    @Override
    public void onPostExecute(Object result) {
        delegate.processFinish(result);
    }

}
