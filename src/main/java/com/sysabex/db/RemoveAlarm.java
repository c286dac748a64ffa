/*
 * Deletes an alarm of a given type for a mobile number with a DELETE to the alarm path. The
 * constructor sends the request immediately. Afterwards getErrorDesc holds one of three things. It
 * is the server's errorDesc when present, and the generic mobile_adding_error text on blocked
 * calls, a null response or any exception. It is null when the response had no errorDesc.
 */
package com.sysabex.db;

import android.content.Context;

import com.sysabex.R;
import com.sysabex.util.Config;
import com.sysabex.util.FSLog;

import okhttp3.HttpUrl;

import org.json.JSONObject;

public class RemoveAlarm {

    private String url, errorDesc;
    private Context context;

    public RemoveAlarm(Context context, String alarmType, String mobile) {
        if (ServiceConfig.call_service && !Config.appBackground) {
            this.context = context;
            HttpUrl.Builder urlBuilder = HttpUrl.parse(ServiceConfig.SERVICE_URI).newBuilder();
            urlBuilder.addPathSegment("alarm")
                    .addQueryParameter("alarmType", alarmType)
                    .addQueryParameter("mobile", mobile)
                    .build();
            url = urlBuilder.toString();
            call();
        } else {
            setErrorDesc(context.getString(R.string.mobile_adding_error));
        }
    }

    /**
     * Only one attempt is made; there is no retry counter here.
     */
    private void call() {
        JSONObject jsonObject = null;
        try {
            CallService callService = new CallService(context);
            jsonObject = callService.getService(new JSONObject(), "DELETE", url);
            if (jsonObject != null) {
                if (jsonObject.has("errorDesc")) setErrorDesc(jsonObject.getString("errorDesc"));
            } else setErrorDesc(context.getString(R.string.mobile_adding_error));
        } catch (Exception e) {
            // Any exception, not just JSON errors, is caught and turned into the generic error
            // text.
            FSLog.setLog(e.getMessage());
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
