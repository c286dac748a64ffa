/*
 * Maps each outcome of the headless authorize call to a DGResult and hands it to the handler to
 * broadcast. The methods rely on the handler's context, which start sets before the call is
 * enqueued.
 */
package com.sysabex.dssgate.widget;

import com.sysabex.dssgate.client.dto.response.AuthorizeResponseDto;
import com.sysabex.dssgate.client.model.FlowType;
import com.sysabex.dssgate.model.result.DGResult;
import com.sysabex.dssgate.model.result.DGResultType;
import com.sysabex.dssgate.service.ResponseCallback;
import com.sysabex.dssgate.util.GateHelper;

public class DGWidgetLoginCallback extends ResponseCallback<AuthorizeResponseDto> {
    private final DGWidgetLoginHandler handler;

    public DGWidgetLoginCallback(DGWidgetLoginHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onSuccess(AuthorizeResponseDto responseBody) {
        // Only a CONTINUE_LOGIN flow counts as a login: the client secret is stored first, then
        // the login token is sent. Any other flow reports success without a login.
        if (responseBody.getResultStatus().getFlowType() == FlowType.CONTINUE_LOGIN) {
            GateHelper.storeKey(handler.context, responseBody.getClientSecret());
            handler.sendResult(new DGResult(responseBody.getLoginToken(), DGResultType.SUCCESS_LOGIN));
        } else {
            handler.sendResult(new DGResult(DGResultType.SUCCESS_NO_LOGIN));
        }
    }

    @Override
    public void onError(String detailMessage) {
        // The detail message goes into the application error result.
        handler.sendResult(new DGResult(DGResultType.ERROR_APPLICATON, detailMessage));
    }

    @Override
    public void onLoginRequired() {
        // A login-required reply is reported as a lost session.
        handler.sendResult(new DGResult(DGResultType.ERROR_SESSION_LOST));
    }
}
