/*
 * Wraps an UpdatePoint operation as a BaseTask: call builds it from the stored point fields and
 * returns its call result, and onPostExecute hands that object unchanged to the delegate's
 * processFinish.
 */
package com.sysabex.task;

import android.content.Context;

import com.sysabex.db.UpdatePoint;

public class UpdatePointTask extends BaseTask {
    private  String name;
    private  String lat;
    private  String lng;
    private  String regionId;
    private  String radius;
    private  String pointtype;
    private Context context;
    private AsyncResponse delegate;
    /**
     * Latitude, longitude, region id, radius and point type arrive as strings and are forwarded
     * unparsed, in this same order, to UpdatePoint.
     */
    public UpdatePointTask(Context context,String name, String lat,String lng,String regionId,String radius,String pointtype,AsyncResponse delegate){
        this.delegate = delegate;
        this.context = context;
        this.name = name;
        this.lat = lat;
        this.lng = lng;
        this.regionId = regionId;
        this.radius = radius;
        this.pointtype = pointtype;
    }

    @Override
    public Object call() throws Exception {
        return  new UpdatePoint(context,name,lat,lng,regionId,radius,pointtype).call();
    }

    @Override
    public void onPostExecute(Object obj) {
        delegate.processFinish(obj);
    }
}
