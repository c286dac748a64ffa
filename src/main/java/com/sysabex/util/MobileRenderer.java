/*
 * Chooses and caches the marker icons that the Google Maps cluster library draws for each Mobile
 * item. The library calls onBeforeClusterItemRendered when a marker is first built and
 * onClusterItemUpdated when an item changes. Both apply the same status and group filter from
 * Config, then pick either a plain icon or one labelled with the alias from Icon, using a moving
 * icon for status 41. Icons are built once per resource id, or per id plus trimmed tag, and stored
 * in the LruCache held statically in Config, so every renderer instance shares them. Point items
 * skip the filter and use the icon and title kept in their own MarkerOptions.
 */
package com.sysabex.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.LruCache;

import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.sysabex.fragment.map.MapFragment;
import com.sysabex.model.Mobile;

import java.util.Objects;

public class MobileRenderer extends DefaultClusterRenderer<Mobile> {

    /**
     * Used for resources, display density and constructing the Cache settings object.
     */
    private Context context;

    /**
     * Cleared in the constructor, so any markers or shapes already on the map are removed before
     * this renderer starts drawing.
     */
    private GoogleMap googleMap;

    private ClusterManager<Mobile> clusterManager;

    /**
     * Passed to Icon.getMovingIcon for status 41 items; any value above -1 selects the moving
     * icon, and it starts at 0, so that branch is taken.
     */
    private int currentGreenMarkerResourceIndex = 0;

    /** Marker icon size in dp. */
    private static final transient int MARKER_DIMENSION = 50;

    /**
     * Created lazily on the first filtered item, then re-read with getCache() before every icon
     * choice so a changed tag setting takes effect on the next render.
     */
    private Cache cache;

    public MobileRenderer(Context activity, GoogleMap map, ClusterManager<Mobile> clusterManager) {
        super(activity, map, clusterManager);
        this.context = activity;
        this.googleMap = map;
        this.googleMap.clear();
        this.clusterManager = clusterManager;
    }

