/*
 * Login form where the user enters either a phone number, with an optional region, or an email,
 * plus a captcha when required, and asks the presenter for the login type. Touching one input
 * hides the other and adds a clear icon on its right. Clearing, emptying or backspacing an empty
 * field calls resetForm to show both inputs again. The presenter's answer either turns the captcha
 * on or, through the dispatcher, opens the flow named by the response's flow type. The presenter
 * must be set before bindViews runs, because enableCaptcha calls it.
 */
package com.sysabex.dssgate.flow.loginPage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.material.textfield.TextInputLayout;
import com.sysabex.dssgate.BaseFragment2;
import com.sysabex.dssgate.R;
import com.sysabex.dssgate.SessionManager;
import com.sysabex.dssgate.client.dto.request.GetLoginTypeRequestDto;
import com.sysabex.dssgate.client.dto.response.GetLoginTypeResponseDto;
import com.sysabex.dssgate.client.model.RegionCode;
import com.sysabex.dssgate.dispatcher.DGDispatcherActivity;
import com.sysabex.dssgate.flow.regionSelect.DGRegionSelectActivity;
import com.sysabex.dssgate.flow.register.DGRegisterActivity;
import com.sysabex.dssgate.util.EmailValidator;
import com.sysabex.dssgate.util.GateHelper;
import com.sysabex.dssgate.util.ThemeStyler;
import com.sysabex.dssgate.view.DGButton;
import com.sysabex.dssgate.view.DGCheckBox;
import com.sysabex.dssgate.view.DGEditText;
import com.sysabex.dssgate.view.DGTextView;

public class LoginPageFragment extends BaseFragment2 implements LoginPageContract.LoginPageView {
  LinearLayout gsmInputContainer;

  DGTextView titleText;

  TextInputLayout gsmInputLayout;

  TextInputLayout emailInputLayout;

  DGEditText gsmEditText;

  DGTextView regionText;

  DGTextView dividerText;

  DGEditText emailEditText;

  DGCheckBox rememberMeCheckBox;

  DGTextView rememberMeHint;

  DGTextView rememberMeDescText;

  DGTextView registerText;

  DGButton continueButton;

  RegionCode selectedRegion;

  /**
   * Boxed flag set only by enableCaptcha and disableCaptcha. It is unboxed when validating input
   * and when building the request.
   */
  Boolean captchaRequired;

  ImageView captchaImage;

  ImageView captchaRefreshButton;

  TextInputLayout captchaInputLayout;

  DGEditText captchaEditText;

  private RelativeLayout captchaContainer;

  private LoginPageContract.LoginPagePresenter presenter;

  @Override
  public int getLayoutResource() {
    return R.layout.dg_fragment_login_page;
  }

  @Override
  public String getTitleText() {
    return "Şifre ile Giriş Yap ekranı";
  }

