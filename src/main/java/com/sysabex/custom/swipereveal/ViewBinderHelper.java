package com.sysabex.custom.swipereveal;

import android.os.Bundle;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Keeps the open or closed state of each SwipeRevealLayout of a list by the id of the row it shows,
 * so that a recycled layout takes the state of its new row.
 */
public class ViewBinderHelper {
    private static final String BUNDLE_OPEN_IDS = "ViewBinderHelper_openIds";

    private final Set<String> openIds = new HashSet<>();
    private final Map<String, SwipeRevealLayout> layouts = new HashMap<>();

    /** Binds the layout to the row id and gives it that row's state. */
    public void bind(SwipeRevealLayout layout, String id) {
        layouts.values().remove(layout);
        layouts.put(id, layout);
        layout.setOnStateChangeListener(opened -> {
            if (opened) {
                openIds.add(id);
            } else {
                openIds.remove(id);
            }
        });
        if (openIds.contains(id)) {
            layout.open(false);
        } else {
            layout.close(false);
        }
    }

    /** Closes the row with this id, if its layout is bound. */
    public void closeLayout(String id) {
        openIds.remove(id);
        SwipeRevealLayout layout = layouts.get(id);
        if (layout != null) {
            layout.close(true);
        }
    }

    public void saveStates(Bundle outState) {
        if (outState != null) {
            outState.putStringArray(BUNDLE_OPEN_IDS, openIds.toArray(new String[0]));
        }
    }

    public void restoreStates(Bundle inState) {
        if (inState != null && inState.getStringArray(BUNDLE_OPEN_IDS) != null) {
            openIds.clear();
            for (String id : inState.getStringArray(BUNDLE_OPEN_IDS)) {
                openIds.add(id);
            }
        }
    }
}
