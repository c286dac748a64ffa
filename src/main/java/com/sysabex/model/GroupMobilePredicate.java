/*
 * Binds one Group to a Predicate over Mobile objects. predicateKind 0 runs Group.isMemberOfGroup,
 * and any other value runs Group.isGroupMember.
 */
package com.sysabex.model;

import java.util.function.Predicate;

public final class GroupMobilePredicate implements Predicate {
    // selects which Group check this predicate runs
    public final int predicateKind;
    public final Group group;

    public GroupMobilePredicate(Group group, int i) {
        this.predicateKind = i;
        this.group = group;
    }

    @Override // java.util.function.Predicate
    public final boolean test(Object obj) {
        Group group = this.group;
        // The argument is cast to Mobile in both branches, so passing any other type throws
        // ClassCastException.
        switch (this.predicateKind) {
            case 0:
                return Group.isMemberOfGroup(group, (Mobile) obj);
            default:
                return Group.isGroupMember(group, (Mobile) obj);
        }
    }
}
