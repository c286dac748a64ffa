/*
 * Runs the change-password and captcha requests through the session's DG service with Retrofit and
 * reports the outcome to the view. The constructor registers itself with the view. Each request is
 * wrapped in showLoading2 and hideLoading2, and the two Call fields hold the latest requests so
 * that release can cancel them. When the session has no service instance, both methods report an
 * error to the view and send no request.
 */
package com.sysabex.dssgate.flow.changePassword;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.sysabex.dssgate.SessionManager;
import com.sysabex.dssgate.client.dto.request.ChangePasswordRequestDto;
import com.sysabex.dssgate.client.dto.response.ChangePasswordResponseDto;
import com.sysabex.dssgate.service.ResponseCallback;
import com.sysabex.dssgate.util.TextResources;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChangePasswordPresenterImpl implements ChangePasswordContract.Presenter {

    private final ChangePasswordContract.View2 view;
    /**
     * Only the latest call of each kind is kept, so starting a new one overwrites the reference
     * and release cancels only that one.
     */
    private Call<ChangePasswordResponseDto> changePasswordCall;
    private Call<ResponseBody> captchaCall;

    public ChangePasswordPresenterImpl(ChangePasswordContract.View2 view) {
        this.view = view;
        // This registration links the view to the presenter, so callers only need to construct it.
        view.setPresenter(this);
    }

    @Override
    public void release() {
        if (changePasswordCall != null) {
            changePasswordCall.cancel();
        }
        if (captchaCall != null) {
            captchaCall.cancel();
        }
    }

    @Override
    public void changePassword(ChangePasswordRequestDto changePasswordRequestDto) {
        view.showLoading2();
        if (SessionManager.getInstance().getDgServiceInstance() == null) {
            view.showError2(TextResources.getText("common.error", "İşleminizi şu anda gerçekleştiremiyoruz."));
            view.hideLoading2();
            return;
        }
        changePasswordCall = SessionManager.getInstance().getDgServiceInstance().changePassword(changePasswordRequestDto);
        // ResponseCallback sorts the outcome into login required, success or error, and each
        // branch hides the loading indicator first.
        changePasswordCall.enqueue(new ResponseCallback<ChangePasswordResponseDto>() {

            @Override
            public void onLoginRequired() {
                view.hideLoading2();
                view.onSessionExpired();
            }

            @Override
            public void onSuccess(ChangePasswordResponseDto succesData) {
                view.hideLoading2();
                view.showChangePasswordResult(succesData);
            }

            @Override
            public void onError(String errorMessage) {
                view.hideLoading2();
                view.showError2(errorMessage);
            }
        });

    }

    @Override
    public void refreshCaptcha() {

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
                // The body is a raw image stream and is closed in finally even if decoding throws.
                // BitmapFactory.decodeStream returns null for data it cannot decode, and that null
                // is passed on to showCaptcha.
                if (response.isSuccessful() && response.body() != null) {
                    Bitmap bitmap;
                    try {
                        bitmap = BitmapFactory.decodeStream(response.body().byteStream());
                    } finally {
                        response.body().close();
                    }
                    view.showCaptcha(bitmap);
                    view.hideLoading2();
                } else {
                    view.hideLoading2();
                    view.showCaptchaError();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Both network failures and cancelled calls end up here.
                view.hideLoading2();
                view.showCaptchaError();
            }
        });

    }
}
