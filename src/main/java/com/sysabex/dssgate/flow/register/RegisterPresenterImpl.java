/*
 * Sends the registration request through the session's service instance and forwards the outcome
 * to the view. The constructor registers this presenter with the view. register shows loading,
 * enqueues the call and hides loading in each of the three callbacks, and release cancels the
 * stored call.
 */
package com.sysabex.dssgate.flow.register;

import com.sysabex.dssgate.SessionManager;
import com.sysabex.dssgate.client.dto.request.RegisterUserInfoRequestDto;
import com.sysabex.dssgate.client.dto.response.RegisterUserInfoResponseDto;
import com.sysabex.dssgate.service.ResponseCallback;
import com.sysabex.dssgate.util.TextResources;

import retrofit2.Call;

public class RegisterPresenterImpl implements RegisterContract.RegisterPresenter {
    private final RegisterContract.RegisterView view;
    private Call<RegisterUserInfoResponseDto> registerCall;

    public RegisterPresenterImpl(RegisterContract.RegisterView view) {
        this.view = view;
        this.view.setPresenter(this);
    }

    @Override
    public void register(RegisterUserInfoRequestDto registerUserInfoRequestDto) {
        view.showLoading2();
        // Without a service instance no request can be made. A localized generic error is shown,
        // with Turkish fallback text, and loading is cleared.
        if(SessionManager.getInstance().getDgServiceInstance() == null){
            view.showRegisterError(TextResources.getText("common.error", "İşleminizi şu anda gerçekleştiremiyoruz."));
            view.hideLoading2();
            return;
        }
        // Kept so that release can cancel it; each call to register overwrites the previous
        // reference.
        registerCall = SessionManager.getInstance().getDgServiceInstance()
                .registerUserInfo(registerUserInfoRequestDto);
        registerCall.enqueue(new ResponseCallback<RegisterUserInfoResponseDto>() {
            @Override
            public void onLoginRequired() {
                view.hideLoading2();
                view.onSessionExpired();
            }

            @Override
            public void onSuccess(RegisterUserInfoResponseDto response) {
                // The view starts MC login with the response before loading is hidden.
                view.showMcLogin(response);
                view.hideLoading2();
            }

            @Override
            public void onError(String message) {
                view.showRegisterError(message);
                view.hideLoading2();
            }
        });
    }

    @Override
    public void release() {
        // Called from the fragment's onDestroy. It cancels only the most recent call, and does
        // nothing if register was never called.
        if(registerCall != null) {
            registerCall.cancel();
        }
    }
}
