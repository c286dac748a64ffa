/*
 * Shows the password entry screen, optionally with a captcha, and turns user actions into
 * presenter calls. bindViews reads back the arguments stored by newInstance to fill the
 * identifier, region and source fields and to decide whether the captcha row starts visible. The
 * continue button validates the input, builds a request from the password (plus the captcha text
 * while the captcha is shown) and hands it to the presenter, which answers through
 * showLoginResult, showLoginError or the captcha callbacks. A response asking for a captcha
 * reveals and reloads the captcha row; any other response goes to the dispatcher, which may start
 * the next flow activity.
 */
package com.sysabex.dssgate.flow.passwordLogin;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.material.textfield.TextInputLayout;
import com.sysabex.dssgate.BaseFragment2;
import com.sysabex.dssgate.R;
import com.sysabex.dssgate.client.dto.request.PasswordLoginRequestDto;
import com.sysabex.dssgate.client.dto.response.PasswordLoginResponseDto;
import com.sysabex.dssgate.client.model.RegionCode;
import com.sysabex.dssgate.dispatcher.DGDispatcherActivity;
import com.sysabex.dssgate.flow.changePassword.DGChangePasswordActivity;
import com.sysabex.dssgate.flow.resetPassword.DGResetPasswordActivity;
import com.sysabex.dssgate.util.GateHelper;
import com.sysabex.dssgate.util.ThemeStyler;
import com.sysabex.dssgate.view.DGButton;
import com.sysabex.dssgate.view.DGEditText;
import com.sysabex.dssgate.view.DGTextView;

public class PasswordLoginFragment extends BaseFragment2 implements PasswordLoginContract.PasswordLoginView {

    DGTextView titleText;
    TextInputLayout passwordLayout;
    DGEditText passwordField;
    DGTextView changePasswordText;
    DGTextView forgotPasswordText;
    TextInputLayout captchaLayout;
    DGEditText captchaField;
    ImageView captchaImage;
    ImageView captchaRefreshButton;
    DGButton continueButton;
    LinearLayout changePasswordContainer;
    LinearLayout forgotPasswordContainer;
    /**
     * Boxed flag set in bindViews and toggled by showCaptchaField and hideCaptchaField; it is
     * unboxed in the click handler and in validateInput, so it must be assigned before either
     * runs.
     */
    Boolean showCaptcha;
    RegionCode regionCode;
    String userIdentifier;
    String secondaryIdentifier;
    /**
     * Assigned by the presenter's constructor through setPresenter; showCaptchaField calls
     * loadCaptcha on it, so it must be set before bindViews runs with the captcha enabled.
     */
    private PasswordLoginContract.PasswordLoginPresenter presenter;
    private RelativeLayout captchaContainer;
    String sourceFlag;

    public static PasswordLoginContract.PasswordLoginPresenter getPresenter(PasswordLoginFragment fragment) {
        return fragment.presenter;
    }

    /**
     * True means the input is invalid; validateInput has already shown the matching error message
     * by the time this returns.
     */
    public static boolean hasValidationError(PasswordLoginFragment fragment) {
        return fragment.validateInput();
    }

