/*
 * Predicate that keeps a Mobile when SelectionReportsFragment.isMobileSelected reports it as
 * selected.
 */
package com.sysabex.fragment.menu;

import com.sysabex.model.Mobile;

import java.util.function.Predicate;

public final class SelectionMobilePredicate implements Predicate {
    @Override
    public final boolean test(Object obj) {
        return SelectionReportsFragment.isMobileSelected((Mobile) obj);
    }
}
