/*
 * Runs the two reset calls over the session's service and reports each outcome to the view. Both
 * request methods follow one pattern: show loading, and stop with a generic error if the service
 * is not ready. Otherwise they enqueue the call, and each callback hides loading before it passes
 * on the response, the error message or the session expiry. The latest call of each kind is kept
 * so release can cancel it.
 */
package com.sysabex.dssgate.flow.resetPassword;

import com.sysabex.dssgate.SessionManager;
import com.sysabex.dssgate.client.dto.request.McVerifyResultRequestDto;
import com.sysabex.dssgate.client.dto.request.PasswordResetStartRequestDto;
import com.sysabex.dssgate.client.dto.response.McVerifyResultResponseDto;
import com.sysabex.dssgate.client.dto.response.PasswordResetStartResponseDto;
import com.sysabex.dssgate.service.ResponseCallback;
import com.sysabex.dssgate.util.TextResources;

import retrofit2.Call;

public class ResetPasswordPresenter implements ResetPasswordContract.Presenter {

    private final ResetPasswordContract.View2 view;
    private Call<PasswordResetStartResponseDto> startCall;
    private Call<McVerifyResultResponseDto> verifyCall;

    /**
     * Registers itself with the view, so the view's reference is what keeps this presenter
     * reachable.
     */
    public ResetPasswordPresenter(ResetPasswordContract.View2 view){
        this.view = view;
        view.setPresenter(this);
    }

    @Override
    public void startPasswordReset(PasswordResetStartRequestDto request) {
        view.showLoading2();
        // Without a service instance no call is made, and the loading shown above is hidden again
        // after the message.
        if (SessionManager.getInstance().getDgServiceInstance() == null) {
            view.showMessage(TextResources.getText("common.error", "İşleminizi şu anda gerçekleştiremiyoruz."));
            view.hideLoading2();
            return;
        }
        startCall = SessionManager.getInstance().getDgServiceInstance().startResetPassword(request);
        startCall.enqueue(new ResponseCallback<PasswordResetStartResponseDto>() {

            @Override
            public void onSuccess(PasswordResetStartResponseDto response) {
                view.hideLoading2();
                view.showPasswordResetStart(response);
            }

            @Override
            public void onError(String message) {
                view.hideLoading2();
                view.showMessage(message);
            }

            @Override
            public void onLoginRequired() {
                view.hideLoading2();
                view.onSessionExpired();
            }
        });
    }

    @Override
    public void verifyResult(McVerifyResultRequestDto request) {
        view.showLoading2();
        if (SessionManager.getInstance().getDgServiceInstance() == null) {
            view.showMessage(TextResources.getText("common.error", "İşleminizi şu anda gerçekleştiremiyoruz."));
            view.hideLoading2();
            return;
        }
        verifyCall = SessionManager.getInstance().getDgServiceInstance().mcVerifyResult(request);
        verifyCall.enqueue(new ResponseCallback<McVerifyResultResponseDto>() {

            @Override
            public void onSuccess(McVerifyResultResponseDto response) {
                view.hideLoading2();
                view.showVerifyResult(response);
            }

            @Override
            public void onError(String message) {
                view.hideLoading2();
                view.showMessage(message);
            }

            @Override
            public void onLoginRequired() {
                view.hideLoading2();
                view.onSessionExpired();
            }
        });
    }

    @Override
    public void release() {
        if (startCall != null) {
            startCall.cancel();
        }
        if (verifyCall != null) {
            verifyCall.cancel();
        }
    }
}
