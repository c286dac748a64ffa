/*
 * Base fragment for the flow's screens and the view side of the login presenter contract.
 * onCreateView inflates the subclass layout, fires a screen-view analytics call whose outcome is
 * ignored, then lets the subclass bind its views and apply a ThemeStyler. Dialog helpers wrap
 * DialogHelper with localized texts from TextResources, and a single ProgressDialog2 is held while
 * loading. Outcomes go back to the host activity's caller as RESULT_OK with a DGResult under
 * "bundle.key.item", and then the host finishes. The presenter given through setPresenter is
 * released in onDestroy.
 */
package com.sysabex.dssgate;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.sysabex.dssgate.client.dto.request.McLoginResultRequestDto;
import com.sysabex.dssgate.client.dto.response.McLoginResultResponseDto;
import com.sysabex.dssgate.dialog.DialogHelper;
import com.sysabex.dssgate.dialog.ProgressDialog2;
import com.sysabex.dssgate.dispatcher.DGDispatcherActivity;
import com.sysabex.dssgate.flow.mcLogin.McLoginContract.McLoginPresenter;
import com.sysabex.dssgate.flow.mcLogin.McLoginContract.McLoginView;
import com.sysabex.dssgate.flow.mcLogin.McLoginResultPresenter;
import com.sysabex.dssgate.model.result.DGResult;
import com.sysabex.dssgate.model.result.DGResultType;
import com.sysabex.dssgate.util.GateHelper;
import com.sysabex.dssgate.util.TextResources;
import com.sysabex.dssgate.util.ThemeStyler;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class BaseFragment2 extends Fragment implements McLoginView {

    protected Dialog alertDialog;

    /**
     * Holds at most one progress dialog; it is null whenever none is showing.
     */
    protected Dialog progressDialog;

    private McLoginPresenter presenter;

    public abstract int getLayoutResource();

    public abstract void bindViews(View view);

    public abstract void applyTheme(ThemeStyler sky);

    public abstract String getTitleText();


    public Dialog showDefaultError() {
        // Uses the localized "common.error" text with no button listener.
        return showErrorDialog(getLocalizedString("common.error"), null);
    }

    public Dialog showErrorMessage(String message) {
        return showErrorDialog(message, null);
    }

    /**
     * Error dialogs get the localized error title and OK label; createDialog is the single place
     * that calls DialogHelper.showErrorDialog, so overriding it changes every error dialog here.
     */
    public Dialog showErrorDialog(String message, View.OnClickListener listener) {
        return createDialog(getLocalizedString("popup.error.title"), message, getLocalizedString("common.ok"), listener);
    }

    public Dialog showInfoMessage(String message) {
        return DialogHelper.showInfoDialog(getContext(), getLocalizedString("popup.info.title"), message, getLocalizedString("common.ok"), null);
    }

    public Dialog showInfoDialog(String message, View.OnClickListener listener) {
        return DialogHelper.showInfoDialog(getContext(), getLocalizedString("popup.info.title"), message, getLocalizedString("common.ok"), listener);
    }

    public String getLocalizedString(String key) {
        return TextResources.getText(key);
    }

    public Object getArgument(String key) {
        // Returns null both when the fragment has no arguments and when the key is absent.
        if (getArguments() == null) {
            return null;
        }
        return getArguments().get(key);
    }

    public Dialog createDialog(String title, String message, String buttonText, View.OnClickListener listener) {
        return DialogHelper.showErrorDialog(getContext(), title, message, buttonText, listener);
    }

    public String getStringArgument(String key, String defaultValue) {
        if (getArguments() == null) {
            return defaultValue;
        }
        // Bundle.getString returns defaultValue when the key is missing or maps to null.
        return getArguments().getString(key, defaultValue);
    }

    public void showLoading2() {
        // Dismissing first keeps only one dialog open, so repeated calls do not stack dialogs.
        hideLoading2();
        progressDialog = new ProgressDialog2(getContext());
        progressDialog.show();
    }

    public void hideLoading2() {
        // Does nothing when no dialog is held, so it can be called repeatedly, as showLoading2
        // does.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    public Dialog createTwoButtonDialog(String title, String infoText, String okButtonText, View.OnClickListener okListener, String cancelButtonText, View.OnClickListener cancelListener) {
        return DialogHelper.showInfoTwoButtonDialog(getContext(), title, infoText, okButtonText, okListener, cancelButtonText, cancelListener);
    }

    public void finishWithCode(int resultCode) {
        // Sets the code with no data intent; nothing happens if getActivity returns null because
        // the fragment is detached.
        finishActivityWithCode(getActivity(), resultCode);
    }

    public void finishWithResult(int resultCode, Intent data) {
        if (getActivity() != null) {
            getActivity().setResult(resultCode, data);
            getActivity().finish();
        }
    }

    public void finishActivity(Activity activity) {
        if (activity != null) {
            activity.finish();
        }
    }

    public void finishActivityWithCode(Activity activity, int resultCode) {
        if (activity != null) {
            activity.setResult(resultCode);
            activity.finish();
        }
    }


    public void finishActivityWithResult(Activity activity, Intent data) {
        if (activity != null) {
            // Always RESULT_OK; the DGResult inside data carries the real outcome.
            activity.setResult(Activity.RESULT_OK, data);
            activity.finish();
        }
    }

    /**
     * Prepare the result data and close this fragment and activity which is hosting
     */
    public void finishWithData(Intent intent) {
        finishActivityWithResult(getActivity(), intent);
    }

    @Override
    public void showResult(McLoginResultResponseDto mcLoginResultResponseDto) {
        // The response is handed to GateHelper first, then its result status supplies the flow
        // type used to build the next activity's intent.
        GateHelper.handleLoginResponse(getActivity(), mcLoginResultResponseDto, "Hızlı Giriş");

        Intent intent = DGDispatcherActivity.createFlowIntent(getActivity(), mcLoginResultResponseDto.getResultStatus().getFlowType(), GateHelper.toBundle(mcLoginResultResponseDto));
        // When createFlowIntent returns null, nothing is started and the fragment stays on screen.
        if (intent != null) {
            // A bundle built from the response goes both into the intent and in as start options;
            // request code 666 makes onActivityResult pass the child's result up.
            startActivityForResult(intent, 666, GateHelper.toBundle(mcLoginResultResponseDto));
        }
    }

    @Override
    public void setPresenter(McLoginPresenter presenter) {
        this.presenter = presenter;
    }

    public void onLoginSuccess(String SessionKey, String htmlContent) {
        // The HTML content is stored only when it is non-empty; the session key goes back in a
        // SUCCESS_LOGIN result either way.
        if (!TextUtils.isEmpty(htmlContent)) {
            GateHelper.storeKey(getContext(), htmlContent);
        }

        Intent intent = new Intent();
        DGResult result = new DGResult(SessionKey, DGResultType.SUCCESS_LOGIN);
        intent.putExtra("bundle.key.item", result);

        finishWithData(intent);
    }

    public void onSessionExpired() {
        Intent intent = new Intent();
        DGResult result = new DGResult(DGResultType.ERROR_SESSION_LOST);
        intent.putExtra("bundle.key.item", result);
        finishWithData(intent);
    }

    public void finishWithError() {
        Intent intent = new Intent();
        DGResult result = new DGResult(DGResultType.ERROR_APPLICATON, DGResultType.ERROR_APPLICATON.getResultMessage());
        intent.putExtra("bundle.key.item", result);
        finishWithData(intent);
    }

    /**
     * Close activity this fragment is hosting
     */
    public void closeActivity() {
        finishActivity(getActivity());
    }

    @Override
    public void showLoading() {
        showLoading2();
    }

    @Override
    public void hideLoading() {
        hideLoading2();
    }

    @Override
    public void showError(String message) {
        // The message goes to GateHelper with the same label as showResult uses, before the error
        // dialog appears.
        GateHelper.sendFlowRequest(getActivity(), message, "Hızlı Giriş");
        showErrorMessage(message);
    }

    @Override
    public void showRetryOption() {
        // The retry option ends the flow with an ERROR_SESSION_LOST result rather than retrying.
        onSessionExpired();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Matches the host activity's codes: a successful child result is passed to the host's
        // caller and the host finishes.
        if (resultCode == Activity.RESULT_OK && (requestCode == 666 ||
                requestCode == 555 || requestCode == 444)) {
            finishWithResult(resultCode, data);
        } else if (resultCode == 100) {
            if (presenter == null) {
                new McLoginResultPresenter(this);
            }
            McLoginResultRequestDto mcLoginResultModelRequest = new McLoginResultRequestDto();
            presenter.submitLogin(mcLoginResultModelRequest);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(getLayoutResource(), container, false);

        // The call is enqueued asynchronously with empty callbacks, so inflation does not wait for
        // it and any failure is dropped.
        SessionManager.getInstance().trackScreenView(getContext(), getTitleText())
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, final Response<ResponseBody> response) {

                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, final Throwable t) {

                    }
                });

        // bindViews runs before applyTheme, so styling can reach the views bound there.
        bindViews(rootView);

        ThemeStyler styler = new ThemeStyler(this);
        applyTheme(styler);

        return rootView;
    }

    @Override
    public void onDestroy() {
        // The presenter is released before super.onDestroy, and only when one was set.
        if (presenter != null) {
            presenter.release();
        }
        super.onDestroy();
    }

}
