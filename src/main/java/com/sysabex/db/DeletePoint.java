/*
 * Deletes a customer point by sending DELETE to customerpoint, with the id as the regionId query
 * parameter and an empty JSON body. The URL is fixed in the constructor, and the request runs only
 * when call() is invoked. call() reports whether the server answered status 0.
 */
package com.sysabex.db;

import android.content.Context;

import com.sysabex.util.FSLog;

import okhttp3.HttpUrl;

import org.json.JSONException;
import org.json.JSONObject;

public class DeletePoint {
    private String url;
    private int callCount = 0;
    Context context;
    private String pointId;

    public DeletePoint(Context context, String pointId) {
        this.context = context;
        this.pointId = pointId;
        HttpUrl.Builder httpBuilder = HttpUrl.parse(ServiceConfig.SERVICE_URI).newBuilder();

        httpBuilder.addPathSegment("customerpoint")
                .addQueryParameter("regionId", pointId)
                .build();
        url = httpBuilder.toString();
    }

    public boolean call() {
        if (!ServiceConfig.call_service) return false;
        // callCount is never reset, so once the limit is used up, further calls on the same
        // instance return false at once.
        if (callCount >= ServiceConfig.call_count) return false;
        callCount++;

        JSONObject returnObject = null;

        try {
            CallService callService = new CallService(context);
            returnObject = callService.getService(new JSONObject(), "DELETE", url);

            if (returnObject != null && returnObject.has("status") && returnObject.getInt("status") == 0)
                return true;
            // Retry until the call limit is reached
            return call();
        } catch (JSONException e) {
            FSLog.setLog(e.getMessage());
        }

        return false;
    }
}
