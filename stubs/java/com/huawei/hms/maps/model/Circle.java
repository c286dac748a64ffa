// Stand-in for HMS Map Kit's Circle: a circle kept by the stand-in HuaweiMap.
package com.huawei.hms.maps.model;

import java.util.List;

public final class Circle {
    private final CircleOptions o;
    private final List<Circle> owner;

    public Circle(CircleOptions options, List<Circle> owner) {
        this.o = options;
        this.owner = owner;
    }

    public LatLng getCenter() { return o.center; }
    public void setCenter(LatLng center) { o.center = center; }
    public double getRadius() { return o.radius; }
    public void setRadius(double radius) { o.radius = radius; }
    public void remove() { owner.remove(this); }
}
