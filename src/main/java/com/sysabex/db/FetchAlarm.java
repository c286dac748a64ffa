/*
 * Fetches alarms with a GET to the alarm endpoint, filtered by query mode, active flag, alarm type
 * and mobile, and keeps only the first element of the returned alarm array as an Alarm. The
 * request runs inside the constructor with no retry, so getAlarm is ready once construction
 * returns. It stays null when the service is off, the app is in the background, or the reply has
 * no usable first alarm.
 */
package com.sysabex.db;

import android.content.Context;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sysabex.model.Alarm;
import com.sysabex.util.Config;
import com.sysabex.util.FSLog;

import okhttp3.HttpUrl;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FetchAlarm {
    private JSONArray alarmArray;
    private JSONObject alarmObject;
    private String url;
    private Alarm alarm;
    private Context context;

    public FetchAlarm(Context context, String queryMode, String activeFlag, String mobile, String alarmType) {
        if (!ServiceConfig.call_service || Config.appBackground) return;
        this.context = context;

        HttpUrl.Builder httpBuilder = HttpUrl.parse(ServiceConfig.SERVICE_URI).newBuilder();
        httpBuilder.addPathSegment("alarm")
                .addQueryParameter("queryMode", queryMode)
                .addQueryParameter("activeFlag", activeFlag)
                .addQueryParameter("alarmType", alarmType)
                .addQueryParameter("mobile", mobile)
                .build();
        url = httpBuilder.toString();

        call();
    }

    private void call() {
        JSONObject returnObject = null;

        try {
            CallService callService = new CallService(context);
            returnObject = callService.getService(null, "GET", url);

            if (returnObject == null) return;
            else {
                if (returnObject.has("alarm") && returnObject.getJSONArray("alarm") != null)
                    alarmArray = returnObject.getJSONArray("alarm");

                if (alarmArray == null) return;
                else {
                    // optJSONObject yields null for an empty array or a non-object first entry,
                    // which ends the fetch with alarm left null.
                    alarmObject = alarmArray.optJSONObject(0);

                    if (alarmObject == null) return;
                    else {
                        ObjectMapper objectMapper = new ObjectMapper();
                        // Ignoring unknown properties lets the reply carry fields that Alarm does
                        // not declare without failing the mapping.
                        objectMapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
                        try {
                            alarm = objectMapper.readValue(alarmObject.toString(), Alarm.class);
                        } catch (JsonProcessingException e) {
                            // This RuntimeException is not caught by the JSONException handler
                            // below, so a mapping failure propagates out of the constructor.
                            throw new RuntimeException(e);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            FSLog.setLog(e.getMessage());
        }
    }

    public Alarm getAlarm() {
        return alarm;
    }
}
