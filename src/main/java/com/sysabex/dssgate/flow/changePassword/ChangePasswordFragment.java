/*
 * Shows the change-password form, fills it from fragment arguments, checks the input locally and
 * hands a filled ChangePasswordRequestDto to the presenter given through setPresenter. bindViews
 * looks up the views, sets up the region picker, the prefilled email and GSM, the localized labels
 * and the click handlers; the submit handler runs isFormValid before building the request. The
 * presenter answers through showChangePasswordResult, showCaptcha and showError2. A result that
 * asks for a captcha sets captchaRequired, which from then on makes the captcha field mandatory
 * and adds its token to each request. The presenter must be set before any click handler fires,
 * and it is released in onDestroy.
 */
package com.sysabex.dssgate.flow.changePassword;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.material.textfield.TextInputLayout;
import com.sysabex.dssgate.BaseFragment2;
import com.sysabex.dssgate.R;
import com.sysabex.dssgate.SessionManager;
import com.sysabex.dssgate.client.dto.request.ChangePasswordRequestDto;
import com.sysabex.dssgate.client.dto.response.ChangePasswordResponseDto;
import com.sysabex.dssgate.client.model.RegionCode;
import com.sysabex.dssgate.flow.regionSelect.DGRegionSelectActivity;
import com.sysabex.dssgate.util.GateHelper;
import com.sysabex.dssgate.util.ThemeStyler;
import com.sysabex.dssgate.view.DGButton;
import com.sysabex.dssgate.view.DGEditText;
import com.sysabex.dssgate.view.DGTextView;

public class ChangePasswordFragment extends BaseFragment2 implements ChangePasswordContract.View2 {

    /**
     * onActivityResult matches this code to recognize the reply from the region picker.
     */
    private static final int REQUEST_CODE_REGION = 777;
    private TextInputLayout emailWrapper;
    private DGEditText emailEdit;
    private TextInputLayout gsmWrapper;
    private DGEditText gsmEdit;
    private TextInputLayout currentPasswordWrapper;
    private DGEditText currentPasswordEdit;
    private DGEditText passwordEdit;
    private TextInputLayout passwordWrapper;
    private TextInputLayout passwordRepeatWrapper;
    private DGEditText passwordRepeatEdit;
    private ImageView captchaImage;
    private ImageView captchaRefreshButton;
    private DGButton submitButton;
    /**
     * Set once a server response asks for a captcha and never reset here, so the captcha stays
     * mandatory for the rest of this fragment's life.
     */
    private boolean captchaRequired;
    private RelativeLayout captchaLayout;
    private TextInputLayout captchaWrapper;
    private DGEditText captchaEdit;
    private ChangePasswordContract.Presenter presenter;
    private DGTextView regionView;
    /**
     * Region whose id is sent with the request. It stays null when the picker is hidden and no
     * region came in the arguments, and then no region id is sent.
     */
    private RegionCode regionCode;
    private DGTextView titleView;
    private DGTextView orView;

    /**
     * DGChangePasswordActivity copies its intent extras under these same keys.
     */
    public static final String EXTRA_SHOW_EXPIRATION_MESSAGE = "bundle.key.item";
    public static final String EXTRA_SID = "bundle.key.item.two";
    public static final String EXTRA_EMAIL = "bundle.key.item.three";
    public static final String EXTRA_REGION_CODE = "bundle.key.item.four";
    public static final String EXTRA_GSM = "bundle.key.item.five";

    /**
     * Packs the values into the arguments that bindViews reads; the region code is stored as a
     * Serializable and read back with a cast.
     */
    public static ChangePasswordFragment newInstance(boolean showExpirationMessage, String sid,String email, RegionCode regionCode, String gsm) {
        ChangePasswordFragment result = new ChangePasswordFragment();
        Bundle args = new Bundle();
        args.putBoolean(EXTRA_SHOW_EXPIRATION_MESSAGE, showExpirationMessage);
        args.putString(EXTRA_SID,sid);
        args.putString(EXTRA_EMAIL,email);
        args.putSerializable(EXTRA_REGION_CODE, regionCode);
        args.putString(EXTRA_GSM,gsm);
        result.setArguments(args);
        return result;
    }

    @Override
    public void showCaptcha(Bitmap captcha) {
        captchaImage.setImageBitmap(captcha);
    }

    @Override
    public void showCaptchaError() {

    }

    @Override
    public int getLayoutResource() {
        return R.layout.dg_fragment_changepassword;
    }

