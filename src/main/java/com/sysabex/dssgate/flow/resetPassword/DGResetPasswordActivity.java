/*
 * Opens the password reset screen. newIntent packs an email, a GSM number and a RegionCode into
 * extras. onCreate reads them back under the same keys, builds the fragment, attaches its
 * presenter and shows it.
 */
package com.sysabex.dssgate.flow.resetPassword;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.sysabex.dssgate.BaseActivity;
import com.sysabex.dssgate.client.model.RegionCode;

public class DGResetPasswordActivity extends BaseActivity {
    public static Intent newIntent(Context context, String item, String item2, RegionCode item3){

        Intent intent = new Intent(context, DGResetPasswordActivity.class);
        intent.putExtra("bundle.key.item", item);
        intent.putExtra("bundle.key.item.two",item2);
        intent.putExtra("bundle.key.item.three",item3);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ResetPasswordFragment fragment = ResetPasswordFragment.newInstance(getIntent().getStringExtra("bundle.key.item"),
                getIntent().getStringExtra("bundle.key.item.two"),(RegionCode) getIntent().getSerializableExtra("bundle.key.item.three"));
        // The presenter is not stored here: its constructor calls setPresenter on the fragment,
        // and the fragment holds the only reference.
        new ResetPasswordPresenter(fragment);
        replaceFragment(fragment, false);
    }
}
