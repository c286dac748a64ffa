/*
 * Runnable that, when run, passes a MapFragment and a list to one of two MapFragment chunk-loading
 * statics. Kind 0 selects the map chunk loader and any other kind selects the point chunk loader.
 */
package com.sysabex.fragment.map;

import java.util.List;

public final class MapListTask implements Runnable {
    public final int kind;
    public final MapFragment fragment;
    public final List list;

    public MapListTask(MapFragment fragment, List list, int kind) {
        this.kind = kind;
        this.fragment = fragment;
        this.list = list;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                MapFragment.invokeLoadMapNextChunk(fragment, list);
                return;
            default:
                MapFragment.invokeLoadNextPointChunk(fragment, list);
        }
    }
}
