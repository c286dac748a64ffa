/*
 * Defines the two sides of the change-password screen: the view shows the server's result, a
 * captcha image and errors, while the presenter sends a filled request, fetches captchas and, as a
 * Releasable, can cancel its work.
 */
package com.sysabex.dssgate.flow.changePassword;

import android.graphics.Bitmap;

import com.sysabex.dssgate.Releasable;
import com.sysabex.dssgate.ResultView;
import com.sysabex.dssgate.client.dto.request.ChangePasswordRequestDto;
import com.sysabex.dssgate.client.dto.response.ChangePasswordResponseDto;

public interface ChangePasswordContract {

    /**
     * The presenter reports every outcome to the view through these methods.
     */
    interface View2 extends ResultView<Presenter> {

        void showChangePasswordResult(ChangePasswordResponseDto changePasswordResult);

        void showCaptcha(Bitmap captcha);

        void showCaptchaError();

        void showError2(String message);


    }

    interface Presenter extends Releasable {

        void changePassword(ChangePasswordRequestDto changePasswordRequestDto);

        void refreshCaptcha();
    }


}
