/*
 * Sends a PUT with an empty JSON body to markallusernotification for an interval covering both
 * boundary days in full. The constructor only builds the URL. call sends it and returns true only
 * for a response whose status is 0.
 */
package com.sysabex.db;

import android.content.Context;

import com.sysabex.util.Config;
import com.sysabex.util.FSLog;

import okhttp3.HttpUrl;

import org.json.JSONException;
import org.json.JSONObject;

public class MarkAllUserNotification {

    private Context context;
    private String url;
    private int callCount;

    public MarkAllUserNotification(Context context, String startDate, String endDate) {
        this.context=context;
        // One instance allows at most ServiceConfig.call_count requests in total across all call
        // invocations, because the count is never reset.
        callCount=0;
        HttpUrl.Builder urlBuilder = HttpUrl.parse(ServiceConfig.SERVICE_URI).newBuilder();
        urlBuilder.addPathSegment("usernotification")
                .addPathSegment("markallusernotification")
                .addQueryParameter("startDate", startDate + " 00:00:00")
                .addQueryParameter("endDate", endDate + " 23:59:59")
                .build();
        url = urlBuilder.toString();
    }

    public boolean call() {
        if (ServiceConfig.call_service && !Config.appBackground) {
            if (callCount >= ServiceConfig.call_count) return false;
            callCount++;
            try {
                CallService callService = new CallService(context);
                JSONObject jsonObject = callService.getService(new JSONObject(), "PUT", url);
                if (jsonObject == null) {
                    // A null response retries recursively. Once the cap is reached, the nested
                    // call returns false.
                    return call();
                }
                if (jsonObject.has("status") && jsonObject.getInt("status") == 0)
                    return true;
            } catch (JSONException e) {
                FSLog.setLog(e.getMessage());
            }
        }
        return false;
    }
}
