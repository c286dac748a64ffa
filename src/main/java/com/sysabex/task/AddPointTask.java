/*
 * Creates a customer point through SetCustomerPoint from a name, coordinates, radius and point
 * type, and hands the value of its call() to the AsyncResponse.
 */
package com.sysabex.task;

import android.content.Context;

import com.sysabex.db.SetCustomerPoint;

public class AddPointTask extends BaseTask {

    private AsyncResponse delegate;
    private Context context;
    private String name;
    private String lat;
    private String lng;
    private String radius;
    private String pointtype;

    /**
     * Coordinates and radius stay strings and are passed on unparsed, so no validation happens in
     * this class.
     */
    public AddPointTask(Context context, String name, String lat, String lng, String radius, String pointtype, AsyncResponse delegate) {
        this.delegate = delegate;
        this.context = context;
        this.name = name;
        this.lat = lat;
        this.lng = lng;
        this.radius = radius;
        this.pointtype = pointtype;
    }

    @Override
    public Object call() throws Exception {
        // Returns what SetCustomerPoint.call() yields, not the object, and any exception it throws
        // leaves this call() unchanged.
        return (Object) new SetCustomerPoint(context, name, lat, lng, radius, pointtype).call();
    }

    @Override
    public void onPostExecute(Object result) {
        delegate.processFinish(result);
    }

}
