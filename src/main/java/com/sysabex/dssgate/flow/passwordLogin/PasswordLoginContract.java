/*
 * Defines the contract between the password login view and its presenter. The presenter fetches
 * captcha images and submits login requests, and answers through the view's captcha, result and
 * error callbacks. Being Releasable, the presenter can drop pending work when the view goes away.
 */
package com.sysabex.dssgate.flow.passwordLogin;

import android.graphics.Bitmap;

import com.sysabex.dssgate.Releasable;
import com.sysabex.dssgate.ResultView;
import com.sysabex.dssgate.client.dto.request.PasswordLoginRequestDto;
import com.sysabex.dssgate.client.dto.response.PasswordLoginResponseDto;

public interface PasswordLoginContract {

    interface PasswordLoginView extends ResultView<PasswordLoginPresenter> {
        void showCaptchaImage(Bitmap captcha);
        void showLoginResult(PasswordLoginResponseDto passwordLoginResponseDto);
        void showCaptchaError();
        void showLoginError(String errorText);
    }

    interface PasswordLoginPresenter extends Releasable {
        void loadCaptcha();
        void login(PasswordLoginRequestDto loginRequestDto);
    }

}
