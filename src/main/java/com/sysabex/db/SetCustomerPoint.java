/*
 * Sends a PUT to the customerpoint path with a region name, coordinates and two values sent as
 * radius and pointtype, and reports true only when the response has status 0. Nothing is sent
 * while the app is in the background or service calls are off. A per-instance counter caps how
 * many attempts one object may make.
 */
package com.sysabex.db;

import android.content.Context;

import com.sysabex.util.Config;
import com.sysabex.util.FSLog;

import okhttp3.HttpUrl;

import org.json.JSONException;
import org.json.JSONObject;

public class SetCustomerPoint {

    /**
     * Counts every attempt made by this object and is never reset, so one limit covers the first
     * call and any retries together.
     */
    private int callCount = 0;
    private Context context;
    private String url;

    public SetCustomerPoint(Context context, String regionName, String latitude, String longitude, String pointQuota, String pointTime) {
        this.context = context;
        HttpUrl.Builder urlBuilder = HttpUrl.parse(ServiceConfig.SERVICE_URI).newBuilder();
        urlBuilder.addPathSegment("customerpoint")
                .addQueryParameter("regionName", regionName)
                .addQueryParameter("longitude", longitude)
                .addQueryParameter("latitude", latitude)
                .addQueryParameter("radius", pointQuota)
                .addQueryParameter("pointtype", pointTime)
                .build();
        url = urlBuilder.toString();
    }

    public boolean call() {
        if (Config.appBackground || !ServiceConfig.call_service) return false;
        // With ServiceConfig.call_count at 3 and no response each time, attempts run at counts 1,
        // 2 and 3, and the fourth entry returns false without sending.
        if (callCount >= ServiceConfig.call_count) return false;
        else callCount++;
        try {
            JSONObject jsonObject = new JSONObject();
            CallService callService = new CallService(context);
            jsonObject = callService.getService(jsonObject, "PUT", url);
            // No response: retry until the call limit is reached
            if (jsonObject == null)  return call();
            // A missing status key, or any value other than 0, falls through to the final false.
            if (jsonObject.has("status") && jsonObject.getInt("status") == 0) return true;
        } catch (JSONException ex) {
            FSLog.setLog(ex.getMessage());
        }
        return false;
    }
}
