/*
 * Sends a PUT to customerpoint/update with the region id, name, coordinates, radius and point
 * type, once per call() and with no retry. When the response has status 0, a new
 * FetchCustomerPoints is created on the same context before true is returned. A missing response,
 * any other status or a JSONException gives false.
 */
package com.sysabex.db;

import android.content.Context;

import com.sysabex.util.Config;
import com.sysabex.util.FSLog;

import okhttp3.HttpUrl;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdatePoint {

    private Context context;
    private String url;

    public UpdatePoint(Context context, String name, String latitude, String longitude, String id, String radius, String pointType) {
        this.context = context;
        HttpUrl.Builder urlBuilder = HttpUrl.parse(ServiceConfig.SERVICE_URI).newBuilder();
        urlBuilder.addPathSegment("customerpoint")
                .addPathSegment("update")
                .addQueryParameter("regionId", id)
                .addQueryParameter("regionName", name)
                .addQueryParameter("longitude", longitude)
                .addQueryParameter("latitude", latitude)
                .addQueryParameter("radius", radius)
                .addQueryParameter("pointtype", pointType)
                .build();
        url = urlBuilder.toString();
    }

    public boolean call() {
        if (Config.appBackground || !ServiceConfig.call_service) return false;
        try {
            JSONObject jsonObject = new JSONObject();
            CallService callService = new CallService(context);
            jsonObject = callService.getService(jsonObject, "PUT", url);
            if (jsonObject == null)  return false;
            if (jsonObject.has("status") && jsonObject.getInt("status") == 0) {
                // Created only for what its constructor does; the object itself is not kept.
                new FetchCustomerPoints(context);
                return true;
            }
        } catch (JSONException ex) {
            // Thrown when status cannot be read as an int; it is logged and false is returned.
            FSLog.setLog(ex.getMessage());
        }
        return false;
    }
}
