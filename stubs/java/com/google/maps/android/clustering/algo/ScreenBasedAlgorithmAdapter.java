// Stand-in for the maps-utils clustering library's ScreenBasedAlgorithmAdapter: an algorithm that ignores the camera.
package com.google.maps.android.clustering.algo;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;

import java.util.Collection;
import java.util.Set;

public class ScreenBasedAlgorithmAdapter<T extends ClusterItem> implements ScreenBasedAlgorithm<T> {
    private final Algorithm<T> algorithm;

    public ScreenBasedAlgorithmAdapter(Algorithm<T> algorithm) {
        this.algorithm = algorithm;
    }

    @Override public boolean addItems(Collection<T> items) { return algorithm.addItems(items); }
    @Override public boolean removeItems(Collection<T> items) { return algorithm.removeItems(items); }
    @Override public void clearItems() { algorithm.clearItems(); }
    @Override public Collection<T> getItems() { return algorithm.getItems(); }
    @Override public Set<? extends Cluster<T>> getClusters(float zoom) { return algorithm.getClusters(zoom); }
    @Override public boolean shouldReclusterOnMapMovement() { return false; }
    @Override public void onCameraChange(CameraPosition position) {}
}
