// Stand-in for the maps-utils clustering library's ClusterManager: groups its items with an algorithm and has its renderer draw the groups.
package com.google.maps.android.clustering;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.algo.Algorithm;
import com.google.maps.android.clustering.algo.NonHierarchicalViewBasedAlgorithm;
import com.google.maps.android.clustering.algo.ScreenBasedAlgorithm;
import com.google.maps.android.clustering.algo.ScreenBasedAlgorithmAdapter;
import com.google.maps.android.clustering.view.ClusterRenderer;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.google.maps.android.collections.MarkerManager;

import java.util.Collection;

public class ClusterManager<T extends ClusterItem> implements GoogleMap.OnCameraIdleListener, GoogleMap.OnMarkerClickListener, GoogleMap.OnInfoWindowClickListener {
    private final GoogleMap map;
    private final MarkerManager markerManager;
    private final MarkerManager.Collection markers, clusterMarkers;
    private ScreenBasedAlgorithm<T> algorithm;
    private ClusterRenderer<T> renderer;
    private OnClusterClickListener<T> clusterClickListener;
    private OnClusterItemClickListener<T> itemClickListener;
    private float previousZoom = -1;

    public ClusterManager(Context context, GoogleMap map, MarkerManager markerManager) {
        this.map = map;
        this.markerManager = markerManager;
        markers = markerManager.newCollection();
        clusterMarkers = markerManager.newCollection();
        // The real ClusterManager starts with a pre-caching distance-based algorithm, not a
        // view-based one sized to the display.
        algorithm = new NonHierarchicalViewBasedAlgorithm<>(context.getResources().getDisplayMetrics().widthPixels, context.getResources().getDisplayMetrics().heightPixels);
        renderer = new DefaultClusterRenderer<>(context, map, this);
        renderer.onAdd();
    }

    public MarkerManager getMarkerManager() { return markerManager; }
    public MarkerManager.Collection getMarkerCollection() { return markers; }
    public MarkerManager.Collection getClusterMarkerCollection() { return clusterMarkers; }
    public Algorithm<T> getAlgorithm() { return algorithm; }
    public ClusterRenderer<T> getRenderer() { return renderer; }

    public void setRenderer(ClusterRenderer<T> renderer) {
        this.renderer.setOnClusterClickListener(null);
        this.renderer.setOnClusterItemClickListener(null);
        clusterMarkers.clear();
        markers.clear();
        this.renderer.onRemove();
        this.renderer = renderer;
        renderer.onAdd();
        renderer.setOnClusterClickListener(clusterClickListener);
        renderer.setOnClusterItemClickListener(itemClickListener);
        cluster();
    }

    public void setAlgorithm(Algorithm<T> algorithm) {
        setAlgorithm(algorithm instanceof ScreenBasedAlgorithm ? (ScreenBasedAlgorithm<T>) algorithm : new ScreenBasedAlgorithmAdapter<>(algorithm));
    }

    /** The new algorithm takes over the items of the old one. */
    public void setAlgorithm(ScreenBasedAlgorithm<T> algorithm) {
        algorithm.addItems(this.algorithm.getItems());
        this.algorithm = algorithm;
        algorithm.onCameraChange(map.getCameraPosition());
        cluster();
    }

    public void setAnimation(boolean animate) {
        renderer.setAnimation(animate);
    }

    public void setOnClusterClickListener(OnClusterClickListener<T> listener) {
        clusterClickListener = listener;
        renderer.setOnClusterClickListener(listener);
    }

    public void setOnClusterItemClickListener(OnClusterItemClickListener<T> listener) {
        itemClickListener = listener;
        renderer.setOnClusterItemClickListener(listener);
    }

    public boolean addItems(Collection<T> items) { return algorithm.addItems(items); }
    public boolean removeItems(Collection<T> items) { return algorithm.removeItems(items); }
    public void clearItems() { algorithm.clearItems(); }

    /** Groups the items for the map's zoom now and redraws them. */
    public void cluster() {
        // Clustering runs at once on the calling thread; the real manager cancels any pending run
        // and clusters in a background task, handing the result to the renderer on the main
        // thread.
        algorithm.onCameraChange(map.getCameraPosition());
        renderer.onClustersChanged(algorithm.getClusters(map.getCameraPosition().zoom));
    }

    @Override
    public void onCameraIdle() {
        if (renderer instanceof GoogleMap.OnCameraIdleListener) ((GoogleMap.OnCameraIdleListener) renderer).onCameraIdle();
        float zoom = map.getCameraPosition().zoom;
        if (algorithm.shouldReclusterOnMapMovement() || zoom != previousZoom) cluster();
        previousZoom = zoom;
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        return markerManager.onMarkerClick(marker);
    }

    /** No group here listens to info window clicks. */
    @Override
    public void onInfoWindowClick(Marker marker) {}

    public interface OnClusterClickListener<T extends ClusterItem> {
        boolean onClusterClick(Cluster<T> cluster);
    }

    public interface OnClusterItemClickListener<T extends ClusterItem> {
        boolean onClusterItemClick(T item);
    }
}
