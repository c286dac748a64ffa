/*
 * Collects phone number, region, email and a repeated password, checks them locally, then hands a
 * request to the presenter, which answers through showRegisterError or showMcLogin. bindViews
 * configures the views from the session's app config and closes the screen with an error when that
 * config is missing. The region is picked in DGRegionSelectActivity under request code 777, and MC
 * login is started under 555. onDestroy releases the presenter so that a pending registration call
 * is cancelled.
 */
package com.sysabex.dssgate.flow.register;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.View;

import com.google.android.material.textfield.TextInputLayout;
import com.sysabex.dssgate.BaseFragment2;
import com.sysabex.dssgate.R;
import com.sysabex.dssgate.SessionManager;
import com.sysabex.dssgate.client.dto.request.RegisterUserInfoRequestDto;
import com.sysabex.dssgate.client.dto.response.McLoginResultResponseDto;
import com.sysabex.dssgate.client.dto.response.RegisterUserInfoResponseDto;
import com.sysabex.dssgate.client.model.RegionCode;
import com.sysabex.dssgate.flow.mcLogin.DGMCLoginActivity;
import com.sysabex.dssgate.flow.regionSelect.DGRegionSelectActivity;
import com.sysabex.dssgate.util.EmailValidator;
import com.sysabex.dssgate.util.GateHelper;
import com.sysabex.dssgate.util.ThemeStyler;
import com.sysabex.dssgate.view.DGButton;
import com.sysabex.dssgate.view.DGEditText;
import com.sysabex.dssgate.view.DGTextView;

public class RegisterFragment extends BaseFragment2 implements RegisterContract.RegisterView {
    private DGTextView titleView;
    private DGTextView regionView;
    private TextInputLayout gsmLayout;
    private DGEditText gsmEditText;

    private TextInputLayout emailLayout;
    private DGEditText emailEditText;

    private TextInputLayout passwordLayout;
    private DGEditText passwordEditText;

    private TextInputLayout password2Layout;
    private DGEditText password2EditText;
    private DGTextView requiredText;
    private DGTextView requiredStarText;

    private DGButton confirmButton;
    private RegisterContract.RegisterPresenter presenter;

    /**
     * Region sent with the request. It starts as the session default and is replaced by the
     * picker's result.
     */
    RegionCode selectedRegion;
    /**
     * Email of the device's Google account, if one is found. It prefills the email field, and the
     * request is flagged as a Google account when the submitted email still equals it.
     */
    String googleAccountEmail;

    @Override
    public int getLayoutResource() {
        return R.layout.dg_fragment_register;
    }

