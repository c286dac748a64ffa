/*
 * Retrofit Callback that turns a response or failure into at most one of three hooks: onSuccess,
 * onError with display text, or onLoginRequired. HTTP-level problems and a missing body become
 * onError, with the common.error text from TextResources plus a parenthesized suffix. A 2xx body
 * is cast to BaseResponseDto, and its result code decides the hook.
 */
package com.sysabex.dssgate.service;

import android.text.TextUtils;

import com.sysabex.dssgate.client.dto.base.BaseResponseDto;
import com.sysabex.dssgate.client.dto.base.ResultStatusDto;
import com.sysabex.dssgate.util.TextResources;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class ResponseCallback<T> implements Callback<T> {
    public abstract void onSuccess(T responseBody);

    public abstract void onError(String detailMessage);

    public abstract void onLoginRequired();

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        // A cancelled call reaches no hook, so cancelling a request produces no error message.
        if (!call.isCanceled()) {
            onError(TextResources.getText("common.error", "\u0130\u015fleminizi \u015fu anda ger\u00e7ekle\u015ftiremiyoruz.") + " (Network Error)");
        }
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        // Non-2xx or null responses end here. The suffix is the status code, so a 503 gives
        // "(503)" and a 404 gives "(404)"; a missing response gives "(null)".
        if (response == null || !response.isSuccessful()) {
            if (response == null || response.code() > 499) {
                if (response != null) {
                    onError(TextResources.getText("common.error", "\u0130\u015fleminizi \u015fu anda ger\u00e7ekle\u015ftiremiyoruz.") + " (" + response.code() + ")");
                } else {
                    onError(TextResources.getText("common.error", "\u0130\u015fleminizi \u015fu anda ger\u00e7ekle\u015ftiremiyoruz.") + " (null)");
                }
            } else {
                onError(TextResources.getText("common.error", "\u0130\u015fleminizi \u015fu anda ger\u00e7ekle\u015ftiremiyoruz.") + " (" + response.code() + ")");
            }
        } else {
            T result = response.body();
            // T must be a BaseResponseDto type; a body of any other type throws ClassCastException
            // at this cast.
            BaseResponseDto baseResponseDto = (BaseResponseDto) result;

            if (baseResponseDto == null) {
                onError(TextResources.getText("common.error", "\u0130\u015fleminizi \u015fu anda ger\u00e7ekle\u015ftiremiyoruz.") + " (NULL)");
            } else {
                ResultStatusDto resultStatusDto = baseResponseDto.getResultStatus();

                // 0 means success and -100 means login required. Any other code, for example 7,
                // shows the server's resultMessage or, when that is empty, the fallback text with
                // the HTTP code, which is 2xx here, such as "(200)".
                switch (resultStatusDto.getResultCode()) {
                    case 0:
                        onSuccess(result);
                        break;
                    case -100:
                        onLoginRequired();
                        break;
                    default:
                        String resultMessage = resultStatusDto.getResultMessage();

                        if (!TextUtils.isEmpty(resultMessage)) {
                            onError(resultMessage);
                        } else {
                            onError(TextResources.getText("common.error", "\u0130\u015fleminizi \u015fu anda ger\u00e7ekle\u015ftiremiyoruz.") + " (" + response.code() + ")");
                        }
                        break;
                }
            }
        }
    }
}
