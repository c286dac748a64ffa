package com.sysabex.activity;

import com.sysabex.model.Position;

import java.util.ArrayList;
import java.util.function.Consumer;

public final class PositionListConsumer implements Consumer {
    public final int kind;
    public final ArrayList positions;

    /**
     * A kind of 0 adds positions through ShareTripActivity$2; any other value uses
     * ShareTripHMSActivity$2.
     */
    public PositionListConsumer(int n, ArrayList arrayList) {
        this.kind = n;
        this.positions = arrayList;
    }

    @Override
    public final void accept(Object object) {
        // Case 0 falls out of the switch to the call below, and every other kind returns from the
        // default branch.
        switch (this.kind) {
            default: {
                ShareTripHMSActivity$2.addPositionAsLatLng(this.positions, (Position)object);
                return;
            }
            case 0: 
        }
        ShareTripActivity$2.addPositionToList(this.positions, (Position)object);
    }
}
