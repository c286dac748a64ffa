/*
 * Shows the password login screen: the captcha flag, two identifier strings, a region code and a
 * source flag are read from the launching intent and passed into the fragment. A presenter is then
 * attached to the fragment before the fragment is shown.
 */
package com.sysabex.dssgate.flow.passwordLogin;

import android.os.Bundle;

import com.sysabex.dssgate.BaseActivity;
import com.sysabex.dssgate.client.model.RegionCode;

public class DGPasswordLoginActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Boolean lcaptchaNeeded;
        String lregisterMsisdn;
        String lResetPasswordEmail;
        String sourceFlag;
        RegionCode lRegionCode;

        lcaptchaNeeded = getIntent().getBooleanExtra("bundle.key.item", false);
        lregisterMsisdn = getIntent().getStringExtra("bundle.key.item.two");
        lResetPasswordEmail = getIntent().getStringExtra("bundle.key.item.three");
        // getExtras() can be null when the intent has no extras, so the region code falls back to
        // null instead of throwing.
        lRegionCode = getIntent().getExtras() != null ? (RegionCode) getIntent().getExtras().get("bundle.key.item.four") : null;
        sourceFlag = getIntent().getStringExtra("bundle.key.item.five");

        PasswordLoginFragment passwordLoginFragment = PasswordLoginFragment.newInstance(lcaptchaNeeded,lregisterMsisdn,lResetPasswordEmail,lRegionCode,sourceFlag);
        // The constructor calls setPresenter on the fragment, so the new instance need not be
        // stored here; the fragment keeps it.
        new PasswordLoginPresenterImpl(
                passwordLoginFragment

        );

        replaceFragment(passwordLoginFragment,false);
    }


}
