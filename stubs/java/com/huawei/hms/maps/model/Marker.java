// Stand-in for HMS Map Kit's Marker (com.huawei.hms.maps.model): a marker kept by the stand-in HuaweiMap.
package com.huawei.hms.maps.model;

public final class Marker {
    /**
     * Getters and setters use the options the marker was made from, so later changes to those
     * options show on the marker; a map kit marker does not follow its options once added.
     */
    private final MarkerOptions o;
    private final java.util.List<Marker> owner;
    private Object tag;
    private boolean removed, infoWindowShown;

    public Marker(MarkerOptions options) {
        this(options, new java.util.ArrayList<>());
    }

    /** A marker on a map that lists it in owner until it is removed. */
    public Marker(MarkerOptions options, java.util.List<Marker> owner) {
        this.o = options;
        this.owner = owner;
    }

    public LatLng getPosition() { return o.position; }
    public void setPosition(LatLng position) { o.position = position; }
    public String getTitle() { return o.title; }
    public void setTitle(String title) { o.title = title; }
    public String getSnippet() { return o.snippet; }
    public void setSnippet(String snippet) { o.snippet = snippet; }
    public void setIcon(BitmapDescriptor icon) { o.icon = icon; }
    public BitmapDescriptor getIcon() { return o.icon; }
    public float getRotation() { return o.rotation; }
    public void setRotation(float rotation) { o.rotation = rotation; }
    public void setZIndex(float zIndex) { o.zIndex = zIndex; }
    public float getZIndex() { return o.zIndex; }
    public boolean isVisible() { return o.visible && !removed; }
    public void setVisible(boolean visible) { o.visible = visible; }
    public void setAnchor(float u, float v) { o.anchorU = u; o.anchorV = v; }
    public Object getTag() { return tag; }
    public void setTag(Object tag) { this.tag = tag; }
    public void showInfoWindow() { infoWindowShown = true; }
    public void hideInfoWindow() { infoWindowShown = false; }
    public boolean isInfoWindowShown() { return infoWindowShown; }
    public boolean isDraggable() { return o.draggable; }
    public void setDraggable(boolean draggable) { o.draggable = draggable; }
    public void remove() { removed = true; owner.remove(this); }
    public boolean isRemoved() { return removed; }
}
