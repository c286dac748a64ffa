/*
 * Registers the device with the service by POSTing an auth token in the body; the query carries
 * the language, device type, app name, device ID and a fixed app version. The constructor sends
 * the request at once. On success it also fires a GET to auth/validate. The results are read
 * afterwards through errorDesc and validation, which stay null and false if calls are blocked or
 * every attempt returns null.
 */
package com.sysabex.db;

import android.content.Context;

import com.sysabex.util.Config;
import com.sysabex.util.FSLog;
import com.sysabex.util.ServiceUtil;

import okhttp3.HttpUrl;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers with a Sysabex token, storing the issued service token and username in ServiceConfig.
 */
public class RegisterSysabex {

    /**
     * Only urlValidation gets this initial value; url stays null until the constructor assigns it.
     */
    private String url,urlValidation = ServiceConfig.SERVICE_URI;
    private Context context;
    public String errorDesc;
    public boolean validation;
    private int callCount=0;
    private JSONObject params = null;

    public RegisterSysabex(Context context, String authToken) {
        if (ServiceConfig.call_service && !Config.appBackground) {
            this.context = context;
            // The device ID falls back to the stored FCM token. If it is still unset after that,
            // deviceId is sent as an empty string.
            if (!Config.isNotNull(Config.deviceID))
                Config.deviceID = context.getSharedPreferences("FB_TOKEN", Context.MODE_PRIVATE).getString("firebase_token", "");
            HttpUrl.Builder urlBuilder = HttpUrl.parse(ServiceConfig.SERVICE_URI).newBuilder();
            urlBuilder.addPathSegment("registerfastloginsdk")
                    .addQueryParameter("language", Config.language)
                    .addQueryParameter("deviceType", ServiceUtil.isHMS(context) ? "Huawei" : "Android")
                    .addQueryParameter("appName", ServiceConfig.APP_NAME)
                    .addQueryParameter("deviceId", Config.isNotNull(Config.deviceID) ? Config.deviceID : "")
                    .addQueryParameter("appVersion","3.7.06")
                    .build();
            params = new JSONObject();
            try {
                params.put("turkcelltoken", authToken);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            url = urlBuilder.toString();
            call();
        }
    }

    private void call() {
        if(callCount>=ServiceConfig.call_count) return;
        callCount++;
        try {
            CallService callService = new CallService(context);
            JSONObject jsonObject = callService.getService(params,"POST", url);
            if (jsonObject != null) {
                errorDesc = jsonObject.has("errorDesc") ? jsonObject.getString("errorDesc") : null;
                // All four conditions must hold. Otherwise validation is set to false and
                // ServiceConfig is left unchanged.
                if (jsonObject.has("status") && jsonObject.has("token") && jsonObject.getInt("status") == 0 && Config.isNotNull(jsonObject.getString("token"))) {
                    ServiceConfig.Token = jsonObject.getString("token");
                    ServiceConfig.UserName= jsonObject.has("username")?jsonObject.getString("username"):"";
                    HttpUrl.Builder urlBuilder = HttpUrl.parse(ServiceConfig.SERVICE_URI).newBuilder();
                    urlBuilder.addPathSegment("auth")
                            .addPathSegment("validate")
                            .build();
                    urlValidation = urlBuilder.toString();
                    callService = new CallService(context);
                    // The validate response is ignored; validation below depends only on the
                    // registration token.
                    callService.getService(null,"GET", urlValidation);
                    // A token containing "failed" counts as not validated even though the status
                    // was 0.
                    validation = !jsonObject.getString("token").contains("failed");
                }else validation=false;
            } else {
                // Retries on a null response, bounded by callCount.
                call();
            }
        } catch (JSONException e) {
            FSLog.setLog(e.getMessage());
        }
    }

    public String getErrorDesc() {
        return errorDesc;
    }

    public Boolean getValidation() {
        return validation;
    }
}