    @Override
    public void bindViews(View v) {
        this.titleView = v.findViewById(R.id.textViewRegisterTitle);
        this.regionView = v.findViewById(R.id.textViewGsmRegion);
        this.gsmLayout = v.findViewById(R.id.textInputLayoutGsmWrapper);
        this.gsmEditText = v.findViewById(R.id.editTextGsm);
        this.emailLayout = v.findViewById(R.id.textInputLayoutEmailWrapper);
        this.emailEditText = v.findViewById(R.id.editTextEmail);
        this.passwordLayout = v.findViewById(R.id.textInputLayoutPasswordWrapper);
        this.passwordEditText = v.findViewById(R.id.editTextPassword);
        this.password2Layout = v.findViewById(R.id.textInputLayoutPassword2Wrapper);
        this.password2EditText = v.findViewById(R.id.editTextPassword2);
        this.requiredText = v.findViewById(R.id.textViewRegisterRequired);
        this.requiredStarText = v.findViewById(R.id.textViewRegisterRequiredStar);
        this.confirmButton = v.findViewById(R.id.buttonRegisterConfirm);

        passwordEditText.setTransformationMethod(new PasswordTransformationMethod());
        password2EditText.setTransformationMethod(new PasswordTransformationMethod());

        // Everything below reads the app config, so without it the screen finishes with an error
        // before anything else is set up.
        if (SessionManager.getInstance().getAppConfig() == null)
        {

            finishWithError();
            return;
        }


        // The region label is shown only when the config asks for it; otherwise submitRegistration
        // sends region id 0.
        regionView.setVisibility(
                SessionManager.getInstance().getAppConfig().isShowRegion() ?
                        View.VISIBLE : View.GONE

        );


        selectedRegion = SessionManager.getInstance().getDefaultRegion();
        regionView.setText(selectedRegion.getRegionCode());

        regionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the current region id so the picker can mark it; the choice comes back in
                // onActivityResult under 777.
                startActivityForResult(DGRegionSelectActivity.createIntent(getContext(), selectedRegion.getId()), 777);
            }
        });

        googleAccountEmail = GateHelper.getGoogleEmail(getContext());
        if(!TextUtils.isEmpty(googleAccountEmail)){
            emailEditText.setText(googleAccountEmail);
        }

        titleView.setText(getLocalizedString("register.title"));
        // A trailing * marks each required field, matching the legend set on requiredText.
        gsmLayout.setHint(getLocalizedString("register.gsm.hint") + "*");
        passwordLayout.setHint(getLocalizedString("register.password.hint") + "*");
        password2Layout.setHint(getLocalizedString("register.password2.hint") + "*");
        requiredText.setText("*" + " " + getLocalizedString("register.mandatory.text"));
        confirmButton.setText(getLocalizedString("register.button"));
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitRegistration();
            }
        });

        // Email is marked required only when the config does not make it optional, and
        // validateForm applies the same rule.
        String emailHintText = SessionManager.getInstance().getAppConfig().isRegisterEmailOptional() ? getLocalizedString("register.email.hint") :getLocalizedString("register.email.hint") + "*";
        this.emailLayout.setHint(emailHintText);
    }

    @Override
    public void showResult(McLoginResultResponseDto result){

        // The result message is shown in an error dialog first. The base class's showResult runs
        // only when the dialog's click listener fires.
        showErrorDialog(result.getResultStatus().getResultMessage(), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RegisterFragment.super.showResult(result);
            }
        });

    }

    @Override
    public String getTitleText() {
        return "Kayıt ekranı";
    }

    @Override
    public void showRegisterError(String message) {
        showErrorMessage(message);
    }

    @Override
    public void showMcLogin(RegisterUserInfoResponseDto responseDto) {
        startActivityForResult(DGMCLoginActivity.createIntent(getContext(), responseDto.getMcUrl()), 555);
    }

    public static RegisterFragment newInstance() {

        return new RegisterFragment();
    }

    /**
     * Returns true when the form has an error, which is already shown to the user, and false when
     * it is valid. Checks run in order and only the first failure is reported: empty required
     * fields, different passwords, a password shorter than 6 characters, then a malformed email.
     * For example, "abc" typed twice passes the match check but fails the length check.
     */
    private boolean validateForm() {
        String error = null;
        if (TextUtils.isEmpty(gsmEditText.getText()) ||
                (!SessionManager.getInstance().getAppConfig().isRegisterEmailOptional() && TextUtils.isEmpty(emailEditText.getText())) ||
                TextUtils.isEmpty(passwordEditText.getText()) ||
                TextUtils.isEmpty(password2EditText.getText())) {
            error = getLocalizedString("fields.are.empty");
        } else if (!passwordEditText.getText().toString().equals(password2EditText.getText().toString())) {
            error = getLocalizedString("password.fields.are.not.same");
        } else if (passwordEditText.getText().length() < 6) {
            error = getLocalizedString("password.format.error");
        } else if(!TextUtils.isEmpty(emailEditText.getText()) && ! EmailValidator.isEmail(emailEditText.getText())) {
            error = getLocalizedString("email.is.not.valid");
        }
        if (error != null) {
            showErrorMessage(error);

            return true;
        }
        return false;
    }

    public void submitRegistration() {
        if (validateForm()) return;
        RegisterUserInfoRequestDto requestDto = new RegisterUserInfoRequestDto();
        // Region id 0 is sent when the region picker is hidden.
        requestDto.setRegionCodeId(SessionManager.getInstance().getAppConfig().isShowRegion() ? selectedRegion.getId() : 0);
        requestDto.setMsisdn(gsmEditText.getText().toString());
        requestDto.setEmail(emailEditText.getText().toString());
        requestDto.setPassword(passwordEditText.getText().toString());
        // If no Google email was found, googleAccountEmail is null, equals returns false and the
        // flag stays unset.
        if(emailEditText.getText().toString().equals(googleAccountEmail)){
            requestDto.setGoogleAccount(true);
        }
        presenter.register(requestDto);
    }

    @Override
    public void setPresenter(RegisterContract.RegisterPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the region picker's result (777) is handled here.
        if (resultCode == Activity.RESULT_OK && requestCode == 777) {
            selectedRegion = (RegionCode) data.getExtras().get("bundle.key.item");
            // The label is updated only when a region came back.
            if (selectedRegion != null) {
                regionView.setText(selectedRegion.getRegionCode());
            }
        }
    }

    @Override
    public void applyTheme(ThemeStyler themeStyler) {
        themeStyler.styleTitleText(titleView);
        themeStyler.styleTextInput(gsmLayout);
        themeStyler.styleTextInput(emailLayout);
        themeStyler.styleTextInput(passwordLayout);
        themeStyler.styleTextInput(password2Layout);
        themeStyler.styleRoundedButton(confirmButton, false);
        themeStyler.styleDescriptionText(requiredText);
        themeStyler.styleDescriptionText(requiredStarText);


    }

    @Override
    public void onDestroy() {
        // The presenter may never have been set. release cancels a registration call that is still
        // in flight.
        if(presenter != null) {
            presenter.release();
        }
        super.onDestroy();
    }
}
