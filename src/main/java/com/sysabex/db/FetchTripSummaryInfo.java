/*
 * Fetches the trip summary for one mobile on one date and maps the whole response to a
 * TripSummaryInfo. The constructor stores the inputs, builds the URL with date and mobile as query
 * parameters, and runs the request right away. Null responses trigger another attempt until
 * ServiceConfig.call_count is reached. JSON errors are logged, and mapping errors are rethrown
 * unchecked.
 */
package com.sysabex.db;

import android.content.Context;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sysabex.model.TripSummaryInfo;
import com.sysabex.util.Config;
import com.sysabex.util.FSLog;

import okhttp3.HttpUrl;

import org.json.JSONException;
import org.json.JSONObject;

public class FetchTripSummaryInfo {
    private String url = "";
    /**
     * Replaced on every attempt, so it refers to the service object of the last request.
     */
    private CallService callService;
    private int callCount = 0;
    private String mobile;
    private String date;
    private Context context;
    private TripSummaryInfo tripSummaryInfo;

    public FetchTripSummaryInfo(Context context, String date, String mobile) {
        if (ServiceConfig.call_service && !Config.appBackground) {
            this.date = date;
            this.mobile = mobile;
            this.context = context;
            HttpUrl.Builder builder = HttpUrl.parse(ServiceConfig.SERVICE_URI).newBuilder();
            // OkHttp encodes query values, so a date containing spaces or colons is sent escaped.
            builder.addPathSegment("tripsummaryinfo")
                    .addQueryParameter("date", date)
                    .addQueryParameter("mobile", mobile)
                    .build();
            url = builder.toString();
            call();
        }
    }

    private void call() {
        if (callCount >= ServiceConfig.call_count) return;
        try {
            callCount++;
            callService = new CallService(context);
            JSONObject response = callService.getService(null, "GET", url);
            if (response == null) {
                call();
            } else {
                TripSummaryInfo dataObj;
                ObjectMapper mapper = new ObjectMapper();
                mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
                try {
                    dataObj = mapper.readValue(response.toString(), TripSummaryInfo.class);
                    // Left null when every attempt returned null or the service was not called.
                    tripSummaryInfo = dataObj;
                } catch (JsonProcessingException e) {
                    throw new RuntimeException(e);
                }
            }
        } catch (JSONException err) {
            FSLog.setLog(err.getMessage());
        }
    }

    public TripSummaryInfo getTripSummaryInfo() {
        return tripSummaryInfo;
    }
}
