/*
 * Removes an alarm of a given type for a mobile through RemoveAlarm and delivers the RemoveAlarm
 * object to the AsyncResponse.
 */
package com.sysabex.task;

import android.content.Context;

import com.sysabex.db.RemoveAlarm;

public class RemoveAlarmTask extends BaseTask {

    private AsyncResponse delegate;
    private Context context;
    private String alarmType;
    private String mobileId;

    public RemoveAlarmTask(Context context, String alarmType, String mobileId, AsyncResponse delegate) {
        this.delegate = delegate;
        this.context = context;
        this.alarmType = alarmType;
        this.mobileId = mobileId;
    }

    @Override
    public Object call() throws Exception {
        // The instance is returned as built, and no call() or getter is invoked on it here.
        return (Object) new RemoveAlarm(context, alarmType, mobileId);
    }

    @Override
    public void onPostExecute(Object result) {
        delegate.processFinish(result);
    }

}
