/*
 * Fetches one mobile record by the id of the given Mobile and maps the whole response body to a
 * SingleMobile. The work happens in the constructor. A null selectedMobilePerformance, disabled
 * service calls or a backgrounded app leave getMobile returning null. Null responses are retried
 * until ServiceConfig.call_count attempts are spent.
 */
package com.sysabex.db;

import android.content.Context;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sysabex.model.Mobile;
import com.sysabex.model.SingleMobile;
import com.sysabex.util.Config;
import com.sysabex.util.FSLog;

import okhttp3.HttpUrl;

import org.json.JSONException;
import org.json.JSONObject;

public class FetchSingleMobile {
    private String url = "";
    private SingleMobile mobile;
    private int callCount = 0;

    private Context context;
    public FetchSingleMobile(Context context, Mobile selectedMobilePerformance) {
        if (ServiceConfig.call_service && !Config.appBackground) {
            this.context = context;
            // Checked after the context is stored but before the URL is built, because the id in
            // the path comes from this object.
            if (selectedMobilePerformance == null) return;
            HttpUrl.Builder builder = HttpUrl.parse(ServiceConfig.SERVICE_URI).newBuilder();
            builder.addPathSegment("mobiles")
                    .addPathSegment(String.valueOf(selectedMobilePerformance.getMobile()))
                    .build();
           url = builder.toString();
            getSingleMobile();
        }
    }

    private void getSingleMobile() {
        if (callCount >= ServiceConfig.call_count) return;
        try {
            callCount++;
            JSONObject response = new CallService(context).getService(null, "GET", url);
            if (response == null) {
                getSingleMobile();
            } else {
                SingleMobile dataObj;
                ObjectMapper mapper = new ObjectMapper();
                mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
                try {
                   // The full response object is mapped, not a nested key. Unknown fields are
                   // ignored, and a mapping error is rethrown unchecked rather than logged.
                   dataObj  = mapper.readValue(response.toString(), SingleMobile.class);
                   mobile = dataObj;
                } catch (JsonProcessingException e) {
                    throw new RuntimeException(e);
                }
            }
        } catch (JSONException err) {
            FSLog.setLog(err.getMessage());
        }
    }

    public SingleMobile getMobile() {
        return mobile;
    }
}
