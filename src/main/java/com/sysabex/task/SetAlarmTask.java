/*
 * Sets an alarm for a mobile through SetAlarm, using a distance, a position and an alarm type, and
 * hands the SetAlarm object to the AsyncResponse.
 */
package com.sysabex.task;

import android.content.Context;

import com.sysabex.db.SetAlarm;

public class SetAlarmTask extends BaseTask {

    private AsyncResponse delegate;
    private Context context;
    private String distance;
    private String longitude;
    private String latitude;
    private String alarmType;
    private String mobileId;

    /**
     * Longitude comes before latitude in both this constructor and the SetAlarm call, the reverse
     * of GeocoderTask, so callers must keep that order.
     */
    public SetAlarmTask(Context context, String distance, String longitude, String latitude, String alarmType, String mobileId, AsyncResponse delegate) {
        this.delegate = delegate;
        this.context = context;
        this.distance = distance;
        this.longitude = longitude;
        this.latitude = latitude;
        this.alarmType = alarmType;
        this.mobileId = mobileId;
    }

    @Override
    public Object call() throws Exception {
        // The instance is returned as built, so the delegate reads the outcome from the SetAlarm
        // object.
        return (Object) new SetAlarm(context, distance, longitude, latitude, alarmType, mobileId);
    }

    @Override
    public void onPostExecute(Object result) {
        delegate.processFinish(result);
    }

}
