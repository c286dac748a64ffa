/*
 * Runs the password login screen's network calls through the session's service instance and
 * reports each outcome to the view. Every action shows loading first and hides it on every path,
 * including when no service instance exists. The latest captcha and login calls are kept in fields
 * so that release can cancel them.
 */
package com.sysabex.dssgate.flow.passwordLogin;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.sysabex.dssgate.SessionManager;
import com.sysabex.dssgate.client.dto.request.PasswordLoginRequestDto;
import com.sysabex.dssgate.client.dto.response.PasswordLoginResponseDto;
import com.sysabex.dssgate.service.ResponseCallback;
import com.sysabex.dssgate.util.TextResources;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PasswordLoginPresenterImpl implements PasswordLoginContract.PasswordLoginPresenter {
    private final PasswordLoginContract.PasswordLoginView view;
    private Call<ResponseBody> captchaCall;
    private Call<PasswordLoginResponseDto> loginCall;

    public PasswordLoginPresenterImpl(PasswordLoginContract.PasswordLoginView view) {
        this.view = view;
        // Registers itself with the view, so constructing the presenter is enough to attach it.
        this.view.setPresenter(this);
    }

    @Override
    public void release() {
        // Cancels only the calls currently held in each field.
        if (captchaCall != null) captchaCall.cancel();
        if (loginCall != null) loginCall.cancel();
    }

    @Override
    public void loadCaptcha() {
        view.showLoading2();
        if (SessionManager.getInstance().getDgServiceInstance() == null) {
            view.showCaptchaError();
            view.hideLoading2();
            return;
        }
        captchaCall = SessionManager.getInstance().getDgServiceInstance().captcha();
        captchaCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful() && response.body() != null) {
                    // Decodes the body bytes into a bitmap; BitmapFactory returns null for data it
                    // cannot decode, and that null is passed on to the view.
                    Bitmap captcha = BitmapFactory.decodeStream(response.body().byteStream());
                    view.showCaptchaImage(captcha);
                } else
                    view.showCaptchaError();
                view.hideLoading2();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A cancelled call, as after release, ends without an error message, but loading
                // is still hidden.
                if (!call.isCanceled())
                    view.showCaptchaError();
                view.hideLoading2();
            }
        });
    }

    @Override
    public void login(PasswordLoginRequestDto loginRequestDto) {
        view.showLoading2();
        if (SessionManager.getInstance().getDgServiceInstance() == null) {
            // With no service instance, the request never starts and the view gets the common
            // error text directly.
            view.showLoginError(TextResources.getText("common.error", "İşleminizi şu anda gerçekleştiremiyoruz."));
            view.hideLoading2();
            return;
        }
        loginCall = SessionManager.getInstance().getDgServiceInstance().passwordLogin(loginRequestDto);
        loginCall.enqueue(new ResponseCallback<PasswordLoginResponseDto>() {
            @Override
            public void onSuccess(PasswordLoginResponseDto data) {
                view.showLoginResult(data);
                view.hideLoading2();
            }

            @Override
            public void onLoginRequired() {
                view.hideLoading2();
                view.onSessionExpired();
            }

            @Override
            public void onError(String errorMessage) {
                view.showLoginError(errorMessage);
                view.hideLoading2();
            }
        });
    }
}
