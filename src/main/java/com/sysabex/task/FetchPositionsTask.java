/*
 * Fetches positions of the selected trip's mobile between two time strings through FetchPositions,
 * and delivers the FetchPositions object to the AsyncResponse.
 */
package com.sysabex.task;

import android.content.Context;

import com.sysabex.db.FetchPositions;
import com.sysabex.util.Config;

public class FetchPositionsTask extends BaseTask {

    private AsyncResponse delegate;
    private Context context;
    private String startTimePosition;
    private String endTimePosition;

    public FetchPositionsTask(Context context, String startTimePosition, String endTimePosition, AsyncResponse delegate) {
        this.delegate = delegate;
        this.context = context;
        this.startTimePosition = startTimePosition;
        this.endTimePosition = endTimePosition;
    }

    @Override
    public Object call() throws Exception {
        // The mobile is read from Config.selectedMobileTrip when call() runs, not when the task is
        // built, so that field must be non-null by then or a NullPointerException is thrown.
        return (Object) new FetchPositions(context, Config.selectedMobileTrip.getMobile(), startTimePosition, endTimePosition, 0);
    }

    @Override
    public void onPostExecute(Object result) {
        delegate.processFinish(result);
    }

}
