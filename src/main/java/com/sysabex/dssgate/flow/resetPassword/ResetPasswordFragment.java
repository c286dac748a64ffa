/*
 * Asks for a password reset by email or by GSM number, with one input active at a time. Touch, key
 * and text listeners move between a neutral state, with both fields and the divider shown, and a
 * mode where one field shows its clear icon and the other field's layout is hidden. The visibility
 * of those layouts then decides what validateInput checks. The bottom button sends a start request
 * through the presenter, and responses come back to handleFlow, which either ends the screen or
 * launches the next flow. The region picker and the MC verify flow return through
 * onActivityResult.
 */
package com.sysabex.dssgate.flow.resetPassword;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import com.google.android.material.textfield.TextInputLayout;
import com.sysabex.dssgate.BaseFragment2;
import com.sysabex.dssgate.R;
import com.sysabex.dssgate.SessionManager;
import com.sysabex.dssgate.client.dto.base.BaseResponseDto;
import com.sysabex.dssgate.client.dto.request.McVerifyResultRequestDto;
import com.sysabex.dssgate.client.dto.request.PasswordResetStartRequestDto;
import com.sysabex.dssgate.client.dto.response.McVerifyResultResponseDto;
import com.sysabex.dssgate.client.dto.response.PasswordResetStartResponseDto;
import com.sysabex.dssgate.client.model.FlowType;
import com.sysabex.dssgate.client.model.RegionCode;
import com.sysabex.dssgate.dispatcher.DGDispatcherActivity;
import com.sysabex.dssgate.flow.regionSelect.DGRegionSelectActivity;
import com.sysabex.dssgate.util.EmailValidator;
import com.sysabex.dssgate.util.GateHelper;
import com.sysabex.dssgate.util.ThemeStyler;
import com.sysabex.dssgate.view.DGButton;
import com.sysabex.dssgate.view.DGEditText;
import com.sysabex.dssgate.view.DGTextView;

public class ResetPasswordFragment extends BaseFragment2 implements ResetPasswordContract.View2 {

    /**
     * Region shown beside the GSM field; bindViews sets it from the arguments or the session
     * default, and a pick from the region screen replaces it.
     */
    RegionCode selectedRegion;
    /**
     * Result of validateInput; NONE means neither input layout is visible, so the button sends
     * nothing.
     */
    public enum ValidationState {
        EMPTY_FIELD, INVALID_EMAIL_FORMAT, VALID_EMAIL, VALID_GSM, NONE
    }

    private ResetPasswordContract.Presenter presenter;

    private DGTextView titleView;
    private DGTextView descriptionView;
    private TextInputLayout emailWrapper;
    private TextInputLayout gsmWrapper;
    private DGEditText emailInput;
    private DGButton bottomButton;

    private DGTextView gsmRegionView;
    private DGEditText gsmInput;
    private DGTextView dividerText;
    private LinearLayout gsmInputLayout;
    private LinearLayout emailInputLayout;

    @Override
    public int getLayoutResource() {
        return R.layout.dg_fragment_resetemail;
    }

