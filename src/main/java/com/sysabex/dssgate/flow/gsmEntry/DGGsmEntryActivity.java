/*
 * Hosts the phone-number entry screen: builds the fragment, attaches a new presenter to it, and
 * shows it.
 */
package com.sysabex.dssgate.flow.gsmEntry;

import android.os.Bundle;

import com.sysabex.dssgate.BaseActivity;

public class DGGsmEntryActivity extends BaseActivity {

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    GsmEntryFragment gsmEntryFragment = GsmEntryFragment.newInstance();
    // The presenter isn't stored here. Its constructor registers it on the fragment through
    // setPresenter, so the fragment holds the only reference.
    new GsmEntryPresenterImpl(gsmEntryFragment);
    replaceFragment(gsmEntryFragment, false);
  }

}
