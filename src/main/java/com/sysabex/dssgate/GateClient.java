/*
 * Keeps one lazily created instance per process. It caches a device id that is set from outside
 * and stays null until then. It builds flow tracking calls by passing the arguments to
 * SessionManager's trackEvent.
 */
package com.sysabex.dssgate;

import android.app.Activity;

import okhttp3.ResponseBody;

import retrofit2.Call;

/**
 * Process-wide client state of the gateway: the cached device id and the flow analytics call.
 */
public class GateClient {

    private static GateClient instance;

    private String deviceId;

    public static synchronized GateClient getInstance() {
        if (instance == null) {
            instance = new GateClient();
        }
        return instance;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public Call<ResponseBody> createFlowCall(Activity activity, String detailResult, String label) {
        return SessionManager.getInstance().trackEvent(activity, detailResult, label);
    }
}
