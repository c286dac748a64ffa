/*
 * Adapts the clustering library's cluster and item click callbacks to a MapFragment. Each click is
 * forwarded, and the fragment's boolean answer is returned, which the library reads as whether the
 * event was consumed.
 */
package com.sysabex.fragment.map;

import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;
import com.sysabex.model.Mobile;

public final class ClusterClickRelay implements ClusterManager.OnClusterClickListener, ClusterManager.OnClusterItemClickListener {
    public final MapFragment fragment;

    public ClusterClickRelay(MapFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onClusterClick(Cluster cluster) {
        return fragment.onClusterClick(cluster);
    }

    @Override
    public boolean onClusterItemClick(ClusterItem item) {
        // Items must be Mobile instances; any other ClusterItem type throws ClassCastException at
        // this cast.
        return fragment.onClusterItemClick((Mobile) item);
    }
}