    /**
     * Decodes the resource with BitmapFactory and scales it to a square of MARKER_DIMENSION dp
     * without filtering, e.g. density 2.75 gives (int) 137.5 = 137 px. The result is cached under
     * the plain resource id.
     */
    private BitmapDescriptor bitmapDescriptorFromVector(int vectorResId) {
        BitmapDescriptor ic = getBitmapCache(String.valueOf(vectorResId));
        if (ic == null) {
            float density = context.getResources().getDisplayMetrics().density;
            // Truncating cast, so fractional pixel sizes round down.
            int dimensionInPixels = (int) (density * MARKER_DIMENSION);
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), vectorResId);
            Bitmap decoratedImage = Bitmap.createScaledBitmap(bitmap, dimensionInPixels, dimensionInPixels, false);
            ic = BitmapDescriptorFactory.fromBitmap(decoratedImage);
            setBitmapCache(String.valueOf(vectorResId), ic);
        }
        return ic;
    }

    /**
     * Returns null when the shared cache has not been created yet or has no entry, which makes
     * callers build the icon.
     */
    private BitmapDescriptor getBitmapCache(String key) {
        BitmapDescriptor ic = null;
        LruCache<String, BitmapDescriptor> bitmapCache = Config.bitmapLruCache;
        if (bitmapCache != null) {
            ic = bitmapCache.get(key);
        }
        return ic;
    }

    /**
     * Creates the shared cache on the first store and publishes it through Config, so later
     * lookups from any renderer find it.
     */
    private void setBitmapCache(String key, com.google.android.gms.maps.model.BitmapDescriptor ic) {
        LruCache<String, BitmapDescriptor> bitmapCache = Config.bitmapLruCache;
        if (bitmapCache == null) {
            final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);

            // Use 1/5th of the available memory for this memory cache.
            final int cacheSize = maxMemory / 5;

            bitmapCache = new LruCache<>(cacheSize);
            Config.bitmapLruCache = bitmapCache;
        }
        bitmapCache.put(key, ic);
    }

    @Override
    public void onBeforeClusterItemRendered(Mobile mobile, final MarkerOptions markerOptions) {
        // Hidden or missing options are passed straight to the library without choosing an icon.
        if (markerOptions == null || !markerOptions.isVisible()) {
            super.onBeforeClusterItemRendered(mobile, markerOptions);
            return;
        }

        if (mobile == null) {
            super.onBeforeClusterItemRendered(mobile, markerOptions);
            return;
        }

        // Point items are rendered from their own stored MarkerOptions instead of the ones the
        // library supplied, so the filter and icon choice below never touch them.
        if (mobile.getPoint()) {
            super.onBeforeClusterItemRendered(mobile, mobile.getOptions());
            return;
        }

        // Status code 40 matches every status. Otherwise the item's status must equal the filter
        // code. The group must match after trimming unless the key is empty.
        if ((Config.filter_status_code == 40 || mobile.getMobileStatus() == Config.filter_status_code)
                && Config.getFilterGroup() != null &&
                ("".equals(Config.getFilterGroup().getGroupKey())
                        || (mobile.getGroupname() != null && mobile.getGroupname().trim().equals(Config.getFilterGroup().getGroupKey().trim())))
                ) {

            // Items failing the filter keep whatever icon markerOptions already had and still
            // reach super below.
            if (cache == null)
                cache = new Cache(this.context);

            cache.getCache();

            // With tags enabled, every branch draws the alias label. Only the item whose alias
            // equals the title of MapFragment's current marker can get the moving icon; any other
            // item, or no current marker, gets the plain labelled icon.
            if (cache.getMobileTagEnabled()) {
                if (MapFragment.instance != null && MapFragment.getCurrentMarker(MapFragment.instance) != null) {
                    String markerTitle = mobile.getAlias();
                    String currentMarkerTitle = MapFragment.getCurrentMarker(MapFragment.instance).getTitle();

                    if (Objects.equals(currentMarkerTitle, markerTitle)) {
                        // The int status is widened to float for this comparison, so it matches
                        // status 41 exactly.
                        if (mobile.getMobileStatus() == 41f) {
                            if (currentGreenMarkerResourceIndex > -1)
                                markerOptions.icon(this.bitmapDescriptorFromVector(Icon.getMovingIcon(mobile, currentGreenMarkerResourceIndex), mobile.getAlias()));
                            else
                                markerOptions.icon(this.bitmapDescriptorFromVector(Icon.getIcon(mobile), mobile.getAlias()));
                        } else {
                            markerOptions.icon(this.bitmapDescriptorFromVector(Icon.getIcon(mobile), mobile.getAlias()));
                        }
                    } else
                        markerOptions.icon(this.bitmapDescriptorFromVector(Icon.getIcon(mobile), mobile.getAlias()));
                } else
                    markerOptions.icon(this.bitmapDescriptorFromVector(Icon.getIcon(mobile), mobile.getAlias()));
            } else {
                // Tags disabled: status 41 gets the moving icon, every other status the normal
                // one, with no label and no check against the current marker.
                if (mobile.getMobileStatus() == 41f) {
                    if (currentGreenMarkerResourceIndex > -1)
                        markerOptions.icon(this.bitmapDescriptorFromVector(Icon.getMovingIcon(mobile, currentGreenMarkerResourceIndex)));
                    else
                        markerOptions.icon(this.bitmapDescriptorFromVector(Icon.getIcon(mobile)));
                } else {
                    markerOptions.icon(this.bitmapDescriptorFromVector(Icon.getIcon(mobile)));
                }
            }
        }
        super.onBeforeClusterItemRendered(mobile, markerOptions);
    }

    /**
     * Overwrites the marker's title and, when the item has stored options, its icon. Any
     * exception, such as a null item, is only logged, and super is not called.
     */
    @Override
    public void onClusterItemRendered(Mobile mobile, final Marker marker) {

        if (marker == null) {
            return;
        }

        boolean visible = marker.isVisible();

        if (visible) {
            try {
                marker.setTitle(mobile.getTitle());
                if (mobile.getOptions() != null) {
                    BitmapDescriptor ic = mobile.getOptions().getIcon();
                    marker.setIcon(ic);
                }
            } catch (Exception ex) {
                FSLog.setLog(ex.getMessage());
            }
        }
    }

    /**
     * Null or hidden markers are ignored. Point items, or a null item, just copy the stored icon
     * and title, and only when an icon exists.
     */
    @Override
    public void onClusterItemUpdated(Mobile mobile, final Marker marker) {
        if (marker == null) {
            return;
        }

        boolean visible = marker.isVisible();

        if (!visible) {
            return;
        }

        try {
            if (mobile == null || mobile.getPoint()) {

                if (mobile != null && mobile.getOptions() != null) {

                    if (mobile.getOptions().getIcon() != null) {
                        BitmapDescriptor ic = mobile.getOptions().getIcon();
                        marker.setIcon(ic);

                        marker.setTitle(mobile.getTitle());
                    }
                }
            } else {
                // Looks up the library's marker for this item, which may differ from the one
                // passed in. Icon changes go to that marker, and it is also what super receives.
                Marker mark = getMarker(mobile);

                if (mark != null && (Config.filter_status_code == 40 || mobile.getMobileStatus() == Config.filter_status_code)
                        && Config.getFilterGroup() != null &&
                        ("".equals(Config.getFilterGroup().getGroupKey())
                                || (mobile.getGroupname() != null && mobile.getGroupname().trim().equals(Config.getFilterGroup().getGroupKey().trim())))
                        ) {
                    if (cache == null)
                        cache = new Cache(this.context);

                    cache.getCache();

                    try {
                        if (cache.getMobileTagEnabled()) {
                            // Unlike the first-render path, the moving icon here depends on this
                            // marker's own title matching the alias rather than on MapFragment's
                            // current marker.
                            if (mark.getTitle().equals(mobile.getAlias())) {
                                if (mobile.getMobileStatus() == 41f) {
                                    if (currentGreenMarkerResourceIndex > -1)
                                        mark.setIcon(this.bitmapDescriptorFromVector(Icon.getMovingIcon(mobile, currentGreenMarkerResourceIndex), mobile.getAlias()));
                                    else
                                        mark.setIcon(this.bitmapDescriptorFromVector(Icon.getIcon(mobile), mobile.getAlias()));
                                } else
                                    mark.setIcon(this.bitmapDescriptorFromVector(Icon.getIcon(mobile), mobile.getAlias()));
                            } else
                                mark.setIcon(this.bitmapDescriptorFromVector(Icon.getIcon(mobile), mobile.getAlias()));
                        } else {
                            if (mobile.getMobileStatus() == 41f) {
                                if (currentGreenMarkerResourceIndex > -1)
                                    mark.setIcon(this.bitmapDescriptorFromVector(Icon.getMovingIcon(mobile, currentGreenMarkerResourceIndex)));
                                else
                                    mark.setIcon(this.bitmapDescriptorFromVector(Icon.getIcon(mobile)));
                            } else {
                                mark.setIcon(this.bitmapDescriptorFromVector(Icon.getIcon(mobile)));
                            }
                        }
                    } catch (Exception ex) {
                        FSLog.setLog(ex.getMessage());
                    }
                }

                // Returns early, so the outer super call with the original marker runs only for
                // point or null items or after an exception.
                super.onClusterItemUpdated(mobile, mark);
                return;
            }

        } catch (Exception ex) {
            // Errors are logged and rendering falls through to the default update.
            FSLog.setLog(ex.getMessage());
        }

        super.onClusterItemUpdated(mobile, marker);
    }

    @Override
    public boolean shouldRenderAsCluster(Cluster<Mobile> cluster) {
        // A lone item is drawn as its own marker; any two or more items are shown as a cluster.
        return cluster.getSize() > 1;
    }

    /**
     * Builds an icon labelled with the tag. A null tag returns null without caching. The key joins
     * the resource id and the trimmed tag, e.g. id 2131165300 with " Van 1 " gives "2131165300_Van
     * 1", so each alias gets its own cached bitmap.
     */
    private BitmapDescriptor bitmapDescriptorFromVector(int vectorResId, String tag) {
        if (tag == null)
            return null;

        BitmapDescriptor ic = getBitmapCache(String.valueOf(vectorResId) + "_" + tag.trim());

        if (ic == null) {
            float density = context.getResources().getDisplayMetrics().density;
            int dimensionInPixels = (int) (density * MARKER_DIMENSION);
            // The drawable is sized to the same square as the scaled bitmap and then drawn over it
            // on the canvas.
            Drawable customMarker = ContextCompat.getDrawable(this.context, vectorResId);

            // below line is use to set bounds to our vector
            // drawable.
            customMarker.setBounds(0, 0, dimensionInPixels, dimensionInPixels);

            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), vectorResId);
            Bitmap decoratedImage = Bitmap.createScaledBitmap(bitmap, dimensionInPixels, dimensionInPixels, false);

            Bitmap bitmap0 = decoratedImage;

            // below line is use to add bitmap in our canvas.
            Canvas canvas_0 = new Canvas(bitmap0);

            // below line is use to draw our
            // vector drawable in canvas.
            customMarker.draw(canvas_0);

            int height = bitmap0.getHeight();

            // below line is to draw simple
            // text on our canvas as title.
            TextPaint paint_0 = new TextPaint();
            paint_0.setColor(Color.BLACK);
            paint_0.setTypeface(Typeface.create("roboto_medium", Typeface.NORMAL));
            paint_0.setStyle(Paint.Style.FILL);
            paint_0.setAntiAlias(true);
            // Text size scales with density, e.g. density 2 gives an 18 px font.
            paint_0.setTextSize(9f * density);
            paint_0.setTextAlign(Paint.Align.LEFT);
            paint_0.setLinearText(true);

            // Measure the text to display.
            Rect bounds = new Rect();
            paint_0.getTextBounds(tag, 0, tag.length(), bounds);
            int x = 0;
            // y is the text baseline, so the label sits along the bottom edge of the icon.
            int y = height;
            String markerTagTextToDraw = tag;
            // Shorten the tag with an ellipsis if it is wider than the icon.
            CharSequence ellipsisTextToDraw = TextUtils.ellipsize(markerTagTextToDraw, paint_0, (int) (dimensionInPixels), TextUtils.TruncateAt.END);

            canvas_0.drawText(ellipsisTextToDraw, 0, ellipsisTextToDraw.length(), x, y, paint_0);

            // convert the drawn bitmap to a descriptor and cache it
            ic = BitmapDescriptorFactory.fromBitmap(bitmap0);
            setBitmapCache(String.valueOf(vectorResId) + "_" + tag.trim(), ic);
        }
        return ic;
    }
}
