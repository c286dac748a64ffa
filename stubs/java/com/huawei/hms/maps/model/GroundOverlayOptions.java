// Stand-in for HMS Map Kit's GroundOverlayOptions: what a ground overlay is made from.
package com.huawei.hms.maps.model;

public final class GroundOverlayOptions {
    LatLng position;
    float width;
    BitmapDescriptor image;

    public GroundOverlayOptions position(LatLng location, float width) { position = location; this.width = width; return this; }
    public GroundOverlayOptions image(BitmapDescriptor image) { this.image = image; return this; }
}
