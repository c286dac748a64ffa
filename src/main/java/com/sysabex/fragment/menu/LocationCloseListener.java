/*
 * Forwards a SearchView close event to one of two location-picker fragments, chosen by the type
 * given at construction.
 */
package com.sysabex.fragment.menu;

import androidx.appcompat.widget.SearchView;

import com.sysabex.fragment.BaseOtherFragment;

public final class LocationCloseListener implements SearchView.OnCloseListener {
    public final int type;
    public final BaseOtherFragment fragment;

    public LocationCloseListener(BaseOtherFragment baseOtherFragment, int i) {
        this.type = i;
        this.fragment = baseOtherFragment;
    }

    @Override
    public final boolean onClose() {
        // Type 0 means ChooseLocationFragment and any other value means ChooseLocationHMSFragment;
        // if the fragment does not match the type, the cast throws ClassCastException.
        switch (this.type) {
            case 0:
                return ((ChooseLocationFragment) this.fragment).onClose();
            default:
                return ((ChooseLocationHMSFragment) this.fragment).onClose();
        }
    }
}
