/*
 * Wraps a SetAlarmToUserMobiles operation as a BaseTask: call builds it from the stored context,
 * key and integer value and returns its own call result, and onPostExecute hands that object
 * unchanged to the delegate's processFinish.
 */
package com.sysabex.task;

import android.content.Context;

import com.sysabex.db.SetAlarmToUserMobiles;

public class SetAlarmToUserMobilesTask extends BaseTask {
    private AsyncResponse delegate;
    private Context context;
    private String key;
    private int value;
    public SetAlarmToUserMobilesTask(Context context,String key, int value, AsyncResponse delegate){
        this.delegate = delegate;
        this.context = context;
        this.key = key;
        this.value = value;
    }

    @Override
    public Object call() throws Exception {
        return  new SetAlarmToUserMobiles(context,key,value).call();
    }

    @Override
    public void onPostExecute(Object obj) {
        delegate.processFinish(obj);
    }
}