    private void showKeyboard(View view){
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    private void hideKeyboard(View view){
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    public String getTitleText() {
        return "Şifremi unuttum ekranı";
    }



    /**
     * Uses the same keys the activity uses for its intent extras, and bindViews reads them back.
     */
    public static ResetPasswordFragment newInstance(String email,String gsm,RegionCode regionCode) {
        ResetPasswordFragment fragment = new ResetPasswordFragment();
        Bundle bundle = new Bundle();
        bundle.putString("bundle.key.item", email);
        bundle.putString("bundle.key.item.two", gsm);
        bundle.putSerializable("bundle.key.item.three", regionCode);
        fragment.setArguments(bundle);
        return fragment;
    }
    /**
     * Returns to the neutral state: both layouts and the divider are shown, both clear icons are
     * removed, the keyboard is hidden and focus is cleared, so the next text change or touch picks
     * a mode again.
     */
    private void switchToEmail(View root){
        setGsmLayoutVisible(true);
        setGsmIconVisible(false);
        setEmailIconVisible(false);
        setEmailLayoutVisible(true);
        hideKeyboard(root);
        emailInput.clearFocus();
        gsmInput.clearFocus();
    }

    /**
     * The end drawable is the clear icon that the touch listener hit-tests; removing it also turns
     * that hit test off.
     */
    private void setGsmIconVisible(boolean isVisible){
        if(isVisible) gsmInput.setCompoundDrawablesWithIntrinsicBounds(0,0, R.drawable.dg_icon_carpi_sml,0);
        else gsmInput.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
    }

    /**
     * GONE takes the GSM row out of the layout, and validateInput reads this visibility to decide
     * which field to check; the divider is shared with the email setter.
     */
    private void setGsmLayoutVisible(boolean isVisible){
        if(isVisible){
            dividerText.setVisibility(View.VISIBLE);
            gsmInputLayout.setVisibility(View.VISIBLE);
        }else{
            dividerText.setVisibility(View.GONE);
            gsmInputLayout.setVisibility(View.GONE);
        }
    }

    private void setEmailIconVisible(boolean isVisible){
        if(isVisible) emailInput.setCompoundDrawablesWithIntrinsicBounds(0,0, R.drawable.dg_icon_carpi_sml,0);
        else emailInput.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
    }

    /**
     * INVISIBLE, unlike the GSM side, keeps the email row's space in the layout while hiding it.
     */
    private void setEmailLayoutVisible(boolean isVisible){
        if(isVisible){
            dividerText.setVisibility(View.VISIBLE);
            emailInputLayout.setVisibility(View.VISIBLE);
        }else{
            dividerText.setVisibility(View.INVISIBLE);
            emailInputLayout.setVisibility(View.INVISIBLE);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void bindViews(View view) {
        titleView = view.findViewById(R.id.textViewTitle);
        descriptionView = view.findViewById(R.id.textViewDescription);
        emailWrapper = view.findViewById(R.id.textInputLayoutEmailWrapper);
        gsmWrapper = view.findViewById(R.id.textInputLayoutGsm);
        emailInput = view.findViewById(R.id.editTextEmail);
        bottomButton = view.findViewById(R.id.buttonBottom);
        gsmInput = view.findViewById(R.id.editTextGsm);
        gsmRegionView = view.findViewById(R.id.textViewGsmRegion);
        dividerText = view.findViewById(R.id.input_divider_text);
        gsmInputLayout = view.findViewById(R.id.linearLayoutGsmInput);
        emailInputLayout = view.findViewById(R.id.linearLayoutEmailInput);


        titleView.setText(getLocalizedString("resetpassword.title"));
        descriptionView.setText(getLocalizedString("resetpassword.description"));
        emailWrapper.setHint(getLocalizedString("resetpassword.email.hint"));
        gsmWrapper.setHint(getLocalizedString("loginpage.gsmtext.hint"));
        bottomButton.setText(getLocalizedString("resetpassword.button.title"));
        dividerText.setText(getLocalizedString("loginpage.or.text"));
        // Missing arguments fall back to empty text and the session's default region; a missing
        // key inside present arguments gives null, which TextUtils.isEmpty below treats as empty.
        String email = getArguments()!= null ? getArguments().getString("bundle.key.item") : "";
        String gsm = getArguments() != null ? getArguments().getString("bundle.key.item.two") : "";

        selectedRegion = getArguments() != null ? (RegionCode) getArguments().get("bundle.key.item.three") : SessionManager.getInstance().getDefaultRegion();

        gsmRegionView.setText(selectedRegion.getRegionCode());


        bottomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PasswordResetStartRequestDto requestDto = new PasswordResetStartRequestDto();
                // Error states show a message and stop; NONE sends nothing.
                switch (validateInput()){
                    case NONE:
                        break;
                    case EMPTY_FIELD:
                        showErrorMessage(getLocalizedString("fields.are.empty"));
                        break;
                    case INVALID_EMAIL_FORMAT:
                        showErrorMessage(getLocalizedString("email.is.not.valid"));
                        break;
                    // No break here: after setting the email, this case runs on into VALID_GSM, so
                    // the request also carries the GSM field's text and the region id before it is
                    // sent.
                    case VALID_EMAIL:
                        requestDto.setEmail(emailInput.getText().toString());
                    case VALID_GSM:
                        requestDto.setMsisdn(gsmInput.getText().toString());
                        // Region id 0 is sent when the app config hides region selection.
                        requestDto.setRegionCodeId(SessionManager.getInstance().getAppConfig().isShowRegion()? selectedRegion.getId() : 0);
                        presenter.startPasswordReset(requestDto);
                }
            }
        });

        gsmRegionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 777 is matched in onActivityResult, which applies the picked
                // region.
                startActivityForResult(DGRegionSelectActivity.createIntent(getContext(),selectedRegion.getId()), 777);
            }
        });


        // A delete key press on an empty field returns to the neutral state; returning false lets
        // the field still handle the key.
        emailInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DEL){
                    if(emailInput.getText().toString().length() == 0){
                        switchToEmail(view);
                    }
                }
                return false;
            }
        });

        gsmInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DEL){
                    if(gsmInput.getText().toString().length() == 0){
                        switchToEmail(view);
                    }
                }
                return false;
            }
        });

        emailInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Emptying the field, by typing or by setText(""), also resets to the neutral
                // state.
                if(s.length() == 0)
                    switchToEmail(view);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Text that arrives without focus, such as the prefill at the end of bindViews,
                // enters email mode the same way a touch does; typed text already has focus and
                // skips this.
                if(!emailInput.hasFocus() && s.length() > 0){
                    emailInput.requestFocus();
                    setEmailIconVisible(true);
                    setGsmLayoutVisible(false);
                }
            }
        });

        gsmInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(s.length() == 0)
                    switchToEmail(view);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same rule for the GSM field: it enters GSM mode and hides the email layout.
                if(!gsmInput.hasFocus() && s.length() > 0){
                    gsmInput.requestFocus();
                    setGsmIconVisible(true);
                    setEmailLayoutVisible(false);
                }
            }
        });

        emailInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Index of the right drawable in the left, top, right, bottom array from
                // getCompoundDrawables.
                final int DRAWABLE_RIGHT = 2;

                Drawable[] drawables = emailInput.getCompoundDrawables();

                // Only while the clear icon is shown does a press near the right edge empty the
                // field and reset; that press is consumed.
                if(drawables.length > 0 && drawables[DRAWABLE_RIGHT] != null){
                    if(event.getAction() == MotionEvent.ACTION_DOWN){
                        // X and the width are both relative to the field, so the hit test covers
                        // only the clear icon wherever the field sits.
                        if (event.getX() >= (emailInput.getWidth() - drawables[DRAWABLE_RIGHT].getBounds().width())) {
                            emailInput.setText("");
                            switchToEmail(view);
                            return true;
                        }
                    }
                }

                // Any other press enters email mode and is consumed, which skips the field's
                // default touch handling, so focus and the keyboard are requested here by hand;
                // other actions return false.
                if(event.getAction() == MotionEvent.ACTION_DOWN){
                    setGsmLayoutVisible(false);
                    setEmailIconVisible(true);
                    emailInput.requestFocus();
                    showKeyboard(emailInput);
                    return true;
                }else{
                    return false;
                }
            }
        });

        gsmInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                final int DRAWABLE_RIGHT = 2;

                Drawable[] drawables = gsmInput.getCompoundDrawables();

                // Mirrors the email listener: a press on the clear icon empties the GSM field and
                // resets, and any other press enters GSM mode.
                if(drawables.length > 0 && drawables[DRAWABLE_RIGHT] != null){
                    if(event.getAction() == MotionEvent.ACTION_DOWN){
                        if (event.getX() >= (gsmInput.getWidth() - drawables[DRAWABLE_RIGHT].getBounds().width())) {
                            gsmInput.setText("");
                            switchToEmail(view);
                            return true;
                        }
                    }
                }

                if(event.getAction() == MotionEvent.ACTION_DOWN){
                    setEmailLayoutVisible(false);
                    setGsmIconVisible(true);
                    gsmInput.requestFocus();
                    showKeyboard(gsmInput);
                    return true;
                }else{
                    return false;
                }
            }
        });

        // Email wins when both are given. Example: with an email argument, setText fires the
        // watcher while the field lacks focus, so afterTextChanged focuses it, shows its clear
        // icon and hides the GSM layout.
        if(!TextUtils.isEmpty(email)){
            emailInput.setText(email);
        }else if(!TextUtils.isEmpty(gsm)){
            gsmInput.setText(gsm);
        }
    }

    @Override
    public void showPasswordResetStart(PasswordResetStartResponseDto response) {
        handleFlow(response.getResultStatus().getFlowType(),response);

    }

    @Override
    public void showVerifyResult(McVerifyResultResponseDto response) {
        handleFlow(response.getResultStatus().getFlowType(),response);
    }

    /**
     * Routes a response by its flow type. NONE shows the server message and closes the screen on
     * tap. SHOW_MC_VERIFY starts the dispatcher with the response bundled and awaits request code
     * 101. The register-required flow starts under 666. Any other type hands the dispatcher intent
     * back through finishWithResult. A null intent from the dispatcher does nothing.
     */
    private void handleFlow(FlowType flowType, BaseResponseDto response) {
        if (flowType == FlowType.NONE) {
            showInfoDialog(response.getResultStatus().getResultMessage(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeActivity();
                }
            });
        }else if(flowType == FlowType.SHOW_MC_VERIFY){
            Intent intent = DGDispatcherActivity.createFlowIntent(getActivity(), FlowType.SHOW_MC_VERIFY, GateHelper.toBundle(response));
            if (intent != null) {
                startActivityForResult(intent, 101);
            }
        }else if(flowType ==  FlowType.SHOW_FORGOTPASSWORD_REGISTERREQUIRED){
            Intent intent = DGDispatcherActivity.createFlowIntent(getActivity(), flowType);
            if (intent != null) {
                startActivityForResult(intent, 666);
            }
        }else {
            Intent intent = DGDispatcherActivity.createFlowIntent(getActivity(), flowType);
            if (intent != null) {
                finishWithResult(666, intent);
            }
        }
    }

    @Override
    public void setPresenter(ResetPasswordContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void applyTheme(ThemeStyler themeStyler) {
        themeStyler.styleTitleText(titleView);
        themeStyler.styleDescriptionText(descriptionView);
        themeStyler.styleTextInput(emailWrapper);
        themeStyler.styleTextInput(gsmWrapper);
        themeStyler.stylePositiveButton(bottomButton);
        themeStyler.styleDescriptionText(gsmRegionView);
    }

    @Override
    public void showMessage(String message) {
        showErrorMessage(message);
    }

    /**
     * Checks the GSM layout first. In the neutral state, where both layouts are shown, the GSM
     * field decides: if it is empty the result is EMPTY_FIELD even when the email field has text.
     * Email is checked only when the GSM row is hidden, and it must pass EmailValidator.
     */
    private ValidationState validateInput(){
        if(gsmInputLayout.getVisibility() == View.VISIBLE){
            if(TextUtils.isEmpty(gsmInput.getText())){
                return ValidationState.EMPTY_FIELD;
            }else{
                return ValidationState.VALID_GSM;
            }
        }else if(emailInputLayout.getVisibility() == View.VISIBLE){
            if(TextUtils.isEmpty(emailInput.getText())){
                return ValidationState.EMPTY_FIELD;
            }else{
                if(!EmailValidator.isEmail(emailInput.getText())){
                    return ValidationState.INVALID_EMAIL_FORMAT;
                }else{
                    return ValidationState.VALID_EMAIL;
                }
            }
        }else{
            return ValidationState.NONE;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A picked region updates the label and switches to GSM mode with the keyboard up; any
        // other result code leaves the screen unchanged.
        if (resultCode == Activity.RESULT_OK && requestCode == 777) {
            if(data.getExtras() != null && data.hasExtra("bundle.key.item")){
                selectedRegion = (RegionCode) data.getExtras().get("bundle.key.item");
                if(selectedRegion != null){
                    gsmRegionView.setText(selectedRegion.getRegionCode());
                    setEmailLayoutVisible(false);
                    setGsmIconVisible(true);
                    gsmInput.requestFocus();
                    showKeyboard(gsmInput);
                }
            }
        } else if (requestCode == 101 && resultCode == 101) {
            // Request the MC verify result once the verify flow returns
            presenter.verifyResult(new McVerifyResultRequestDto());
        }
    }

    @Override
    public void onDestroy() {
        // Cancels the presenter's pending calls before the view is destroyed.
        if (presenter != null) presenter.release();
        super.onDestroy();
    }
}
