/*
 * Sends an MC login result request through the session's DG service and maps the outcome onto the
 * McLoginView. A response goes to showResult, an error message goes to showError, and a
 * login-required reply goes to showRetryOption. The constructor registers the presenter with the
 * view, and release cancels the last enqueued call.
 */
package com.sysabex.dssgate.flow.mcLogin;

import com.sysabex.dssgate.SessionManager;
import com.sysabex.dssgate.client.dto.request.McLoginResultRequestDto;
import com.sysabex.dssgate.client.dto.response.McLoginResultResponseDto;
import com.sysabex.dssgate.service.ResponseCallback;
import com.sysabex.dssgate.util.TextResources;

import retrofit2.Call;

/**
 * Presenter for MC login result operations
 */
public class McLoginResultPresenter implements McLoginContract.McLoginPresenter {

    private final McLoginContract.McLoginView view;
    private Call<McLoginResultResponseDto> resultCall;

    public McLoginResultPresenter(McLoginContract.McLoginView view) {
        this.view = view;
        view.setPresenter(this);
    }

    @Override
    public void release() {
        if (resultCall != null) {
            resultCall.cancel();
        }
    }

    @Override
    public void submitLogin(McLoginResultRequestDto model) {
        view.showLoading();

        // A missing service instance is reported as the generic localized error instead of
        // attempting the call.
        if (SessionManager.getInstance().getDgServiceInstance() == null) {
            view.showError(TextResources.getText("common.error", "İşleminizi şu anda gerçekleştiremiyoruz."));
            view.hideLoading();
            return;
        }

        resultCall = SessionManager.getInstance().getDgServiceInstance().mcResult(model);
        resultCall.enqueue(new ResponseCallback<McLoginResultResponseDto>() {
            @Override
            public void onLoginRequired() {
                view.hideLoading();
                view.showRetryOption();
            }

            @Override
            public void onSuccess(McLoginResultResponseDto response) {
                view.showResult(response);
                view.hideLoading();
            }

            @Override
            public void onError(String errorMessage) {
                view.showError(errorMessage);
                view.hideLoading();
            }
        });
    }
}
