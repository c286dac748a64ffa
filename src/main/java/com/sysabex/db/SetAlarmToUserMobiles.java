/*
 * Assigns alarms to a user's mobile through a PUT to alarm/set, passing the mobile and a position
 * joined by a comma as a single alarms parameter. The constructor only builds the URL. call sends
 * it, retries null responses, and hands back the server's errorDesc text.
 */
package com.sysabex.db;

import android.content.Context;

import com.sysabex.util.Config;
import com.sysabex.util.FSLog;

import okhttp3.HttpUrl;

import org.json.JSONException;
import org.json.JSONObject;

public class SetAlarmToUserMobiles {

    private int callCount;
    private Context context;
    private String url;
    /**
     * Holds the latest response and is overwritten on every attempt.
     */
    private JSONObject jsonObject;

    /**
     * Kullanıcı mobillerine alarm atama isteğini hazırlar
     */
    public SetAlarmToUserMobiles(Context context, String arMobile, int pos) {
        this.context = context;
        callCount = 0;
        HttpUrl.Builder urlBuilder = HttpUrl.parse(ServiceConfig.SERVICE_URI).newBuilder();
        // For arMobile M and pos 3, the alarms value is "M,3".
        urlBuilder.addPathSegment("alarm")
                .addPathSegment("set")
                .addQueryParameter("alarms", arMobile + "," + pos)
                .build();
        url = urlBuilder.toString();
    }

    /**
     * Returns errorDesc when the key is present: with status 0 it confirms the save, with another
     * status it says why the save failed. Otherwise null; null responses retry within
     * ServiceConfig.call_count.
     */
    public String call() {
        if (ServiceConfig.call_service && !Config.appBackground) {
            // The count is not reset between call invocations, so the instance allows at most
            // call_count requests in total.
            if (callCount >= ServiceConfig.call_count) return null;
            callCount++;
            try {
                CallService callService = new CallService(context);
                jsonObject = callService.getService(new JSONObject(), "PUT", url);
                if (jsonObject == null) {
                    return call();
                }
                if (jsonObject.has("status") && jsonObject.getInt("status") == 0) {
                    if (jsonObject.has("errorDesc") && jsonObject.getString("errorDesc") != null) {
                        return jsonObject.getString("errorDesc");
                    }
                } else if (jsonObject.has("errorDesc")) {
                    return jsonObject.getString("errorDesc");
                }
            } catch (JSONException e) {
                FSLog.setLog(e.getMessage());
            }
        }
        return null;
    }
}
