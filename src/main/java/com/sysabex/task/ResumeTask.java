/*
 * Restores a session by reading the saved token from the private Login preferences and registering
 * again with it through RegisterSysabex. It loads the user through FetchUser only if that
 * registration validates, then notifies the AsyncResponse with null.
 */
package com.sysabex.task;

import android.content.Context;
import android.content.SharedPreferences;

import com.sysabex.db.FetchUser;
import com.sysabex.db.RegisterSysabex;

public class ResumeTask extends BaseTask {
    private AsyncResponse delegate;
    private Context context;

    public ResumeTask(Context context, AsyncResponse delegate) {
        this.delegate = delegate;
        this.context = context;
    }

    @Override
    public Object call() throws Exception {
        SharedPreferences prefs = context.getSharedPreferences("Login", Context.MODE_PRIVATE);
        // The token is null if none was saved, and null is passed on to RegisterSysabex.
        String token = prefs.getString("ttoken", null);
        RegisterSysabex registerMemberCall = new RegisterSysabex(context, token);
        // FetchUser runs only when getValidation() is true, so a failed validation skips the user
        // load.
        if (registerMemberCall.getValidation()) {
            new FetchUser(context);
        }
        // The delegate always receives null, whether or not validation passed.
        return null;
    }

    @Override
    public void onPostExecute(Object result) {
        delegate.processFinish(result);
    }

}
