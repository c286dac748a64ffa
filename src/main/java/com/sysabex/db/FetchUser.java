/*
 * Fetches the current user from the service's user path and stores it in Config.user rather than
 * on the instance, so callers read the result from Config after constructing this class. Null
 * responses are retried until ServiceConfig.call_count attempts are made. JSON errors are logged,
 * and mapping errors are rethrown unchecked.
 */
package com.sysabex.db;

import android.content.Context;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sysabex.model.User;
import com.sysabex.util.Config;
import com.sysabex.util.FSLog;

import okhttp3.HttpUrl;

import org.json.JSONException;
import org.json.JSONObject;

public class FetchUser {
    private String url = "";
    private int callCount = 0;

    private Context context;
    public FetchUser(Context context) {
        if (ServiceConfig.call_service && !Config.appBackground) {
            this.context = context;
            HttpUrl.Builder builder = HttpUrl.parse(ServiceConfig.SERVICE_URI).newBuilder();
            // The URL is the service base with user appended and no query parameters.
            builder.addPathSegment("user").build();
            url = builder.toString();
            call();
        }
    }

    private void call() {
        if (this.callCount >= ServiceConfig.call_count) return;
        try {
            callCount++;
            JSONObject response = new CallService(context).getService(null, "GET", url);
            if (response == null) {
                call();
            } else {
                ObjectMapper mapper = new ObjectMapper();
                mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
                try {
                    // Config.user is replaced only on a successful mapping. Skipped or all-null
                    // requests leave the earlier value in place.
                    Config.user = mapper.readValue(response.toString(), User.class);
                } catch (JsonProcessingException e) {
                    throw new RuntimeException(e);
                }
            }
        } catch (JSONException err) {
            FSLog.setLog(err.getMessage());
        }
    }
}
