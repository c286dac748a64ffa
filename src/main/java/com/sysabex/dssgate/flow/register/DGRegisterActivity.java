/*
 * Hosts the registration screen: it creates a RegisterFragment, connects a RegisterPresenterImpl
 * to it and shows the fragment.
 */
package com.sysabex.dssgate.flow.register;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.sysabex.dssgate.BaseActivity;

public class DGRegisterActivity extends BaseActivity {
    public static Intent createIntent(Context context, boolean isFirstScreen) {
        Intent intent = new Intent(context, DGRegisterActivity.class);
        intent.putExtra("bundle.key.item.is.first.screen", isFirstScreen);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RegisterFragment fragment = RegisterFragment.newInstance();
        // The activity keeps no reference to the presenter. Its constructor calls setPresenter on
        // the fragment, and the fragment keeps it.
        new RegisterPresenterImpl(fragment);
        replaceFragment(fragment, false);
    }


}