  @SuppressLint("ClickableViewAccessibility")
  @Override
  public void bindViews(View rootView) {
    titleText = (DGTextView) rootView.findViewById(R.id.login_title);
    gsmInputLayout = (TextInputLayout) rootView.findViewById(R.id.textInputLayoutGsm);
    emailInputLayout = (TextInputLayout) rootView.findViewById(R.id.emailWrapper);
    gsmEditText = (DGEditText) rootView.findViewById(R.id.editTextGsm);
    regionText = (DGTextView) rootView.findViewById(R.id.textViewGsmRegion);
    dividerText = (DGTextView) rootView.findViewById(R.id.input_divider_text);
    emailEditText = (DGEditText) rootView.findViewById(R.id.email);
    rememberMeCheckBox = (DGCheckBox) rootView.findViewById(R.id.remember_me_checkbox);
    rememberMeHint = (DGTextView) rootView.findViewById(R.id.remember_me_hint);
    rememberMeDescText = (DGTextView) rootView.findViewById(R.id.remember_me_hint_desc);
    registerText = (DGTextView) rootView.findViewById(R.id.textViewRegister);
    continueButton = (DGButton) rootView.findViewById(R.id.dg_login_continue);
    gsmInputContainer = (LinearLayout) rootView.findViewById(R.id.linearLayoutGsmInput);
    captchaRefreshButton = (ImageView) rootView.findViewById(R.id.imageViewCaptchaRefresh);
    captchaImage = (ImageView) rootView.findViewById(R.id.imageViewCaptcha);
    captchaContainer = (RelativeLayout) rootView.findViewById(R.id.relativeLayoutCaptcha);
    captchaInputLayout = (TextInputLayout) rootView.findViewById(R.id.textInputLayoutCaptcha);
    captchaEditText = (DGEditText) rootView.findViewById(R.id.editTextCaptcha);
    titleText.setText(getLocalizedString("loginpage.title"));
    gsmInputLayout.setHint(getLocalizedString("loginpage.gsmtext.hint"));
    dividerText.setText(getLocalizedString("loginpage.or.text"));
    emailInputLayout.setHint(getLocalizedString("loginpage.emailtext.hint"));
    rememberMeHint.setText(getLocalizedString("loginpage.rememberme.text"));
    rememberMeDescText.setText(getLocalizedString("loginpage.rememberme.hint"));
    captchaInputLayout.setHint(getLocalizedString("loginpage.captchatext.hint"));

    // Without app config the screen finishes with an error and binding stops here. The region,
    // listeners and captcha setup below never run in that case.
    if (SessionManager.getInstance().getAppConfig() == null) {
      finishWithError();
      return;
    }

    selectedRegion = SessionManager.getInstance().getDefaultRegion();
    regionText.setText(selectedRegion.getRegionCode());

    SpannableString mySpannableString = new SpannableString(getLocalizedString("loginpage.register.text"));
    UnderlineSpan underlineSpan = new UnderlineSpan();
    // The underline spans the whole text, from 0 to its length, with no span flags.
    mySpannableString.setSpan(underlineSpan, 0, mySpannableString.length(), 0);
    registerText.setText(mySpannableString);

    continueButton.setText(getLocalizedString("loginpage.submit.button.title"));

    if (SessionManager.getInstance().getAppConfig().isRememberMeChecked()) {
      rememberMeCheckBox.setChecked(true);
    } else {
      rememberMeCheckBox.setChecked(false);
    }

    if (SessionManager.getInstance().getAppConfig().isShowRegion()) {
      regionText.setVisibility(View.VISIBLE);
    } else {
      regionText.setVisibility(View.GONE);
    }

    if (SessionManager.getInstance().getAppConfig().isShowRegister()) {
      registerText.setVisibility(View.VISIBLE);
      // The register icon is placed on the left only; the other three sides get 0, meaning no
      // drawable.
      registerText.setCompoundDrawablesWithIntrinsicBounds(SessionManager.getInstance().getTheme(getContext()).getRegisterIcon(), 0, 0, 0);
    } else {
      registerText.setVisibility(View.GONE);
    }

    // Region picks come back under request code 777, which onActivityResult reads. The register
    // screen is started with 666.
    regionText.setOnClickListener(v -> startActivityForResult(DGRegionSelectActivity.createIntent(getContext(), selectedRegion.getId()), 777));
    registerText.setOnClickListener(v -> startActivityForResult(DGRegisterActivity.createIntent(getContext(), false), 666));

    captchaRefreshButton.setOnClickListener(view -> presenter.onCaptchaRefresh());

    // The "bundle.key.item" argument, copied from the launching intent, starts the screen with the
    // captcha on and fetches one. Otherwise the captcha area is hidden but keeps its space
    // (INVISIBLE).
    if ((getArguments() != null) && getArguments().getBoolean("bundle.key.item"))
      enableCaptcha();
    else
      disableCaptcha();

    continueButton.setOnClickListener(view -> {
      if (isInputInvalid()) {
        return;
      }
      // The phone field wins, so exactly one of msisdn and email is non-null. Email is sent only
      // when the phone field is empty. Example: phone "5551234567" with leftover email text sends
      // only msisdn.
      String email = null, msisdn = null;
      if (gsmEditText.getText() == null || TextUtils.isEmpty(gsmEditText.getText()))
        email = emailEditText.getText().toString();
      else
        msisdn = gsmEditText.getText().toString();
      GetLoginTypeRequestDto requestDto = new GetLoginTypeRequestDto();
      requestDto.setMsisdn(msisdn);
      requestDto.setEmail(email);
      requestDto.setRememberMe(rememberMeCheckBox.isChecked());
      // As on the phone entry screen, the region id is 0 whenever the region label is hidden.
      requestDto.setRegionCodeId(SessionManager.getInstance().getAppConfig().isShowRegion()? selectedRegion.getId():0);

      // Captcha text is attached only while the captcha is required; otherwise the request carries
      // none.
      if (captchaRequired)
        requestDto.setCaptcha(captchaEditText.getText().toString());

      presenter.submitLoginType(requestDto);
    });

    // The same flag that turned the captcha on also shows the error description as the screen
    // opens.
    if (getArguments() != null && getArguments().getBoolean("bundle.key.item")) {
      showErrorMessage(getLocalizedString("loginpage.error.dialog.description"));
    }

    emailEditText.setOnTouchListener((v, event) -> {
      // In getCompoundDrawables the order is left, top, right, bottom, so index 2 is the
      // right-hand clear icon.
      final int DRAWABLE_RIGHT = 2;

      Drawable[] drawables = emailEditText.getCompoundDrawables();
      // The right drawable exists only after setEmailClearIcon(true). The clear action can
      // therefore only fire once the field is in email mode.
      if (drawables.length > 0 && drawables[DRAWABLE_RIGHT] != null) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
          // A touch whose view-relative X falls within the icon width from the right edge counts
          // as tapping the clear icon.
          if (event.getX() >= (emailEditText.getWidth() - drawables[DRAWABLE_RIGHT].getBounds().width())) {
            // Clear action on the email input field, triggered from the clear icon
            emailEditText.setText("");
            // Clearing resets the whole form, not just this field, so the phone section reappears.
            resetForm(rootView);
            return true;
          }
        }
      }

      // If no clear icon was touched, continue with default behavior
      if (event.getAction() == MotionEvent.ACTION_DOWN) {
        // Hide divider and input container
        setDividerAndContainerVisible(false);

        // Set the clear icon for email input
        setEmailClearIcon(true);

        // Show keyboard for email input if it's touched
        emailEditText.requestFocus();
        // Focus and keyboard are requested by hand because returning true below consumes the down
        // event. The EditText's own touch handling never sees it.
        showKeyboard(emailEditText);
        return true;
      }
      // Other actions, such as move and up, fall through to default handling.
      return false;
    });


    gsmEditText.setOnTouchListener((v, event) -> {
      final int DRAWABLE_RIGHT = 2;

      Drawable[] drawables = gsmEditText.getCompoundDrawables();
      // Mirrors the email listener. The difference is that touching here hides the divider and
      // email field with INVISIBLE, keeping their space, while an email touch collapses the phone
      // row with GONE.
      if (drawables.length > 0 && drawables[DRAWABLE_RIGHT] != null) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
          // Example: with a 600 px wide field and a 48 px icon, touches at x ≥ 552 count as a tap
          // on the clear icon.
          if (event.getX() >= (gsmEditText.getWidth() - drawables[DRAWABLE_RIGHT].getBounds().width())) {
            // Clear action on the gsm input field, triggered from the clear icon
            gsmEditText.setText("");
            resetForm(rootView);
            return true;
          }
        }
      }

      // If no clear icon was touched, continue with default behavior
      if (event.getAction() == MotionEvent.ACTION_DOWN) {
        // Hide email section
        setEmailSectionVisible(false);

        // Set the clear icon for gsm input
        setGsmClearIcon(true);

        // Show keyboard for gsm input if it's touched
        gsmEditText.requestFocus();
        showKeyboard(gsmEditText);
        return true;
      }
      return false;
    });


    // TextWatcher for email input
    emailEditText.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
      }

      @Override
      public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // The text dropping to empty, for example after deleting everything, restores both
        // sections.
        if (charSequence.length() == 0) {
          resetForm(rootView);
        }
      }

      @Override
      public void afterTextChanged(Editable editable) {
      }
    });

    // KeyListener for email input
    emailEditText.setOnKeyListener((v, keyCode, event) -> {
      // Backspace on an already-empty field changes no text, so the watcher above doesn't fire;
      // this listener covers that case. The action isn't checked, so it runs on both key down and
      // key up, and resetForm leaves the same state each time. Returning false lets the key still
      // reach the field.
      if (keyCode == KeyEvent.KEYCODE_DEL) {
        if (emailEditText.getText().toString().length() == 0) {
          resetForm(rootView);
        }
      }
      return false;
    });

    // KeyListener for gsm input
    gsmEditText.setOnKeyListener((v, keyCode, event) -> {
      // The phone field has no text watcher. It returns to the two-section layout only through
      // this backspace check or its clear icon.
      if (keyCode == KeyEvent.KEYCODE_DEL) {
        if (gsmEditText.getText().toString().length() == 0) {
          resetForm(rootView);
        }
      }
      return false;
    });

  }

  /**
   * A true result means invalid, and validateInput has already shown the message.
   */
  private boolean isInputInvalid() {
    return validateInput();
  }

  @Override
  public void showCaptcha(Bitmap bitmap) {
  captchaImage.setImageBitmap(bitmap);
  }

  @Override
  public void handleLoginType(GetLoginTypeResponseDto loginTypeResponse) {
    // A response that asks for a captcha shows its result message and turns the captcha on, which
    // also fetches a fresh image. No navigation happens in that case.
    if (loginTypeResponse.getShowCaptcha()) {
      showErrorMessage(loginTypeResponse.getResultStatus().getResultMessage());
      enableCaptcha();
    } else {
      // Otherwise the response becomes the extras for the next flow, plus the typed phone number
      // under "inputMsisdn". That value is an empty string after an email login.
      Bundle bundle = GateHelper.toBundle(loginTypeResponse);
      bundle.putString("inputMsisdn", gsmEditText.getText() != null ? gsmEditText.getText().toString() : null);
      // The response's flow type picks the target. A null intent means nothing is started.
      Intent targetFlow = DGDispatcherActivity.createFlowIntent(getActivity(), loginTypeResponse.getResultStatus().getFlowType(), bundle);
      // The same bundle is also passed as the options argument of startActivityForResult.
      if (targetFlow != null)
        startActivityForResult(targetFlow, 666, bundle);
    }
  }

  @Override
  public void setPresenter(LoginPageContract.LoginPagePresenter presenter) {
    this.presenter = presenter;
  }

  /**
   * Both flags are stored as arguments. Only "bundle.key.item", the captcha flag, is read back in
   * bindViews.
   */
  public static LoginPageFragment newInstance(boolean captchaRequired, boolean itemTwo) {
    LoginPageFragment fragment = new LoginPageFragment();
    Bundle bundle = new Bundle();
    bundle.putBoolean("bundle.key.item", captchaRequired);
    bundle.putBoolean("bundle.key.item.two", itemTwo);
    fragment.setArguments(bundle);
    return fragment;
  }

  private void setEmailSectionVisible(boolean isVisible) {
    // INVISIBLE keeps the email area's space in the layout, unlike the GONE used for the phone row
    // below.
    int visibility = isVisible ? View.VISIBLE : View.INVISIBLE;
    dividerText.setVisibility(visibility);
    emailInputLayout.setVisibility(visibility);
  }

  private void setDividerAndContainerVisible(boolean isVisible) {
    // GONE removes the phone row and divider from layout entirely.
    int visibility = isVisible ? View.VISIBLE : View.GONE;
    dividerText.setVisibility(visibility);
    gsmInputContainer.setVisibility(visibility);
  }

  private void setGsmClearIcon(boolean isVisible) {
    // Sets only the right-hand drawable; passing 0 removes it, which also disables the clear tap
    // in the touch listener.
    gsmEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, isVisible ? R.drawable.dg_icon_carpi_sml : 0, 0);
  }

  private void setEmailClearIcon(boolean isVisible) {
    emailEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, isVisible ? R.drawable.dg_icon_carpi_sml : 0, 0);
  }

  private void showKeyboard(View view) {
    // Needs the fragment attached to an activity, since the system service comes from
    // getActivity().
    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
  }

  private void hideKeyboard(View view) {
    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
  }

  /**
   * Shows both sections, removes both clear icons, hides the keyboard through the root view's
   * window token, then drops focus from both fields.
   */
  private void resetForm(View rootView) {
    setDividerAndContainerVisible(true);
    setGsmClearIcon(false);
    setEmailClearIcon(false);
    setEmailSectionVisible(true);
    hideKeyboard(rootView);
    emailEditText.clearFocus();
    gsmEditText.clearFocus();
  }

  /**
   * Fetches a captcha right away through the presenter, so calling this before setPresenter would
   * fail.
   */
  private void enableCaptcha() {
    captchaRequired = Boolean.TRUE;
    presenter.onCaptchaRefresh();
    captchaContainer.setVisibility(View.VISIBLE);
  }

  private void disableCaptcha() {
    captchaRequired = Boolean.FALSE;
    captchaContainer.setVisibility(View.INVISIBLE);

  }

  /**
   * The checks run in order and the first match wins. Examples: both empty gives
   * "fields.are.empty"; phone empty with email "abc" gives "email.is.not.valid"; a filled phone
   * skips the email check and only the captcha is checked.
   */
  private boolean validateInput() {
    String errorMessage = null;

    if (TextUtils.isEmpty(gsmEditText.getText()) && TextUtils.isEmpty(emailEditText.getText())) {
      errorMessage = getLocalizedString("fields.are.empty");
    } else if (TextUtils.isEmpty(gsmEditText.getText()) && !EmailValidator.isEmail(emailEditText.getText())) {
      errorMessage = getLocalizedString("email.is.not.valid");
    } else if (captchaRequired && TextUtils.isEmpty(captchaEditText.getText())) {
      errorMessage = getLocalizedString("fields.are.empty");
    }

    if (errorMessage != null) {
      showErrorMessage(errorMessage);
      return true;
    }

    return false;
  }

  @Override
  public void showError4(String message) {
    showErrorMessage(message);
  }

  @Override
  public void goBack() {
    // Only shows the default error message; it does not navigate anywhere.
    showDefaultError();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // The result is read only when it is a successful region result whose extras contain
    // "bundle.key.item".
    if (resultCode == Activity.RESULT_OK && requestCode == 777 && data.getExtras() != null && data.hasExtra("bundle.key.item")) {
      selectedRegion = (RegionCode) data.getExtras().get("bundle.key.item");
      if (selectedRegion != null) {
        regionText.setText(selectedRegion.getRegionCode());
        // Leaves the form in the same state as touching the phone field: email section hidden,
        // clear icon shown, focus and keyboard on the phone input.
        setEmailSectionVisible(false);
        setGsmClearIcon(true);
        gsmEditText.requestFocus();

        // Request focus on gsmEditText and show the keyboard
        showKeyboard(gsmEditText);
      }
    }
  }

  @Override
  public void applyTheme(ThemeStyler theme) {
    // The register link is styled as title text, and the region and divider labels as description
    // text.
    theme.styleCheckBox(rememberMeCheckBox);
    theme.styleTextInput(gsmInputLayout);
    theme.styleTextInput(emailInputLayout);
    theme.styleTitleText(titleText);
    theme.styleDescriptionText(regionText);
    theme.styleDescriptionText(dividerText);
    theme.styleDescriptionText(rememberMeHint);
    theme.styleDescriptionText(rememberMeDescText);
    theme.stylePositiveButton(continueButton);
    theme.styleTitleText(registerText);
    theme.styleTextInput(captchaInputLayout);
  }

  @Override
  public void onDestroy() {
    // Releasing here lets the presenter cancel its own pending work before the fragment is
    // destroyed.
    if (presenter != null) {
      presenter.release();
    }
    super.onDestroy();
  }

}
