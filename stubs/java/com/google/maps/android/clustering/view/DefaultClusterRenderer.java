// Stand-in for the maps-utils clustering library's DefaultClusterRenderer: puts one marker per cluster or per lone item on the map.
package com.google.maps.android.clustering.view;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class DefaultClusterRenderer<T extends ClusterItem> implements ClusterRenderer<T> {
    private static final int MIN_CLUSTER_SIZE = 4;
    private final ClusterManager<T> clusterManager;
    private Map<T, Marker> itemMarkers = new HashMap<>();
    private Map<Marker, Cluster<T>> clusterMarkers = new HashMap<>();
    private ClusterManager.OnClusterClickListener<T> clusterClickListener;
    private ClusterManager.OnClusterItemClickListener<T> itemClickListener;

    /**
     * Context and map go unused here; the library uses them to build the marker icons and scale
     * them to the screen density.
     */
    public DefaultClusterRenderer(Context context, GoogleMap map, ClusterManager<T> clusterManager) {
        this.clusterManager = clusterManager;
    }

    /** Clusters that should be drawn as one marker become a cluster marker; the items of the others get a marker each, reused while it is on the map. */
    @Override
    public void onClustersChanged(Set<? extends Cluster<T>> clusters) {
        // Markers change at once on the calling thread and without animation, unlike the library,
        // which computes them on a worker thread and applies them later.
        Map<T, Marker> drawn = new HashMap<>();
        Map<Marker, Cluster<T>> newClusterMarkers = new HashMap<>();
        for (Cluster<T> cluster : clusters) {
            if (shouldRenderAsCluster(cluster)) {
                // A cluster marker carries only its position, with no icon showing the count as
                // the library draws, and every cluster marker is made anew on each call.
                newClusterMarkers.put(clusterManager.getClusterMarkerCollection().addMarker(new MarkerOptions().position(cluster.getPosition())), cluster);
                continue;
            }
            for (T item : cluster.getItems()) {
                Marker marker = itemMarkers.get(item);
                if (marker != null && clusterManager.getMarkerCollection().getMarkers().contains(marker)) {
                    onClusterItemUpdated(item, marker);
                } else {
                    MarkerOptions options = new MarkerOptions().position(item.getPosition());
                    if (item.getZIndex() != null) options.zIndex(item.getZIndex());
                    onBeforeClusterItemRendered(item, options);
                    marker = clusterManager.getMarkerCollection().addMarker(options);
                    itemMarkers.put(item, marker);
                    onClusterItemRendered(item, marker);
                }
                drawn.put(item, marker);
            }
        }
        for (Map.Entry<T, Marker> e : itemMarkers.entrySet()) {
            if (!drawn.containsKey(e.getKey())) clusterManager.getMarkerCollection().remove(e.getValue());
        }
        for (Marker marker : clusterMarkers.keySet()) clusterManager.getClusterMarkerCollection().remove(marker);
        itemMarkers = drawn;
        clusterMarkers = newClusterMarkers;
    }

    protected boolean shouldRenderAsCluster(Cluster<T> cluster) {
        return cluster.getSize() >= MIN_CLUSTER_SIZE;
    }

    /** Gives the marker the item's title and snippet (the snippet alone as title when there is no title). */
    protected void onBeforeClusterItemRendered(T item, MarkerOptions markerOptions) {
        if (item.getTitle() != null && item.getSnippet() != null) {
            markerOptions.title(item.getTitle()).snippet(item.getSnippet());
        } else if (item.getTitle() != null) {
            markerOptions.title(item.getTitle());
        } else if (item.getSnippet() != null) {
            markerOptions.title(item.getSnippet());
        }
    }

    protected void onClusterItemRendered(T item, Marker marker) {}

    /** Brings an item's marker up to date with the item. */
    protected void onClusterItemUpdated(T item, Marker marker) {
        boolean changed = false;
        if (item.getTitle() != null && !item.getTitle().equals(marker.getTitle())) {
            marker.setTitle(item.getTitle());
            changed = true;
        }
        if (item.getSnippet() != null && !item.getSnippet().equals(marker.getSnippet())) {
            marker.setSnippet(item.getSnippet());
            changed = true;
        }
        if (!Objects.equals(item.getPosition(), marker.getPosition())) {
            marker.setPosition(item.getPosition());
            changed = true;
        }
        if (changed && marker.isInfoWindowShown()) marker.showInfoWindow();
    }

    public Marker getMarker(T item) {
        return itemMarkers.get(item);
    }

    @Override
    public void setOnClusterClickListener(ClusterManager.OnClusterClickListener<T> listener) {
        clusterClickListener = listener;
    }

    @Override
    public void setOnClusterItemClickListener(ClusterManager.OnClusterItemClickListener<T> listener) {
        itemClickListener = listener;
    }

    /**
     * Animation is ignored, so markers always appear and vanish at once.
     */
    @Override
    public void setAnimation(boolean animate) {}

    /** Routes clicks on this renderer's markers to the cluster and item listeners. */
    @Override
    public void onAdd() {
        clusterManager.getMarkerCollection().setOnMarkerClickListener(marker -> {
            for (Map.Entry<T, Marker> e : itemMarkers.entrySet()) {
                if (e.getValue() == marker) return itemClickListener != null && itemClickListener.onClusterItemClick(e.getKey());
            }
            return false;
        });
        clusterManager.getClusterMarkerCollection().setOnMarkerClickListener(marker ->
                clusterClickListener != null && clusterMarkers.containsKey(marker) && clusterClickListener.onClusterClick(clusterMarkers.get(marker)));
    }

    @Override
    public void onRemove() {
        clusterManager.getMarkerCollection().setOnMarkerClickListener(null);
        clusterManager.getClusterMarkerCollection().setOnMarkerClickListener(null);
    }
}
