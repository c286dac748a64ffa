/*
 * Sends an addMobileActivation GET with the imei and alias straight from the constructor, then
 * exposes the status and errorDesc found under drivePerformance in the reply. When call_service is
 * off, the constructor returns before any request, so the getters report 0 and null.
 */
package com.sysabex.db;

import android.content.Context;

import com.sysabex.util.FSLog;

import okhttp3.HttpUrl;

import org.json.JSONException;
import org.json.JSONObject;

public class AddMobile {
    private String url;
    private JSONObject drivePerformance;
    private int callCount = 0;

    private String errorDesc;
    private Context context;
    private int statusCode = 0;

    public AddMobile(Context context, String mobileImei, String mobilePlate) {
        if (!ServiceConfig.call_service) return;

        this.context = context;

        HttpUrl.Builder httpBuilder = HttpUrl.parse(ServiceConfig.SERVICE_URI).newBuilder();
        httpBuilder.addPathSegment("addMobileActivation")
                .addQueryParameter("imei", mobileImei)
                .addQueryParameter("alias", mobilePlate)
                .build();
        url = httpBuilder.toString();

        call();
    }

    private void call() {
        // Only a null reply is retried; with call_count 3, a server that never answers gets three
        // requests and statusCode stays 0.
        if (callCount >= ServiceConfig.call_count) return;
        callCount++;

        JSONObject returnObject = null;

        try {
            CallService callService = new CallService(context);
            returnObject = callService.getService(null, "GET", url);

            if (returnObject != null) {
                // A reply without drivePerformance is taken as final without a retry, leaving
                // statusCode 0 and errorDesc null.
                if (returnObject.has("drivePerformance") && returnObject.getJSONObject("drivePerformance") != null) {
                    drivePerformance = returnObject.getJSONObject("drivePerformance");
                    if (drivePerformance.has("status")) statusCode = drivePerformance.getInt("status");
                    if (drivePerformance.has("errorDesc")) setErrorDesc(drivePerformance.getString("errorDesc"));
                }
            }else{
                call();
            }
        } catch (JSONException e) {
            // A malformed field stops processing here; a status already read before the failure is
            // kept.
            FSLog.setLog(e.getMessage());
        }
    }

    public String getErrorDesc() {
        return errorDesc;
    }
    public int getStatusCode() {
        return statusCode;
    }

    public void setErrorDesc(String errorDesc) {
        this.errorDesc = errorDesc;
    }
}
