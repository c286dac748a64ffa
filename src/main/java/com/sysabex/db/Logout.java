/*
 * Logs the user out on the service, either from this device with a PUT to logout, or from all
 * sessions with a POST to logoutuserfromeverywhere. The body carries the service token and the FCM
 * token; the FCM token is read from shared preferences when Config.deviceID is unset. The
 * constructor sends the request at once and retries null responses up to ServiceConfig.call_count
 * times.
 */
package com.sysabex.db;

import android.content.Context;

import com.sysabex.util.Config;
import com.sysabex.util.FSLog;

import okhttp3.HttpUrl;

import org.json.JSONException;
import org.json.JSONObject;

public class Logout {

    private String url="";
    private Context context;
    private JSONObject params;
    private int callCount=0;
    public String errorDesc;

    public Logout(Context context,Boolean logoutFromEverywhere) {
        if (ServiceConfig.call_service && !Config.appBackground) {
            this.context = context;
            // This value is overwritten below by the full logout URL before any request is made.
            this.url = ServiceConfig.SERVICE_URI;
            if(!Config.isNotNull(Config.deviceID))Config.deviceID=context.getSharedPreferences("FB_TOKEN", Context.MODE_PRIVATE).getString("firebase_token", "");
            HttpUrl.Builder urlBuilder = HttpUrl.parse(ServiceConfig.SERVICE_URI).newBuilder();
            urlBuilder.addPathSegment(logoutFromEverywhere?"logoutuserfromeverywhere":"logout")
                    .build();
            url = urlBuilder.toString();
            params = new JSONObject();
            try {
                params.put("token", ServiceConfig.Token);
                params.put("fcmToken", Config.deviceID);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            call(logoutFromEverywhere);
        }
    }

    private void call(Boolean logoutFromEverywhere) {
        if(callCount>=ServiceConfig.call_count) return;
        callCount++;
        try {
            CallService callService = new CallService(context);
            JSONObject jsonObject = callService.getService(params,logoutFromEverywhere?"POST":"PUT", url);
            if (jsonObject != null) {
                // errorDesc becomes null when the response has no errorDesc key. It also stays
                // null when no response arrives within the retry cap.
                errorDesc=jsonObject.has("errorDesc")?jsonObject.getString("errorDesc"):null;
            } else {
                call(logoutFromEverywhere);
            }
        } catch (JSONException e) {
            FSLog.setLog(e.getMessage());
        }
    }

    public String getErrorDesc() {
        return errorDesc;
    }

}
