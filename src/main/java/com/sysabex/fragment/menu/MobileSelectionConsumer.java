/*
 * Marks as selected each entry in a bottom sheet's mobile adapter dataset whose alias equals the
 * alias of the Mobile passed to accept.
 */
package com.sysabex.fragment.menu;

import com.sysabex.model.Mobile;

import java.util.function.Consumer;

public final class MobileSelectionConsumer implements Consumer {
    public final SelectionReportsFragment.MobileBottomSheetLayout bottomSheetLayout;

    public MobileSelectionConsumer(SelectionReportsFragment.MobileBottomSheetLayout selectionReportsFragment$MobileBottomSheetLayout$2) {
        this.bottomSheetLayout = selectionReportsFragment$MobileBottomSheetLayout$2;
    }

    /**
     * Matching calls equals on the passed Mobile's alias, so that alias must not be null; matching
     * entries are only ever set selected and never cleared.
     */
    @Override
    public final void accept(Object obj) {
        // Selects the adapter entries whose alias matches this mobile, as "select all" does.
        this.bottomSheetLayout.mobileAdapter.myDataset.stream().filter(item -> ((Mobile) obj).getAlias().equals(item.getAlias())).forEach(item -> item.setSelected(true));
    }
}
