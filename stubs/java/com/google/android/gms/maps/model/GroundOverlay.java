// Stand-in for Google Maps' GroundOverlay: an image laid on the stand-in GoogleMap.
package com.google.android.gms.maps.model;

import java.util.List;

public final class GroundOverlay {
    private final GroundOverlayOptions o;
    private final List<GroundOverlay> owner;
    private boolean visible = true;
    private float transparency;

    public GroundOverlay(GroundOverlayOptions options, List<GroundOverlay> owner) {
        this.o = options;
        this.owner = owner;
    }

    public LatLng getPosition() { return o.position; }
    public void setPosition(LatLng position) { o.position = position; }
    public void setImage(BitmapDescriptor image) { o.image = image; }
    public float getWidth() { return o.width; }
    /**
     * Only the width is kept, while the real overlay also sets its height from the image's aspect
     * ratio.
     */
    public void setDimensions(float width) { o.width = width; }
    public float getTransparency() { return transparency; }
    public void setTransparency(float transparency) { this.transparency = transparency; }
    public boolean isVisible() { return visible; }
    public void setVisible(boolean visible) { this.visible = visible; }
    public void remove() { owner.remove(this); }
}
