/*
 * Opens the MC login screen. createIntent packs a reference string and a verify flag into extras,
 * and onCreate reads them back to build the McLoginFragment that fills the activity.
 */
package com.sysabex.dssgate.flow.mcLogin;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.sysabex.dssgate.BaseActivity;

public class DGMCLoginActivity extends BaseActivity {

    public static Intent createIntent(Context activity, String refNo) {
        // Defaults the verify flag to false, which makes the fragment finish with code 100 instead
        // of 101.
        return createIntent(activity, refNo, false);
    }

    public static Intent createIntent(Context activity, String refNo, boolean mcIsVerify) {
        Intent intent = new Intent(activity, DGMCLoginActivity.class);
        intent.putExtra("bundle.key.item", refNo);
        intent.putExtra("mcIsVerify", mcIsVerify);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String refNo = getIntent().getStringExtra("bundle.key.item");
        boolean mcIsVerify = getIntent().getBooleanExtra("mcIsVerify", false);
        McLoginFragment fragment = McLoginFragment.newInstance(refNo, mcIsVerify);
        replaceFragment(fragment, false);
    }
}
