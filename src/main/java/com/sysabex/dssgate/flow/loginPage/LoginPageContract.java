/*
 * Declares the login-page view/presenter pair. The presenter submits login-type requests and
 * refreshes the captcha image. The view shows the captcha bitmap, acts on the login-type result,
 * shows errors or falls back to a default error.
 */
package com.sysabex.dssgate.flow.loginPage;

import android.graphics.Bitmap;

import com.sysabex.dssgate.Releasable;
import com.sysabex.dssgate.ResultView;
import com.sysabex.dssgate.client.dto.request.GetLoginTypeRequestDto;
import com.sysabex.dssgate.client.dto.response.GetLoginTypeResponseDto;

public interface LoginPageContract {
  interface LoginPageView extends ResultView<LoginPagePresenter> {

    void showCaptcha(Bitmap bitmap);

    void handleLoginType(GetLoginTypeResponseDto response);

    void showError4(String message);

    void goBack();
  }

  interface LoginPagePresenter extends Releasable {

    void submitLoginType(GetLoginTypeRequestDto requestDto);

    void onCaptchaRefresh();

  }
}
