/*
 * Lets the user choose between MC login and password login. bindViews reads the flow Bundle from
 * the arguments and takes the texts from localization keys. Each button starts the dispatcher
 * activity for its flow type with that same Bundle and request code 666, so both results return to
 * this fragment under one code.
 */
package com.sysabex.dssgate.flow.mcLogin.option;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.sysabex.dssgate.BaseFragment2;
import com.sysabex.dssgate.R;
import com.sysabex.dssgate.client.model.FlowType;
import com.sysabex.dssgate.dispatcher.DGDispatcherActivity;
import com.sysabex.dssgate.util.ThemeStyler;
import com.sysabex.dssgate.view.DGButton;
import com.sysabex.dssgate.view.DGTextView;

/**
 * Fragment for MC Login Option Selection
 * Shows two options: Mobile Connect and Password login
 */
public class McLoginOptionsFragment extends BaseFragment2 {

    DGTextView titleView;
    DGTextView mobileConnectDescription;
    DGTextView passwordDescription;
    DGButton passwordLoginButton;
    DGButton mcLoginButton;

    /**
     * Set in bindViews and forwarded unchanged to whichever flow the user chooses.
     */
    Bundle flowBundle;

    public static McLoginOptionsFragment newInstance(Bundle flowBundle) {
        Bundle args = new Bundle();
        args.putParcelable("bundle.key.item", flowBundle);
        McLoginOptionsFragment fragment = new McLoginOptionsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public String getTitleText() {
        return "Hızlı Giriş ayarları";
    }

    @Override
    public int getLayoutResource() {
        return R.layout.dg_fragment_mclogin_options;
    }

    @Override
    public void bindViews(View view) {
        // Must be read before the click listeners can fire, because both listeners pass this field
        // to createFlowIntent.
        flowBundle = getArguments().getParcelable("bundle.key.item");

        titleView = view.findViewById(R.id.textViewTitle);
        mobileConnectDescription = view.findViewById(R.id.textViewMobileConnectDescription);
        passwordDescription = view.findViewById(R.id.textViewPasswordDescription);
        passwordLoginButton = view.findViewById(R.id.buttonPasswordLogin);
        mcLoginButton = view.findViewById(R.id.buttonMcLogin);

        // Texts set here replace whatever the layout supplies for these views.
        titleView.setText(getLocalizedString("login.selecttype.title"));
        mobileConnectDescription.setText(getLocalizedString("login.selecttype.mc.desc"));
        passwordDescription.setText(getLocalizedString("login.selecttype.password.desc"));
        passwordLoginButton.setText(getLocalizedString("login.selecttype.password.button.title"));
        mcLoginButton.setText(getLocalizedString("login.selecttype.mc.button.title"));

        mcLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // FlowType.SHOW_MC_LOGIN is the only difference from the password button's intent.
                Intent intent = DGDispatcherActivity.createFlowIntent(
                        getActivity(),
                        FlowType.SHOW_MC_LOGIN,
                        flowBundle
                );
                startActivityForResult(intent, 666);
            }
        });

        passwordLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = DGDispatcherActivity.createFlowIntent(
                        getActivity(),
                        FlowType.SHOW_PASSWORD_LOGIN,
                        flowBundle
                );
                startActivityForResult(intent, 666);
            }
        });
    }

    @Override
    public void applyTheme(ThemeStyler styler) {
        // Styles the fields assigned in bindViews, so bindViews must have run first. The two
        // buttons differ only in the boolean passed to styleRoundedButton.
        styler.styleTitleText(titleView);
        styler.styleDescriptionText(mobileConnectDescription);
        styler.styleDescriptionText(passwordDescription);
        styler.styleRoundedButton(mcLoginButton, false);
        styler.styleRoundedButton(passwordLoginButton, true);
    }
}
