/*
 * Builds an authorize request from SessionManager's app id and language, this device's id and the
 * saved client secret. It enqueues that request with the callback set beforehand, so setCallback
 * must come before start. The callback calls sendResult, which uses the context kept by start to
 * broadcast the outcome.
 */
package com.sysabex.dssgate.widget;

import android.content.Context;
import android.content.Intent;

import com.sysabex.dssgate.DGLoginCoordinator;
import com.sysabex.dssgate.SessionManager;
import com.sysabex.dssgate.client.dto.request.AuthorizeRequestDto;
import com.sysabex.dssgate.client.model.NativeType;
import com.sysabex.dssgate.model.result.DGResult;
import com.sysabex.dssgate.util.GateHelper;

/**
 * Login without a screen: an auto-login-only authorize whose result is broadcast as
 * DG_WIDGET_BROADCAST_RESULT with the DGResult under "bundle.key.item".
 */
public class DGWidgetLoginHandler {
    private DGWidgetLoginCallback callback;
    /**
     * Set by start and read by sendResult and by the callback when it stores the client secret.
     */
    Context context;

    public void setCallback(DGWidgetLoginCallback callback) {
        this.callback = callback;
    }

    public void start(Context context) {
        this.context = context;
        AuthorizeRequestDto requestDto = new AuthorizeRequestDto();
        requestDto.setAppId(SessionManager.getInstance().getAppId());
        requestDto.setLanguage(SessionManager.getInstance().getLanguage());
        requestDto.setClientVersion("2.0.13");
        requestDto.setDeviceId(GateHelper.getDeviceId(context));
        requestDto.setNativeType(NativeType.ANDROID);
        requestDto.setAutoLoginOnly(true);
        requestDto.setClientSecret(GateHelper.getSavedValue(context));
        SessionManager.getInstance().getDgService(context).authorizeClient(requestDto).enqueue(callback);
    }

    void sendResult(DGResult result) {
        // setPackage limits delivery to receivers inside this app's own package.
        context.sendBroadcast(new Intent(DGLoginCoordinator.DG_WIDGET_BROADCAST_RESULT)
                .setPackage(context.getPackageName()).putExtra("bundle.key.item", result));
    }
}
