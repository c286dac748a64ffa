/*
 * Fetches the login type choices and captcha images for the login page through the session's DG
 * service, and reports each outcome to the view. The constructor hands this presenter to the view.
 * The two asynchronous calls are kept in fields so that release can cancel whichever one is still
 * pending. Each request shows loading first, and every exit path hides it again, including the
 * early return when no service instance exists.
 */
package com.sysabex.dssgate.flow.loginPage;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.sysabex.dssgate.SessionManager;
import com.sysabex.dssgate.client.dto.request.GetLoginTypeRequestDto;
import com.sysabex.dssgate.client.dto.response.GetLoginTypeResponseDto;
import com.sysabex.dssgate.service.ResponseCallback;
import com.sysabex.dssgate.util.TextResources;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Presenter for login type selection page
 * Handles business logic for getting available login types
 */
public class LoginTypePresenter implements LoginPageContract.LoginPagePresenter {

    private final LoginPageContract.LoginPageView view;
    /**
     * These hold the latest in-flight requests. A new call overwrites its field, so release
     * cancels only the most recent call of each kind.
     */
    private Call<GetLoginTypeResponseDto> loginCall;
    private Call<ResponseBody> captchaCall;

    public LoginTypePresenter(LoginPageContract.LoginPageView view) {
        this.view = view;
        view.setPresenter(this);
    }

    @Override
    public void release() {
        if (captchaCall != null) {
            captchaCall.cancel();
        }
        if (loginCall != null) {
            loginCall.cancel();
        }
    }

    @Override
    public void onCaptchaRefresh() {
        view.showLoading2();

        // Without a service instance there is nothing to call, so the page is left through goBack
        // instead of showing an error.
        if (SessionManager.getInstance().getDgServiceInstance() == null) {
            view.goBack();
            view.hideLoading2();
            return;
        }

        captchaCall = SessionManager.getInstance().getDgServiceInstance().captcha();
        captchaCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (!response.isSuccessful() || response.body() == null) {
                    view.goBack();
                } else {
                    // try-with-resources closes the response body once its stream has been decoded
                    // into a Bitmap.
                    try (ResponseBody body = response.body()) {
                        Bitmap imageBitmap = BitmapFactory.decodeStream(body.byteStream());
                        view.showCaptcha(imageBitmap);
                    }
                }
                view.hideLoading2();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A call cancelled by release also arrives here. Skipping goBack in that case
                // keeps a teardown from navigating away, while loading is still hidden.
                if (!call.isCanceled()) {
                    view.goBack();
                }
                view.hideLoading2();
            }
        });
    }

    @Override
    public void submitLoginType(GetLoginTypeRequestDto model) {
        view.showLoading2();

        if (SessionManager.getInstance().getDgServiceInstance() == null) {
            // The localized "common.error" text is used, with the Turkish literal as its fallback.
            view.showError4(TextResources.getText("common.error", "İşleminizi şu anda gerçekleştiremiyoruz."));
            view.hideLoading2();
            return;
        }

        loginCall = SessionManager.getInstance().getDgServiceInstance().getLoginType(model);
        loginCall.enqueue(new ResponseCallback<GetLoginTypeResponseDto>() {
            @Override
            public void onLoginRequired() {
                view.hideLoading2();
                view.onSessionExpired();
            }

            @Override
            public void onSuccess(GetLoginTypeResponseDto response) {
                view.handleLoginType(response);
                view.hideLoading2();
            }

            @Override
            public void onError(String errorMessage) {
                view.showError4(errorMessage);
                view.hideLoading2();
            }
        });
    }
}
