/*
 * Hosts ChangePasswordFragment: newIntent stores the caller's values as intent extras under the
 * fragment's argument keys, and onCreate copies them into a new fragment, attaches a presenter and
 * shows the fragment.
 */
package com.sysabex.dssgate.flow.changePassword;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.sysabex.dssgate.BaseActivity;
import com.sysabex.dssgate.client.model.RegionCode;

public class DGChangePasswordActivity extends BaseActivity {

    /**
     * Any of the values may be null. onCreate passes them on unchanged, and the fragment then
     * falls back to its defaults.
     */
    public static Intent newIntent(Context context, boolean showExpirationMessage, String sid,String email, RegionCode regionCode,
                                   String gsm) {
        Intent intent = new Intent(context, DGChangePasswordActivity.class);
        intent.putExtra(ChangePasswordFragment.EXTRA_SHOW_EXPIRATION_MESSAGE, showExpirationMessage);
        intent.putExtra(ChangePasswordFragment.EXTRA_SID, sid);
        intent.putExtra(ChangePasswordFragment.EXTRA_EMAIL, email);
        intent.putExtra(ChangePasswordFragment.EXTRA_REGION_CODE, regionCode);
        intent.putExtra(ChangePasswordFragment.EXTRA_GSM, gsm);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing boolean extra defaults to false, and the region is read only when extras
        // exist, so an intent built without newIntent still yields usable fragment arguments.
        ChangePasswordFragment fragment = ChangePasswordFragment.newInstance(getIntent().getBooleanExtra(ChangePasswordFragment.EXTRA_SHOW_EXPIRATION_MESSAGE, false), getIntent().getStringExtra(ChangePasswordFragment.EXTRA_SID),
                getIntent().getStringExtra(ChangePasswordFragment.EXTRA_EMAIL),
                getIntent().getExtras() == null ? null : (RegionCode) getIntent().getExtras().get(ChangePasswordFragment.EXTRA_REGION_CODE),
                getIntent().getStringExtra(ChangePasswordFragment.EXTRA_GSM));
        // The presenter attaches itself to the fragment in its constructor
        new ChangePasswordPresenterImpl(fragment);

        // The presenter must already be attached at this point, because the fragment's click
        // handlers call it.
        replaceFragment(fragment, false);

    }
}
