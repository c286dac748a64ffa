// Stand-in for the maps-utils clustering library's NonHierarchicalViewBasedAlgorithm: groups the items near the screen that lie within 100 px of each other.
package com.google.maps.android.clustering.algo;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class NonHierarchicalViewBasedAlgorithm<T extends ClusterItem> implements ScreenBasedAlgorithm<T> {
    private static final int MAX_DISTANCE_AT_ZOOM = 100;
    private final Set<T> items = new LinkedHashSet<>();
    private final int viewWidth, viewHeight;
    private LatLng mapCenter;

    public NonHierarchicalViewBasedAlgorithm(int screenWidth, int screenHeight) {
        viewWidth = screenWidth;
        viewHeight = screenHeight;
    }

    @Override public synchronized boolean addItems(Collection<T> items) { return this.items.addAll(items); }
    @Override public synchronized boolean removeItems(Collection<T> items) { return this.items.removeAll(items); }
    @Override public synchronized void clearItems() { items.clear(); }
    @Override public synchronized Collection<T> getItems() { return new ArrayList<>(items); }
    @Override public boolean shouldReclusterOnMapMovement() { return true; }
    @Override public void onCameraChange(CameraPosition position) { mapCenter = position.target; }

    /** Each item not yet taken starts a cluster with every untaken item within the zoom's span around it; only items within a screen of the centre count. */
    @Override
    public synchronized Set<? extends Cluster<T>> getClusters(float zoom) {
        double scale = Math.pow(2, (int) zoom) * 256;
        double span = MAX_DISTANCE_AT_ZOOM / scale;
        List<T> left = new ArrayList<>();
        for (T item : items) {
            if (mapCenter == null || (Math.abs(x(item.getPosition()) - x(mapCenter)) <= viewWidth / scale
                    && Math.abs(y(item.getPosition()) - y(mapCenter)) <= viewHeight / scale)) left.add(item);
        }
        Set<StaticCluster<T>> clusters = new LinkedHashSet<>();
        while (!left.isEmpty()) {
            T first = left.get(0);
            StaticCluster<T> cluster = new StaticCluster<>(first.getPosition());
            for (T item : new ArrayList<>(left)) {
                if (Math.abs(x(item.getPosition()) - x(first.getPosition())) <= span / 2
                        && Math.abs(y(item.getPosition()) - y(first.getPosition())) <= span / 2) {
                    cluster.add(item);
                    // An item stays in the first cluster that takes it, unlike the library, which
                    // moves an item to a later cluster whose starting item lies nearer to it.
                    left.remove(item);
                }
            }
            clusters.add(cluster);
        }
        return clusters;
    }

    private static double x(LatLng p) {
        return p.longitude / 360 + 0.5;
    }

    private static double y(LatLng p) {
        double sin = Math.sin(Math.toRadians(p.latitude));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }
}
