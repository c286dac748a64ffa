/*
 * Runs an AddMobile request for a device identifier and alias, then passes the AddMobile object to
 * the caller's AsyncResponse in onPostExecute.
 */
package com.sysabex.task;

import android.content.Context;

import com.sysabex.db.AddMobile;

public class AddMobileTask extends BaseTask {

    private AsyncResponse delegate;
    private Context context;
    private String imei;
    private String alias;

    public AddMobileTask(Context context, String imei, String alias, AsyncResponse delegate) {
        this.imei = imei;
        this.alias = alias;
        this.delegate = delegate;
        this.context = context;
    }

    @Override
    public Object call() throws Exception {
        // The delegate gets the AddMobile instance itself, and no method is called on it here.
        return (Object) new AddMobile(context, imei, alias);
    }

    @Override
    public void onPostExecute(Object result) {
        delegate.processFinish(result);
    }

}
