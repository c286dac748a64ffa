/*
 * Shows a two-button prompt whose title, description, button texts and actions all depend on the
 * required action in the arguments. bindViews reads the action, binds the views and calls one
 * setup method for each case. Each setup fills the texts from localized keys and sets click
 * listeners that start the register, login or email update activities, close the host activity, or
 * report a login success. The three extra strings are read only in the two email verification
 * cases.
 */
package com.sysabex.dssgate.flow.popupFlows;

import android.os.Bundle;
import android.view.View;

import com.sysabex.dssgate.BaseFragment2;
import com.sysabex.dssgate.R;
import com.sysabex.dssgate.flow.loginPage.DGLoginPageActivity;
import com.sysabex.dssgate.flow.register.DGRegisterActivity;
import com.sysabex.dssgate.flow.updateRegisteredEmail.UpdateRegisteredEmailActivity;
import com.sysabex.dssgate.model.DGRequiredAction;
import com.sysabex.dssgate.util.ThemeStyler;
import com.sysabex.dssgate.view.DGButton;
import com.sysabex.dssgate.view.DGTextView;

public class PopupFlowFragment extends BaseFragment2 {
    DGTextView titleText;
    DGTextView descriptionText;
    DGButton negativeButton;
    DGButton positiveButton;
    DGRequiredAction requiredAction;

