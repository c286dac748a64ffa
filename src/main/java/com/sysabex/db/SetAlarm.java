/*
 * Creates a distance-based alarm with a PUT to the alarm path, sending the distance, the
 * coordinates, the alarm type, and the contact as the mobile parameter. The constructor always
 * builds the URL and calls call at once; the blocked-call check sits in call, so the URL is built
 * even when no request is made. Afterwards getErrorDesc holds the response's errorDesc, or the
 * generic mobile_adding_error text on failure. It holds an empty string when the response carried
 * no errorDesc.
 */
package com.sysabex.db;

import android.content.Context;

import com.sysabex.R;
import com.sysabex.util.Config;
import com.sysabex.util.FSLog;

import okhttp3.HttpUrl;

import org.json.JSONObject;

public class SetAlarm {

    private String url, errorDesc = "";
    private Context context;

    public SetAlarm(Context context,String distance, String longitude, String latitude,String alarmType, String alarmContactName) {
        this.context = context;

        HttpUrl.Builder urlBuilder = HttpUrl.parse(ServiceConfig.SERVICE_URI).newBuilder();
        urlBuilder.addPathSegment("alarm")
                .addQueryParameter("distance", distance)
                .addQueryParameter("longitude", longitude)
                .addQueryParameter("latitude", latitude)
                .addQueryParameter("alarmType", alarmType)
                .addQueryParameter("mobile", alarmContactName)
                .build();
        url = urlBuilder.toString();
        call();
    }

    private void call() {
        // When calls are blocked, the generic error text is set so the caller does not report success.
        if (ServiceConfig.call_service && !Config.appBackground) {
            JSONObject jsonObject = null;
            try {
                CallService callService = new CallService(context);
                // Sent once with no retry; a null response is reported as the generic error.
                jsonObject = callService.getService(new JSONObject(), "PUT", url);
                if (jsonObject != null) {
                    if (jsonObject.has("errorDesc")) setErrorDesc(jsonObject.getString("errorDesc"));
                } else setErrorDesc(context.getString(R.string.mobile_adding_error));
            } catch (Exception e) {
                FSLog.setLog(e.getMessage());
                setErrorDesc(context.getString(R.string.mobile_adding_error));
            }
        } else {
            setErrorDesc(context.getString(R.string.mobile_adding_error));
        }
    }

    public String getErrorDesc() {
        return errorDesc;
    }

    public void setErrorDesc(String errorDesc) {
        this.errorDesc = errorDesc;
    }

}
