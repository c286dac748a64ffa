/*
 * Shows the MC login option choices and passes the flow Bundle stored under "bundle.key.item" on
 * to the fragment.
 */
package com.sysabex.dssgate.flow.mcLogin.option;

import android.os.Bundle;

import com.sysabex.dssgate.BaseActivity;
import com.sysabex.dssgate.flow.mcLogin.McLoginResultPresenter;

/**
 * Activity for MC Login Options (Mobile Connect or Password selection)
 */
public class DGMCLoginOptionsActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle flowBundle = (Bundle) getIntent().getExtras().get("bundle.key.item");

        McLoginOptionsFragment fragment = McLoginOptionsFragment.newInstance(flowBundle);
        // The presenter is not stored. Its constructor hands it to the fragment through
        // setPresenter, which is how the fragment reaches it.
        new McLoginResultPresenter(fragment);
        replaceFragment(fragment, false);
    }
}
