/*
 * Sends a PUT with an empty JSON body to marksingleusernotification for one notification,
 * identified by the rowno and posTimeStamp query parameters. The constructor only builds the URL.
 * call sends it, retries null responses, and returns true only for status 0.
 */
package com.sysabex.db;

import android.content.Context;
import android.util.Log;

import com.sysabex.util.Config;
import com.sysabex.util.FSLog;

import okhttp3.HttpUrl;

import org.json.JSONException;
import org.json.JSONObject;

public class MarkSingleUserNotification {
    private Context context;
    private String url;
    private int callCount;

    public MarkSingleUserNotification(Context context, String rowNo, String posTimeStamp) {
        this.context=context;
        callCount=0;
        HttpUrl.Builder urlBuilder = HttpUrl.parse(ServiceConfig.SERVICE_URI).newBuilder();
        urlBuilder.addPathSegment("usernotification")
                .addPathSegment("marksingleusernotification")
                .addQueryParameter("rowno", rowNo)
                .addQueryParameter("posTimeStamp", posTimeStamp)
                .build();
        url = urlBuilder.toString();
    }
    
    public boolean call() {
        if (ServiceConfig.call_service && !Config.appBackground) {
            // The count is never reset, so repeated call invocations on one instance share a
            // single ServiceConfig.call_count budget.
            if (callCount >= ServiceConfig.call_count) return false;
            callCount++;
            try {
                CallService callService = new CallService(context);
                JSONObject jsonObject = callService.getService(new JSONObject(), "PUT", url);
                if(jsonObject==null){
                    return call();
                }
                // Any non-zero or missing status is logged with the URL and the raw response
                // before false is returned.
                if (jsonObject != null && jsonObject.has("status") && jsonObject.getInt("status") == 0) {
                    return true;
                } else
                    Log.e("notification", url + " - " + jsonObject.toString());
            } catch (JSONException e) {
                FSLog.setLog(e.getMessage());
            }
        }
        return false;
    }
}