    @Override
    public int getLayoutResource() {
        return R.layout.dg_fragment_popup_flow;
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment PopupFlowFragment.
     */
    public static PopupFlowFragment newInstance(DGRequiredAction requiredAction,String data1, String data2, String data3) {
        PopupFlowFragment fragment = new PopupFlowFragment();
        Bundle args = new Bundle();
        // These are stored under the same keys the host activity read from its intent; the fourth
        // string is the registered email that both verification setups use.
        args.putSerializable("bundle.key.item", requiredAction);
        args.putString("bundle.key.item.two", data1);
        args.putString("bundle.key.item.three", data2);
        args.putString("bundle.key.item.four", data3);//email
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Closes the host activity; the forgot-password prompt's negative button uses it.
     */
    public static void dismissFlow(PopupFlowFragment fragment) {
        fragment.closeActivity();
    }

    @Override
    public void bindViews(View view) {
        requiredAction = (DGRequiredAction) getArgument("bundle.key.item");
        titleText = view.findViewById(R.id.textViewPopupFlowTitle);
        descriptionText = view.findViewById(R.id.textViewPopupFlowDescription);
        negativeButton = view.findViewById(R.id.buttonPopupFlowNegative);
        positiveButton = view.findViewById(R.id.buttonPopupFlowPositive);

        // Switching on a null action throws NullPointerException, so the arguments must carry one.
        // An action with no case here keeps the layout's default texts and gets no click
        // listeners.
        switch (requiredAction) {
            case LOGIN_REGISTERREQUIRED:
                setupLoginRegisterRequired();
                break;
            case DIGITAL_ID_REGISTERREQUIRED:
                setupDigitalIdRegisterRequired();
                break;
            case FORGOTPASSWORD_REGISTERREQUIRED:
                setupForgotPasswordRegisterRequired();
                break;
            case DIGITAL_ID_VERIFY_EMAIL_WARN:
                // The warning needs all three strings: the first two go to onLoginSuccess from the
                // negative button, and the third is the email passed to the update screen.
                setupVerifyEmailWarning((String)getArgument("bundle.key.item.two"),(String)getArgument("bundle.key.item.three"), (String)getArgument("bundle.key.item.four"));
                break;
            case DIGITAL_ID_VERIFY_EMAIL_ERROR:
                setupVerifyEmailError((String)getArgument("bundle.key.item.four"));
                break;
        }
    }

    /**
     * Has the same effect as dismissFlow; the login prompt's negative button uses it.
     */
    public static void dismissPopup(PopupFlowFragment fragment) {
        fragment.closeActivity();
    }

    /**
     * Continues the login by passing the two strings to onLoginSuccess without opening the email
     * update screen.
     */
    public static void showVerifyEmailWarning(PopupFlowFragment fragment,String data1, String data2) {
        fragment.onLoginSuccess(data1,data2);
    }

    @Override
    public void applyTheme(ThemeStyler styler) {
            styler.styleTitleText(titleText);
            styler.styleDescriptionText(descriptionText);
            styler.stylePositiveButton(positiveButton);
            styler.styleNegativeButton(negativeButton);
    }

    private void setupVerifyEmailWarning(String data1, String data2, String registeredEmail) {
        titleText.setText(getLocalizedString("digitalid.verifyemailwarn.title"));
        descriptionText.setText(getLocalizedString("digitalid.verifyemailwarn.description"));
        negativeButton.setText(getLocalizedString("digitalid.verifyemailwarn.negative.button.text"));
        positiveButton.setText(getLocalizedString("digitalid.verifyemailwarn.positive.button.text"));

        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the registered email to the email update activity.
                startActivityForResult(UpdateRegisteredEmailActivity.createIntent(getContext(),registeredEmail), 666);
            }
        });
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showVerifyEmailWarning(PopupFlowFragment.this, data1, data2);
            }
        });
    }

    private void setupVerifyEmailError(String mail) {
        titleText.setText(getLocalizedString("digitalid.verifyemailerror.title"));
        descriptionText.setText(getLocalizedString("digitalid.verifyemailerror.description"));
        negativeButton.setText(getLocalizedString("digitalid.verifyemailerror.negative.button.text"));
        positiveButton.setText(getLocalizedString("digitalid.verifyemailerror.positive.button.text"));

        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    startActivityForResult(UpdateRegisteredEmailActivity.createIntent(getContext(),mail), 666);
            }
        });
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getActivity() is null once the fragment is detached, so the click does nothing
                // then; otherwise the login page intent is built from the application context.
                if (getActivity() != null)
                    startActivityForResult(DGLoginPageActivity.newIntent(getActivity().getApplicationContext()), 666);
            }
        });
    }

    /**
     * The positive button opens registration, and the negative button only closes the popup.
     */
    private void setupLoginRegisterRequired() {
        titleText.setText(getLocalizedString("login.registerrequired.title"));
        descriptionText.setText(getLocalizedString("login.registerrequired.description"));
        negativeButton.setText(getLocalizedString("login.registerrequired.negative.button.text"));
        positiveButton.setText(getLocalizedString("login.registerrequired.positive.button.text"));
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() != null)
                    startActivityForResult(DGRegisterActivity.createIntent(getActivity().getApplicationContext(), false), 666);
            }
        });
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissPopup(PopupFlowFragment.this);
            }
        });
    }

    /**
     * Same texts-and-listeners pattern as the login prompt: the positive button opens registration
     * and the negative button closes the host activity.
     */
    private void setupForgotPasswordRegisterRequired() {
        titleText.setText(getLocalizedString("forgotpassword.registerrequired.title"));
        descriptionText.setText(getLocalizedString("forgotpassword.registerrequired.description"));
        negativeButton.setText(getLocalizedString("forgotpassword.registerrequired.negative.button.text"));
        positiveButton.setText(getLocalizedString("forgotpassword.registerrequired.positive.button.text"));

        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null)
                    startActivityForResult(DGRegisterActivity.createIntent(getActivity().getApplicationContext(), false), 666);
            }
        });
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissFlow(PopupFlowFragment.this);
            }
        });
    }

    /**
     * The positive button opens registration like the other register prompts, but the negative
     * button opens the login page instead of closing the popup.
     */
    private void setupDigitalIdRegisterRequired() {
        titleText.setText(getLocalizedString("digitalid.registerrequired.title"));
        descriptionText.setText(getLocalizedString("digitalid.registerrequired.description"));
        negativeButton.setText(getLocalizedString("digitalid.registerrequired.negative.button.text"));
        positiveButton.setText(getLocalizedString("digitalid.registerrequired.positive.button.text"));

        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null)
                    startActivityForResult(DGRegisterActivity.createIntent(getActivity().getApplicationContext(), false), 666);
            }
        });
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null)
                    startActivityForResult(DGLoginPageActivity.newIntent(getActivity().getApplicationContext()), 666);
            }
        });
    }

    @Override
    public String getTitleText() {
        return "Email ile Şifremi Unuttum ekranı";
    }
}
