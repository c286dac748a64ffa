/*
 * Wraps a support message as a BaseTask: call constructs a SupportSendInfo from the stored type,
 * email, GSM number and message and returns that object itself, and onPostExecute passes it to the
 * delegate's processFinish.
 */
package com.sysabex.task;

import android.content.Context;

import com.sysabex.db.SupportSendInfo;

public class SupportSendInfoTask extends BaseTask {
    private Context context;
    private String type;
    private String message;
    private String useremail;
    private String usergsmno;
    private AsyncResponse delegate;
    /**
     * Arguments come in the order email, GSM number, message, which is the order call passes them
     * on.
     */
    public SupportSendInfoTask(Context context,String type, String useremail,String usergsmno,String message,AsyncResponse delegate){
        this.type = type;
        this.useremail =useremail;
        this.usergsmno = usergsmno;
        this.message = message;
        this.delegate = delegate;
        this.context = context;
    }
    @Override
    public Object call() throws Exception {
        return new SupportSendInfo(context,type,useremail,usergsmno,message);
    }

    @Override
    public void onPostExecute(Object obj) {
        delegate.processFinish(obj);
    }
}