    @Override
    public void bindViews(View root) {

        captchaImage = (ImageView) root.findViewById(R.id.imageViewCaptcha);
        captchaRefreshButton = (ImageView) root.findViewById(R.id.imageViewCaptchaRefresh);
        submitButton = (DGButton) root.findViewById(R.id.buttonBottom);

        titleView = (DGTextView) root.findViewById(R.id.textViewTitle);
        orView = (DGTextView) root.findViewById(R.id.textViewOr);
        regionView = (DGTextView) root.findViewById(R.id.textViewGsmRegion);
        gsmWrapper = (TextInputLayout) root.findViewById(R.id.textInputLayoutGsmWrapper);
        emailWrapper = (TextInputLayout) root.findViewById(R.id.textInputLayoutEmailWrapper);
        currentPasswordWrapper = (TextInputLayout) root.findViewById(R.id.textInputLayoutCurrentPasswordWrapper);
        passwordWrapper = (TextInputLayout) root.findViewById(R.id.textInputLayoutPasswordWrapper);
        passwordRepeatWrapper = (TextInputLayout) root.findViewById(R.id.textInputLayoutPasswordRepeatWrapper);
        emailEdit = (DGEditText) root.findViewById(R.id.editTextEmail);
        gsmEdit = (DGEditText) root.findViewById(R.id.editTextGsm);
        currentPasswordEdit = (DGEditText) root.findViewById(R.id.editTextCurrentPassword);
        passwordEdit = (DGEditText) root.findViewById(R.id.editTextPassword);
        passwordRepeatEdit = (DGEditText) root.findViewById(R.id.editTextPasswordRepeat);
        captchaLayout = (RelativeLayout) root.findViewById(R.id.relativeLayoutCaptcha);
        captchaWrapper = (TextInputLayout) root.findViewById(R.id.textInputLayoutCaptcha);
        captchaEdit = (DGEditText) root.findViewById(R.id.editTextCaptcha);

        // With region display on, the picker starts at the session's default region and opens the
        // region selection screen for a result.
        if (SessionManager.getInstance().getAppConfig().isShowRegion()) {
            regionCode = SessionManager.getInstance().getDefaultRegion();
            regionView.setVisibility(View.VISIBLE);
            regionView.setText(regionCode.getRegionCode());
            regionView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // The field is read at click time, so the picker opens at the most recently
                    // chosen region.
                    startActivityForResult(DGRegionSelectActivity.createIntent(getContext(), regionCode.getId()),
                            REQUEST_CODE_REGION);
                }
            });
        } else {

            regionView.setVisibility(View.GONE);
        }
        // TextUtils.isEmpty below treats a missing (null) argument the same as an empty one.
        String email = "";
        String gsm = "";
        if(getArguments() != null) {
            email = getArguments().getString(EXTRA_EMAIL);
        }
        if(getArguments() != null) {
            gsm = getArguments().getString(EXTRA_GSM);
        }

        // The region from the arguments is applied only together with a prefilled GSM number. It
        // replaces the current region only when it is non-null, and the label is updated only when
        // some region is known.
        if(!TextUtils.isEmpty(gsm)) {

            RegionCode regionCode = getArguments() != null ? (RegionCode) getArguments().get(EXTRA_REGION_CODE) : null;

            if (regionCode != null) {
                this.regionCode = regionCode;
            }
            if (this.regionCode != null) {
                regionView.setText(this.regionCode.getRegionCode());
            }
            gsmEdit.setText(gsm);

        }

        if(!TextUtils.isEmpty(email)) {
            emailEdit.setText(email);
        }
        titleView.setText(getLocalizedString("changepassword.title"));
        orView.setText(getLocalizedString("changepassword.or.text"));
        submitButton.setText(getLocalizedString("changepassword.buttontitle"));
        gsmWrapper.setHint(getLocalizedString("changepassword.gsm.hint"));
        emailWrapper.setHint(getLocalizedString("changepassword.email.hint"));
        currentPasswordWrapper.setHint(getLocalizedString("changepassword.currentpassword.hint"));
        passwordWrapper.setHint(getLocalizedString("changepassword.newpassword.hint"));
        passwordRepeatWrapper.setHint(getLocalizedString("changepassword.newrepeatpassword.hint"));
        captchaWrapper.setHint(getLocalizedString("changepassword.captcha.hint"));
        captchaRefreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The new image arrives later through showCaptcha.
                presenter.refreshCaptcha();
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // isFormValid() shows its own error messages, including when the captcha is
                // required but empty.
                if (isFormValid()) {

                    // GSM and email are both sent as typed, even when one is empty, because
                    // isFormValid needs only one of them.
                    ChangePasswordRequestDto request = new ChangePasswordRequestDto();
                    String resultGsm = gsmEdit.getText().toString();
                    String resultEmail = emailEdit.getText().toString();
                    String oldPassword = currentPasswordEdit.getText().toString();
                    String newPassword = passwordEdit.getText().toString();
                    request.setMsisdn(resultGsm);
                    request.setEmail(resultEmail);
                    if (regionCode != null) {
                        request.setRegionCodeId(regionCode.getId());
                    }
                    // The token is the text typed for the image shown after the server asked for a
                    // captcha.
                    if (captchaRequired) {
                        request.setCaptchaToken(captchaEdit.getText().toString());
                    }
                    request.setOldPassword(oldPassword);
                    request.setNewPassword(newPassword);
                    presenter.changePassword(request);
                }
            }
        });

        // When the expiration flag is set in the arguments, an extra info message appears as soon
        // as the views are bound.
        if (getArguments() != null) {
            if (getArguments().getBoolean(EXTRA_SHOW_EXPIRATION_MESSAGE)) {
                showInfoMessage(getLocalizedString("changepassword.dialog.description"));
            }
        }
    }

    @Override
    public void showChangePasswordResult(ChangePasswordResponseDto changePasswordResult) {

        // These two fields are cleared on every result, so after a captcha request the user must
        // type the current and new password again before resubmitting.
        currentPasswordEdit.clearText();
        passwordEdit.clearText();

        // A captcha demand replaces the success dialog: the form stays open and an image is
        // fetched. Otherwise the server's result message is shown, and dismissing it closes the
        // activity.
        if (changePasswordResult.getShowCaptcha()) {
            captchaRequired = true;
            showCaptchaField();
        } else {
            showInfoDialog(changePasswordResult.getResultStatus().getResultMessage(), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    closeActivity();
                }
            });
        }
    }

    @Override
    public void setPresenter(ChangePasswordContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void applyTheme(ThemeStyler styler) {
        styler.styleTitleText(titleView);
        styler.styleDescriptionText(orView);
        styler.styleTextInput(gsmWrapper);
        styler.styleTextInput(emailWrapper);
        styler.styleTextInput(currentPasswordWrapper);
        styler.styleTextInput(passwordRepeatWrapper);
        styler.styleTextInput(passwordWrapper);
        styler.stylePositiveButton(submitButton);
    }

    @Override
    public String getTitleText() {
        return "Şifre değiştirme ekranı";
    }

    /**
     * Errors from the presenter use the same display as the local validation messages.
     */
    @Override
    public void showError2(String errorMessage) {
        showErrorMessage(errorMessage);
    }

    /**
     * Checks run in a fixed order and stop at the first failure, each showing one localized error:
     * the captcha when required, then the required fields, matching passwords, email format and
     * finally the minimum length.
     */
    private boolean isFormValid() {

        if (captchaRequired && TextUtils.isEmpty(captchaEdit.getText().toString())) {
            showErrorMessage(getLocalizedString("fields.are.empty"));
            return false;
        }

        String gsm = gsmEdit.getText().toString();
        String email = emailEdit.getText().toString();
        String currentPassword = currentPasswordEdit.getText().toString();
        String password = passwordEdit.getText().toString();
        String passwordRepeat = passwordRepeatEdit.getText().toString();

        if (TextUtils.isEmpty(gsm) && TextUtils.isEmpty(email) || TextUtils.isEmpty(currentPassword) || TextUtils.isEmpty(password) || TextUtils.isEmpty(passwordRepeat)) {
            showErrorMessage(getLocalizedString("fields.are.empty"));
            return false;
        } else if (!password.equals(passwordRepeat)) {
            showErrorMessage(getLocalizedString("password.fields.are.not.same"));
            return false;
        } else if (!TextUtils.isEmpty(email) && !GateHelper.isEmail(email)) {
            showErrorMessage(getLocalizedString("email.is.not.valid"));
            return false;
        }
        // The repeat equals the password at this point, so this tests the new password's length:
        // "abc12" (5 characters) fails and "abc123" (6 characters) passes.
        if (passwordRepeat.length() < 6) {
            showErrorMessage(getLocalizedString("password.format.error"));
            return false;
        }

        return true;
    }

    /**
     * Makes the captcha row visible and asks the presenter for an image.
     */
    private void showCaptchaField() {
        captchaLayout.setVisibility(View.VISIBLE);
        presenter.refreshCaptcha();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The chosen region comes back in the result extras under "bundle.key.item". A null value
        // leaves the label unchanged, but regionCode becomes null, so no region id is sent.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_REGION) {
            regionCode = (RegionCode) data.getExtras().get("bundle.key.item");
            if (regionCode != null) {
                regionView.setText(regionCode.getRegionCode());
            }
        }
    }

    @Override
    public void onDestroy() {
        // Cancels any pending change-password or captcha request through the presenter before the
        // fragment is torn down.
        if (presenter != null) {
            presenter.release();
        }
        super.onDestroy();
    }
}
