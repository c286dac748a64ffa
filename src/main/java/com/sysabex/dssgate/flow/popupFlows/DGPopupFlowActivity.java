/*
 * Shows the popup flow screen: a required action and three strings are read from the launching
 * intent and passed into the fragment under the same keys. The fragment is then shown and the
 * close button is hidden.
 */
package com.sysabex.dssgate.flow.popupFlows;

import android.os.Bundle;

import com.sysabex.dssgate.BaseActivity;
import com.sysabex.dssgate.model.DGRequiredAction;

public class DGPopupFlowActivity extends BaseActivity {
    DGRequiredAction requiredAction;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requiredAction = (DGRequiredAction) getIntentExtra("bundle.key.item");
        String str = getIntent().getStringExtra("bundle.key.item.two");
        String strPwdResp = getIntent().getStringExtra("bundle.key.item.three");
        String strEmail = getIntent().getStringExtra("bundle.key.item.four");


        PopupFlowFragment popupFlowFragment = PopupFlowFragment.newInstance(requiredAction,str,strPwdResp,strEmail);

        replaceFragment(popupFlowFragment,false);
        hideCloseButton();
    }
}
