/*
 * Consumer that clears the selected flag on each item it receives, treating items as Group when
 * kind is 0 and as Mobile otherwise.
 */
package com.sysabex.fragment.menu;

import com.sysabex.model.Group;
import com.sysabex.model.Mobile;

import java.util.function.Consumer;

public final class SelectionItemConsumer implements Consumer {
    public final int kind;

    public SelectionItemConsumer(int kind) {
        this.kind = kind;
    }

    @Override
    public final void accept(Object obj) {
        // If kind does not match the element type, the cast throws ClassCastException.
        switch (this.kind) {
            case 0:
                ((Group) obj).setSelected(false);
                return;
            default:
                ((Mobile) obj).setSelected(false);
                return;
        }
    }
}
