// Stand-in for Google Maps' UiSettings: the map's on-screen controls and gestures, as set.
package com.google.android.gms.maps;

public final class UiSettings {
    /**
     * One flag serves all gestures, while the real UiSettings keeps each gesture's flag apart.
     */
    private boolean gestures = true, myLocationButton = true, zoomControls, mapToolbar = true;

    public void setAllGesturesEnabled(boolean enabled) { gestures = enabled; }
    public boolean isScrollGesturesEnabled() { return gestures; }
    public void setMyLocationButtonEnabled(boolean enabled) { myLocationButton = enabled; }
    public boolean isMyLocationButtonEnabled() { return myLocationButton; }
    public void setZoomControlsEnabled(boolean enabled) { zoomControls = enabled; }
    public boolean isZoomControlsEnabled() { return zoomControls; }
    public void setMapToolbarEnabled(boolean enabled) { mapToolbar = enabled; }
    public boolean isMapToolbarEnabled() { return mapToolbar; }
}
