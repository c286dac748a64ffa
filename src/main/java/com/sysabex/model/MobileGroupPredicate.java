/*
 * Binds one Mobile to a Predicate whose argument type depends on predicateKind. Kind 0 compares it
 * with another Mobile through Group.isSameMobile, and any other kind treats the argument as a
 * Group and calls Mobile.isMemberOf.
 */
package com.sysabex.model;

import java.util.function.Predicate;

public final class MobileGroupPredicate implements Predicate {
    // selects which check this predicate runs
    public final int predicateKind;
    public final Mobile mobile;

    public MobileGroupPredicate(Mobile mobile, int i) {
        this.predicateKind = i;
        this.mobile = mobile;
    }

    @Override // java.util.function.Predicate
    public final boolean test(Object obj) {
        Mobile mobile = this.mobile;
        // Each branch casts differently, so callers must pass a Mobile for kind 0 and a Group
        // otherwise, or a ClassCastException follows.
        switch (this.predicateKind) {
            case 0:
                return Group.isSameMobile(mobile, (Mobile) obj);
            default:
                return Mobile.isMemberOf((Group) obj, mobile);
        }
    }
}
