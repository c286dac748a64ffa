/*
 * Defines both sides of the registration screen. The view shows errors or moves on to the MC login
 * step, and the presenter sends the registration request and can be released when the screen goes
 * away.
 */
package com.sysabex.dssgate.flow.register;

import com.sysabex.dssgate.Releasable;
import com.sysabex.dssgate.ResultView;
import com.sysabex.dssgate.client.dto.request.RegisterUserInfoRequestDto;
import com.sysabex.dssgate.client.dto.response.RegisterUserInfoResponseDto;

public interface RegisterContract {
    interface RegisterView extends ResultView<RegisterPresenter> {
        void showRegisterError(String error);
        /**
         * Called with the successful registration response; the fragment opens its MC URL next.
         */
        void showMcLogin(RegisterUserInfoResponseDto responseDto);
    }

    interface RegisterPresenter extends Releasable {
        void register(RegisterUserInfoRequestDto requestDto);
    }
}
