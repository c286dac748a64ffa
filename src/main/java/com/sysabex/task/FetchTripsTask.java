/*
 * Loads trips between two dates through FetchTrips and hands the trip data to the AsyncResponse.
 */
package com.sysabex.task;

import android.content.Context;

import com.sysabex.db.FetchTrips;

public class FetchTripsTask extends BaseTask {

    private AsyncResponse delegate;
    private Context context;
    private String startDate;
    private String endDate;
    private FetchTrips fetchTrips;

    public FetchTripsTask(Context context, String startDate, String endDate, AsyncResponse delegate) {
        this.delegate = delegate;
        this.context = context;
        this.startDate = startDate;
        this.endDate = endDate;
    }

    @Override
    public Object call() throws Exception {
        this.fetchTrips = new FetchTrips(context, startDate, endDate);
        // getTrip() is checked before getDataTrip() is called on it; when it is null the delegate
        // receives null instead of a NullPointerException being thrown.
        return (Object) (this.fetchTrips.getTrip() != null ? this.fetchTrips.getTrip().getDataTrip() : null);
    }

    @Override
    public void onPostExecute(Object result) {
        delegate.processFinish(result);
    }

}
