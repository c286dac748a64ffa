package com.sysabex.dssgate.flow.mcLogin;

import com.sysabex.dssgate.Releasable;
import com.sysabex.dssgate.client.dto.request.McLoginResultRequestDto;
import com.sysabex.dssgate.client.dto.response.McLoginResultResponseDto;

/**
 * MC login flow MVP contract
 */
public interface McLoginContract {

    /**
     * View interface - Activity/Fragment should implement this
     */
    interface McLoginView {
        void setPresenter(McLoginPresenter presenter);

        void showLoading();

        void hideLoading();

        void showResult(McLoginResultResponseDto model);

        void showError(String message);

        /**
         * Called when onLoginRequired callback is triggered
         */
        void showRetryOption();
    }

    /**
     * Presenter interface - Activity/Fragment's presenter should implement this
     */
    interface McLoginPresenter extends Releasable {
        void submitLogin(McLoginResultRequestDto model);
    }
}
