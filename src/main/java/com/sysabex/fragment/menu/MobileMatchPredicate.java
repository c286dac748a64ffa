package com.sysabex.fragment.menu;

import com.sysabex.model.Mobile;

import java.util.function.Predicate;

/**
 * Predicate that compares each Mobile with the one captured at construction, using matchesMobile.
 */
public final class MobileMatchPredicate implements Predicate {
    public final Mobile mobile;

    public MobileMatchPredicate(Mobile mobile) {
        this.mobile = mobile;
    }

    @Override
    public final boolean test(Object obj) {
        return SelectionReportsFragment$MobileBottomSheetLayout$2.matchesMobile(this.mobile, (Mobile) obj);
    }
}
