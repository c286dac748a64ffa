// Stand-in for HMS Map Kit's Polyline: a line kept by the stand-in HuaweiMap.
package com.huawei.hms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
    private final PolylineOptions o;
    private final List<Polyline> owner;

    public Polyline(PolylineOptions options, List<Polyline> owner) {
        this.o = options;
        this.owner = owner;
    }

    public List<LatLng> getPoints() { return new ArrayList<>(o.points); }
    public int getColor() { return o.color; }
    public void remove() { owner.remove(this); }
}