    @Override
    public int getLayoutResource() {
        return R.layout.dg_fragment_password_login;
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     *
     *
     * @return A new instance of fragment PasswordLoginFragment.
     */
    public static PasswordLoginFragment newInstance(Boolean captchaNeeded,String registerMsisdn,String resetPasswordEmail, RegionCode regionCode,String sourceFlag) {
        // The keys match the ones the host activity read from its intent, and bindViews reads them
        // back with the same keys. captchaNeeded is unboxed by putBoolean, so a null value would
        // throw.
        PasswordLoginFragment fragment = new PasswordLoginFragment();
        Bundle args = new Bundle();
        args.putBoolean("bundle.key.item", captchaNeeded);
        args.putString("bundle.key.item.two", registerMsisdn);
        args.putString("bundle.key.item.three", resetPasswordEmail);
        args.putSerializable("bundle.key.item.four",regionCode);
        args.putString("bundle.key.item.five",sourceFlag);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void showCaptchaImage(Bitmap captcha) {
        captchaImage.setImageBitmap(captcha);
    }

    @Override
    public void bindViews(View view) {
        captchaRefreshButton = view.findViewById(R.id.imageViewCaptchaRefresh);
        captchaImage = view.findViewById(R.id.imageViewCaptcha);
        titleText = view.findViewById(R.id.textViewLoginTitle);
        passwordField = view.findViewById(R.id.editTextLoginPassword);
        captchaContainer = view.findViewById(R.id.relativeLayoutCaptcha);
        captchaLayout = view.findViewById(R.id.textInputLayoutCaptcha);
        captchaField = view.findViewById(R.id.editTextCaptcha);
        forgotPasswordText = view.findViewById(R.id.textViewForgetPassword);
        changePasswordText = view.findViewById(R.id.textViewChangePassword);
        passwordLayout = view.findViewById(R.id.editTextLoginPasswordWrapper);
        continueButton = view.findViewById(R.id.buttonPasswordContinue);
        changePasswordContainer = view.findViewById(R.id.linearLayoutChangePasword);
        forgotPasswordContainer = view.findViewById(R.id.linearLayoutForgotPasword);



        captchaLayout.setHint(getLocalizedString("loginpage.captchatext.hint"));
        titleText.setText(getLocalizedString("loginpage.login.button.title"));
        passwordLayout.setHint(getLocalizedString("loginpage.passwordtext.hint"));
        changePasswordText.setText(getLocalizedString("loginpage.changepassword.button.title"));
        forgotPasswordText.setText(getLocalizedString("loginpage.forgotpassword.button.title"));
        continueButton.setText(getLocalizedString("loginpage.login.button.title"));

        // Each read falls back to null when there is no arguments bundle, so the listeners below
        // may pass nulls on to the next activities.
        regionCode = getArguments() != null ? (RegionCode) getArguments().get("bundle.key.item.four") : null;
        userIdentifier = getArguments() != null ?  getArguments().getString("bundle.key.item.two") : null;
        secondaryIdentifier = getArguments() != null ?  getArguments().getString("bundle.key.item.three") : null;
        sourceFlag = getArguments() != null ?  getArguments().getString("bundle.key.item.five") : null;
        changePasswordContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every activity this fragment starts uses request code 666.
                startActivityForResult(DGChangePasswordActivity.newIntent(getContext(),false,userIdentifier,secondaryIdentifier,regionCode, sourceFlag), 666);
            }
        });

        forgotPasswordContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivityForResult(DGResetPasswordActivity.newIntent(getContext(),secondaryIdentifier,sourceFlag, regionCode), 666);
            }
        });

        captchaRefreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Fetches a fresh captcha image; the presenter shows and hides the loading
                // indicator around the request.
                getPresenter(PasswordLoginFragment.this).loadCaptcha();
            }
        });

        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The validation error is already displayed, so the click just stops here.
                if(PasswordLoginFragment.hasValidationError(PasswordLoginFragment.this))
                    return;
                PasswordLoginRequestDto loginRequestDto = new PasswordLoginRequestDto();
                loginRequestDto.setPassword(passwordField.getText().toString());
                // The captcha text is added only while the captcha row is shown; otherwise the
                // request carries no captcha value.
                if (showCaptcha)
                    loginRequestDto.setCaptcha(captchaField.getText().toString());
                PasswordLoginFragment.getPresenter(PasswordLoginFragment.this).login(loginRequestDto);
            }
        });

        // This runs last, after the texts and listeners are bound, so the captcha load starts on a
        // ready screen. With no arguments the captcha stays hidden.
        showCaptcha = getArguments() != null ? getArguments().getBoolean("bundle.key.item") : false;
        if (showCaptcha) {
            showCaptchaField();
        } else {
            hideCaptchaField();
        }

    }

    @Override
    public void showLoginResult(PasswordLoginResponseDto passwordLoginResponseDto) {
        // The password is cleared on every result, so any retry needs it typed again.
        passwordField.clearText();
        // When the server asks for a captcha, its message is shown and the captcha row is revealed
        // and reloaded, and no next flow is started.
        if (passwordLoginResponseDto.getShowCaptcha()) {
            showErrorMessage(passwordLoginResponseDto.getResultStatus().getResultMessage());
            showCaptchaField();
        } else {
            GateHelper.handleLoginResponse(getActivity(), passwordLoginResponseDto, "Şifreli giriş");
            Intent lIntent;
            // createFlowIntent picks the next activity from the flow type; when it returns null,
            // nothing is started and this screen stays.
            if ((lIntent = DGDispatcherActivity.createFlowIntent(
                    getActivity(),
                    passwordLoginResponseDto.getResultStatus().getFlowType(),
                    GateHelper.toBundle(passwordLoginResponseDto))) != null) {
                startActivityForResult(lIntent, 666, GateHelper.toBundle(passwordLoginResponseDto));
            }
        }
    }

    @Override
    public void setPresenter(PasswordLoginContract.PasswordLoginPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void applyTheme(ThemeStyler styler) {
        styler.styleTitleText(titleText);
        styler.styleTextInput(passwordLayout);
        styler.styleTextInput(captchaLayout);
        styler.styleDescriptionText(changePasswordText);
        styler.styleDescriptionText(forgotPasswordText);
        styler.stylePositiveButton(continueButton);
    }

    @Override
    public void showLoginError(String errorText) {
        // The error text is passed to GateHelper before it is shown, and the password is cleared
        // just as after a result.
        GateHelper.sendFlowRequest(getActivity(),errorText,"Şifreli giriş");
        passwordField.clearText();
        showErrorMessage(errorText);
    }


    /**
     * Returns true on error after showing a message. Checks run in order: empty password, then
     * length under 6, then an empty captcha while the captcha is shown. For example, "abc12" has
     * length 5 and gives the format error; a six-character password with the captcha shown but
     * left empty gives the empty-fields error.
     */
    private boolean validateInput() {
        String errorMessage;

        if (!TextUtils.isEmpty(passwordField.getText())) {
            if (passwordField.getText().length() < 6) {
                errorMessage = getLocalizedString("password.format.error");
                showErrorMessage(errorMessage);
                return true;
            } else if (showCaptcha && TextUtils.isEmpty(captchaField.getText())) {
                errorMessage = getLocalizedString("fields.are.empty");
                showErrorMessage(errorMessage);
                return true;
            }

            return false;
        } else {
            errorMessage = getLocalizedString("fields.are.empty");
            showErrorMessage(errorMessage);
            return true;
        }
    }

    /**
     * The flag is set before loading so that a later continue press includes the captcha text;
     * each call also fetches a new image.
     */
    private void showCaptchaField() {
        showCaptcha = true;
        presenter.loadCaptcha();
        captchaContainer.setVisibility(View.VISIBLE);
    }

    private void hideCaptchaField() {
        showCaptcha = false;
        // INVISIBLE hides the row but keeps its space in the layout.
        captchaContainer.setVisibility(View.INVISIBLE);
    }

    @Override
    public void showCaptchaError() {
        // A captcha failure shows the generic error rather than any server text.
        showDefaultError();
    }

    @Override
    public void onDestroy() {
        // Cancels pending captcha and login calls so their callbacks stop reaching this view; the
        // check covers the case where no presenter was ever attached.
        if (presenter != null) {
            presenter.release();
        }
        super.onDestroy();
    }

    @Override
    public String getTitleText() {
        return "Şifreyi girme ekranı";
    }
}
