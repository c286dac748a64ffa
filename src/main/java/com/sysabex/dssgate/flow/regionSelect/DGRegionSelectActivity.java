/*
 * Hosts the region picker: createIntent puts the currently chosen region id in the extras, and
 * onCreate passes that id to a new RegionSelectFragment so the fragment can mark it in the list.
 */
package com.sysabex.dssgate.flow.regionSelect;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.sysabex.dssgate.BaseActivity;
import com.sysabex.dssgate.SessionManager;

public class DGRegionSelectActivity extends BaseActivity {

    public static Intent createIntent(Context context, int selectedRegionId) {
        Intent intent = new Intent(context, DGRegionSelectActivity.class);
        intent.putExtra("bundle.key.item", selectedRegionId);
        return intent;
    }

@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RegionSelectFragment fragment = RegionSelectFragment.newInstance();
        // If the extra is missing, the session's default region id is used instead.
        int preSelectedRegionId = getIntent().getIntExtra("bundle.key.item", SessionManager.getInstance().getDefaultRegion().getId());
        fragment.setSelectedRegionId(preSelectedRegionId);
        replaceFragment(fragment, false);
    }

}
