package com.sysabex.fragment.menu;

import com.sysabex.model.Mobile;

import java.util.function.Consumer;

/**
 * Consumer that passes each Mobile to handleMobile along with the bottom sheet layout captured at
 * construction, so the lambda-style callback can reach that instance.
 */
public final class MobileSelectionConsumer implements Consumer {
    public final SelectionReportsFragment$MobileBottomSheetLayout$2 bottomSheetLayout;

    public MobileSelectionConsumer(SelectionReportsFragment$MobileBottomSheetLayout$2 selectionReportsFragment$MobileBottomSheetLayout$2) {
        this.bottomSheetLayout = selectionReportsFragment$MobileBottomSheetLayout$2;
    }

    @Override
    public final void accept(Object obj) {
        SelectionReportsFragment$MobileBottomSheetLayout$2.handleMobile(this.bottomSheetLayout, (Mobile) obj);
    }
}
