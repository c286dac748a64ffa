/*
 * Searches for addresses that match a query near a latitude and longitude through SearchAddress,
 * and forwards the matches to the AsyncResponse.
 */
package com.sysabex.task;

import android.content.Context;

import com.sysabex.db.SearchAddress;

public class GeocoderTask extends BaseTask {

    private AsyncResponse delegate;
    private Context context;
    private String query;
    private String latitude;
    private String longitude;
    /**
     * Passed unchanged as the last argument of getAddress; this class neither bounds nor checks
     * it.
     */
    private int count;

    public GeocoderTask(Context context, String query, String latitude, String longitude, int count, AsyncResponse delegate) {
        this.delegate = delegate;
        this.context = context;
        this.query = query;
        this.latitude = latitude;
        this.longitude = longitude;
        this.count = count;
    }

    @Override
    public Object call() throws Exception {
        // A new SearchAddress is built on every call(), so no search state carries over between
        // runs.
        return (Object) new SearchAddress(context).getAddress(query, latitude, longitude, count);
    }

    @Override
    public void onPostExecute(Object result) {
        delegate.processFinish(result);
    }
}
