package com.sysabex.fragment.menu;

import com.sysabex.model.Group;
import com.sysabex.model.Mobile;

import java.util.function.Predicate;

/**
 * Predicate that compares each Mobile with the one captured at construction, using Group.isSameMobile.
 */
public final class MobileMatchPredicate implements Predicate {
    public final Mobile mobile;

    public MobileMatchPredicate(Mobile mobile) {
        this.mobile = mobile;
    }

    @Override
    public final boolean test(Object obj) {
        return Group.isSameMobile(this.mobile, (Mobile) obj);
    }
}
