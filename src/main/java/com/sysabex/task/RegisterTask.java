/*
 * Registers with a token through RegisterSysabex and passes the RegisterSysabex object to the
 * AsyncResponse.
 */
package com.sysabex.task;

import android.content.Context;

import com.sysabex.db.RegisterSysabex;

public class RegisterTask extends BaseTask {

    private AsyncResponse delegate;
    private Context context;
    /**
     * Passed to RegisterSysabex unchanged; this class does not check it.
     */
    private String sysabexToken;

    public RegisterTask(Context context, String sysabexToken, AsyncResponse delegate) {
        this.delegate = delegate;
        this.context = context;
        this.sysabexToken = sysabexToken;
    }

    @Override
    public Object call() throws Exception {
        // The delegate receives the RegisterSysabex object, which exposes getValidation() as
        // ResumeTask uses it.
        return (Object) new RegisterSysabex(context, sysabexToken);
    }

    @Override
    public void onPostExecute(Object result) {
        delegate.processFinish(result);
    }

}
