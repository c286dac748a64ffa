/*
 * Asks the service whether this app version must be updated, sending the language, the device
 * type, the app name and a fixed version string. The device type is "Huawei" when
 * ServiceUtil.isHMS is true and "Android" otherwise. The constructor builds the URL and calls call
 * at once, so the results are ready on return. statusCode and errorDesc keep their defaults, 0 and
 * an empty string, when calls are blocked or every attempt returns null.
 */
package com.sysabex.db;

import android.content.Context;

import com.sysabex.util.Config;
import com.sysabex.util.FSLog;
import com.sysabex.util.ServiceUtil;

import okhttp3.HttpUrl;

import org.json.JSONException;
import org.json.JSONObject;

public class ForceUpdateControl {

    private int statusCode;
    private String errorDesc="",url="";
    private int callCount = 0;
    private Context context;

    public ForceUpdateControl(Context context) {
        if (ServiceConfig.call_service && !Config.appBackground) {
            this.context = context;
            HttpUrl.Builder urlBuilder = HttpUrl.parse(ServiceConfig.SERVICE_URI).newBuilder();
            urlBuilder.addPathSegment("forceupdatecontrol")
                    .addQueryParameter("language",Config.language)
                    .addQueryParameter("deviceType",ServiceUtil.isHMS(context)?"Huawei":"Android")
                    .addQueryParameter("appName",ServiceConfig.APP_NAME)
                    .addQueryParameter("appVersion","3.7.06")
                    .build();
            url = urlBuilder.toString();
            call();
        }
    }

    private void call() {
        if(callCount>=ServiceConfig.call_count) return;
        callCount++;
        try {
            CallService callService = new CallService(context);
            JSONObject jsonObject = callService.getService(null,"GET", url);
            if (jsonObject != null) {
                // Each key is read only if present, so a response without status leaves statusCode
                // at 0.
                if (jsonObject.has("status")) statusCode = jsonObject.getInt("status");
                if(jsonObject.has("errorDesc"))setErrorDesc(jsonObject.getString("errorDesc"));
            } else {
                // Retries recursively; callCount caps the total at ServiceConfig.call_count
                // requests.
                call();
            }
        } catch (JSONException e) {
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
