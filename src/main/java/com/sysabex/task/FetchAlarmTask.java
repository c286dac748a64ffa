/*
 * Queries alarms by query mode, active flag, mobile id and alarm type through FetchAlarm, then
 * passes the result to the AsyncResponse.
 */
package com.sysabex.task;

import android.content.Context;

import com.sysabex.db.FetchAlarm;

public class FetchAlarmTask extends BaseTask {

    private AsyncResponse delegate;
    private Context context;
    private String queryMode;
    private String activeFlag;
    private String mobileId;
    private String alarmType;

    public FetchAlarmTask(Context context, String queryMode, String activeFlag, String mobileId, String alarmType, AsyncResponse delegate) {
        this.delegate = delegate;
        this.context = context;
        this.queryMode = queryMode;
        this.activeFlag = activeFlag;
        this.mobileId = mobileId;
        this.alarmType = alarmType;
    }

    @Override
    public Object call() throws Exception {
        // Returns the FetchAlarm object itself rather than a list taken from it, so the delegate
        // has to read the alarms from that object.
        return (Object) new FetchAlarm(context, queryMode, activeFlag, mobileId, alarmType);
    }

    @Override
    public void onPostExecute(Object result) {
        delegate.processFinish(result);
    }

}
