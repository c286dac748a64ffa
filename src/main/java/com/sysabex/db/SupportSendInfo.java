package com.sysabex.db;

import android.content.Context;

import com.sysabex.R;
import com.sysabex.util.Config;
import com.sysabex.util.FSLog;
import com.sysabex.util.ServiceUtil;

import okhttp3.HttpUrl;

import org.json.JSONObject;

public class SupportSendInfo {

    private Context context;
    private String url;
    private String errorDesc;

    public SupportSendInfo(Context context, String type, String userMail, String userGsmNo, String message) {
        this.context = context;
        // When calls are off or the app is in the background no request is sent, and the generic
        // error text is set so the caller does not report success.
        if (!ServiceConfig.call_service || Config.appBackground) {
            setErrorDesc(context.getString(R.string.mobile_adding_error));
            return;
        }
        HttpUrl.Builder urlBuilder = HttpUrl.parse(ServiceConfig.SERVICE_URI).newBuilder();
        urlBuilder.addPathSegment("support")
                .addPathSegment("sendinfo")
                .addQueryParameter("type", type)
                .addQueryParameter("useremail", userMail)
                .addQueryParameter("usergsmno", userGsmNo)
                .addQueryParameter("message", message)
                .addQueryParameter("language", Config.language)
                    .addQueryParameter("deviceType", ServiceUtil.isHMS(context) ? "Huawei": "Android")
                    .addQueryParameter("appName", ServiceConfig.APP_NAME)
                    .addQueryParameter("appVersion", "3.7.06")
                .build();
        url = urlBuilder.toString();

        // The request is sent from the constructor, so getErrorDesc() is already filled in once
        // construction returns.
        call();
    }

    private void call() {
        try {
            JSONObject jsonObject = new JSONObject();
            CallService callService = new CallService(context);
            jsonObject = callService.getService(jsonObject, "POST", url);
            // With no response errorDesc is the generic error text; it is null when the response has
            // no errorDesc key.
            setErrorDesc(jsonObject == null ? context.getString(R.string.mobile_adding_error) : jsonObject.has("errorDesc")? jsonObject.getString("errorDesc"): null);
        }
        catch (Exception ex) {
            FSLog.setLog(ex.getMessage());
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
