/*
 * Opens the login page. It reads two boolean extras from the launching intent into the fragment's
 * arguments, builds two presenters against that same fragment, and then shows it. newIntent adds
 * neither extra, so both default to false.
 */
package com.sysabex.dssgate.flow.loginPage;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.sysabex.dssgate.BaseActivity;
import com.sysabex.dssgate.flow.mcLogin.McLoginResultPresenter;

public class DGLoginPageActivity extends BaseActivity {

  public static Intent newIntent(Context context) {
    return new Intent(context, DGLoginPageActivity.class);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    LoginPageFragment loginPageFragment = LoginPageFragment.newInstance(getIntent().getBooleanExtra("bundle.key.item", false),
            getIntent().getBooleanExtra("bundle.key.item.two", false));
    new LoginTypePresenter(loginPageFragment);
    // Both presenters are created before the fragment is shown, and the activity keeps no
    // reference to either.
    new McLoginResultPresenter(loginPageFragment);
    replaceFragment(loginPageFragment, false);
  }

}
