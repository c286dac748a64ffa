/*
 * Runs the map screen: it draws a ripple overlay around a location, renders views into marker
 * bitmaps, fits the default camera bounds to vehicle markers, and reloads recently used vehicles,
 * addresses and customer points from shared preferences into recycler lists. A tap on a recent
 * item writes the choice into static fields on Config (the active mobile, point or address and the
 * focus flags). It then pauses any running ripple and car animators, replaces the search frame
 * with the map frame and calls setFocus, so later code reads Config to decide what to show.
 * Helpers that iterate use streams only on API level N and above, and an equivalent loop
 * otherwise. Methods that need an activity return early when the fragment is detached.
 */
package com.sysabex.fragment.map;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Switch;
import android.widget.TextView;
import androidx.appcompat.widget.SearchView;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.algo.Algorithm;
import com.google.maps.android.collections.MarkerManager;
import com.sysabex.R;
import com.sysabex.adapter.AddressSearchAdapter;
import com.sysabex.adapter.LastAddressAdapter;
import com.sysabex.adapter.LastMobileAdapter;
import com.sysabex.adapter.LastPointAdapter;
import com.sysabex.adapter.PointSearchAdapter;
import com.sysabex.adapter.StreamUtil;
import com.sysabex.fragment.BaseFragment;
import com.sysabex.model.Mobile;
import com.sysabex.model.SingleMobile;
import com.sysabex.util.Config;
import com.sysabex.util.Icon;
import com.sysabex.util.ItemClickSupport;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Acts as the listener for marker and cluster taps, search text changes, map readiness and API
 * client connection, so those callbacks all arrive on this fragment.
 */
public class MapFragment extends BaseFragment implements GoogleMap.OnMarkerClickListener,
        GoogleApiClient.ConnectionCallbacks, OnMapReadyCallback, SearchView.OnQueryTextListener,
        ClusterManager.OnClusterClickListener, ClusterManager.OnClusterItemClickListener {
    /**
     * The drawable and bitmap are created once and reused on every later createDrawable call.
     */
    private GradientDrawable gradientDrawable;
    private PropertyValuesHolder radiusHolder;
    private PropertyValuesHolder transparencyHolder;
    private Bitmap bitmap;
    /**
     * Only one ripple overlay ever exists: it is added on the first createDrawable call and moved
     * on later calls.
     */
    private GroundOverlay circle;
    private float animatedFraction;
    /**
     * Filled only by createMobileClusterManager, which skips creation while
     * isMobileClusterManagerEnabled reports one is already active.
     */
    private WeakReference<ClusterManager<Mobile>> mobileClusterManager;
    private Algorithm<Mobile> algorithm;
    private MarkerManager markerManager;
    private SingleMobile mobile;
    /**
     * Searched by title in getMarkerByTitle and used as the source of positions for the default
     * camera bounds.
     */
    private List<Marker> mobileMarkersList;

    private String query;
    private CardView focusMsg;
    private TextView focusText;

    private GoogleMap googleMap;

    private CameraPosition cameraPositionMobile;

    /**
     * Each recent list is cleared and refilled from preferences on every reload, so it never
     * accumulates duplicates across reloads.
     */
    private List<String> lastMobiles;
    private LastMobileAdapter lastMobileAdapter;
    private List<String> lastAddresses;
    private LastAddressAdapter lastAddressAdapter;
    private List<String> lastPoints;
    private LastPointAdapter lastPointAdapter;

    private PointSearchAdapter pointSearchAdapter;
    private Switch pointsSwitch;

    private FrameLayout lytLastPoints;
    private RecyclerView recyclerViewLastMobiles, recyclerViewLastAddresses, recyclerViewLastPoints;

    private CountDownTimer addressSearchDownTimer;
    private AddressSearchAdapter addressSearchAdapter;
    private boolean refreshButtonEnabled;

    /**
     * Paints an oval gradient into a 500 by 500 ARGB bitmap and shows it as a ground overlay 60
     * metres wide centred on latLng. googleMap must already be set, because the first call adds
     * the overlay to it. This method prepares the animation holders but starts no animation
     * itself.
     */
    private void createDrawable(LatLng latLng) {
        if (gradientDrawable == null) {
            gradientDrawable = new GradientDrawable();
            gradientDrawable.setShape(GradientDrawable.OVAL);
            gradientDrawable.setSize(500, 500);
        }
        // Runs on every call and before drawing, so a colour change reaches the bitmap redrawn
        // below.
        setRippleColor();

        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(500, 500, Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(bitmap);
        gradientDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        gradientDrawable.draw(canvas);

        if (circle == null) {
            // The 60 passed to position is the overlay width in metres; the height follows the
            // square bitmap, so the circle is 60 by 60 metres.
            GroundOverlayOptions circleOptions = new GroundOverlayOptions()
                    .position(latLng, 60)
                    .image(BitmapDescriptorFactory.fromBitmap(bitmap));
            circle = googleMap.addGroundOverlay(circleOptions);
        } else {
            circle.setPosition(latLng);
            circle.setImage(BitmapDescriptorFactory.fromBitmap(bitmap));
        }

        // Fresh holders are built on each call: radius grows from 0 to 30 while transparency goes
        // from 0 (opaque) to 1 (invisible), so the ring fades as it widens.
        radiusHolder = PropertyValuesHolder.ofFloat("radius", 0, 30);
        transparencyHolder = PropertyValuesHolder.ofFloat("transparency", 0, 1);
    }

    /**
     * Lays out a view off screen using the display size and draws it into a bitmap of the view's
     * measured size. The context must be an Activity, or the cast throws ClassCastException.
     */
    public static Bitmap createDrawableFromView(Context context, View view) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        view.measure(displayMetrics.widthPixels, displayMetrics.heightPixels);
        view.layout(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels);
        view.buildDrawingCache();
        // createBitmap throws IllegalArgumentException if the view measures zero wide or high.
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);

        return bitmap;
    }

    /**
     * Builds a marker manager and an animated cluster manager for googleMap, only when none is
     * reported active, so repeated calls keep the existing one.
     */
    private void createMobileClusterManager() {
        if (getActivity() == null) return;

        if (!isMobileClusterManagerEnabled()) {
            markerManager = new MarkerManager(googleMap);
            mobileClusterManager = new WeakReference<>(new ClusterManager<Mobile>(this.getActivity(), googleMap, markerManager));
            mobileClusterManager.get().setAnimation(true);
        }
    }

    /**
     * Points share the mobile cluster manager, so this only makes sure that single manager exists.
     */
    private void createPointClusterManager() {
        createMobileClusterManager();
    }

    /**
     * Replaces Config.defaultLatLngBoundsBuilder with one built from marker positions and, when
     * animate is non-null, moves the camera with that flag; a null animate builds the bounds
     * without moving. A null or empty marker list returns before the old builder is replaced.
     */
    private void defaultLatLngBoundsInclude(Boolean animate) {
        if (mobileMarkersList == null || mobileMarkersList.size() <= 0) return;

        Config.defaultLatLngBoundsBuilder = new LatLngBounds.Builder();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            // The check runs before the increment, so indices 0 to 20 pass and the loop includes
            // 21 markers before breaking at i equal to 21.
            int i = 0;
            for (Marker marker : mobileMarkersList) {
                if (i > 20) break; i++;
                Config.defaultLatLngBoundsBuilder.include(marker.getPosition());
            }
        } else {
            StreamUtil.limitToTwenty(mobileMarkersList.stream())
                    .forEach(marker -> Config.defaultLatLngBoundsBuilder.include(marker.getPosition()));
        }

        if (animate != null) animateCameraDefaultPosition(animate);
    }


    /**
     * Keeps only the saved point names whose point is still in Config.customerPointList, stores
     * the result under "points" in the Points preferences and returns it. The passed set is
     * changed in place. When the fragment is detached it returns null without saving. On API N and
     * above, a null customerPointList returns the input unchanged and unsaved.
     */
    private Set<String> delete(Set<String> points) {
        if (getActivity() == null) return null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (Config.customerPointList == null) return points;
            ArrayList<String> itemsToRemove = new ArrayList<>();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // Names are collected first and removed afterwards, so the set is never changed
                // while it is being streamed.
                itemsToRemove.addAll(points.stream()
                        .filter(point -> !Config.customerPointList.contains(Config.findPointByName(point)))
                        .collect(Collectors.toList()));
                points.removeAll(itemsToRemove);
            } else {
                itemsToRemove.addAll(points);
                for (int i = 0; i < itemsToRemove.size(); i++) {
                    if (!Config.customerPointList.contains(Config.findPointByName(itemsToRemove.get(i)))) {
                        points.remove(itemsToRemove.get(i));
                    }
                }
            }
        }
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences(Config.getSharedPreferencesName("Points"), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putStringSet("points", points);
        // apply saves in the background, so a read right after it may still see the old set.
        editor.apply();

        return points;
    }

    /**
     * Sets the banner's text and colour from Config.focusClickMap, fades it in over 500 ms, fades
     * it out over another 500 ms and then sets it to GONE. When focus is on and a vehicle is
     * active, it also builds a zoom-15 camera position on that vehicle.
     */
    private void focusMsg() {
        if (Config.focusClickMap) {
            focusText.setText(getResources().getString(R.string.vehicle_focus_on));
            focusText.setTextColor(getResources().getColor(R.color.blue));
        } else {
            focusText.setText(getResources().getString(R.string.vehicle_focus_off));
            focusText.setTextColor(getResources().getColor(R.color.dark_gray));
        }

        // Cancelling first stops any fade still running from an earlier call before alpha is reset
        // to 0 for the new fade-in.
        focusMsg.animate().cancel();
        focusMsg.setAlpha(0);
        focusMsg.setVisibility(View.VISIBLE);
        focusMsg.animate()
                .alpha(1)
                .setDuration(500)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Thread.sleep(500);
                                } catch (InterruptedException e) {
                                    throw new RuntimeException(e);
                                }
                            }
                        });

                        // The callbacks run later than the call that started them, so they recheck
                        // focusMsg before touching it.
                        if (focusMsg == null) return;
                        focusMsg.animate()
                                .alpha(0)
                                .setDuration(500)
                                .setListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        if (focusMsg == null) return;
                                        focusMsg.setVisibility(View.GONE);
                                    }
                                });
                    }
                });

        if (Config.focusClickMap && Config.activeMobile != null) {
            googleMap.getUiSettings().a(false);

            // The position is kept in cameraPositionMobile, so the last focus target stays
            // available after this call.
            cameraPositionMobile = new CameraPosition.Builder().target(
                    new LatLng(Config.activeMobile.getPosLatitude(), Config.activeMobile.getPosLongitude())).zoom(15).build();
            googleMap.k(CameraUpdateFactory.newCameraPosition(cameraPositionMobile));
        } else {
            googleMap.getUiSettings().a(true);
        }
    }

    /**
     * Returns the angle in degrees, clockwise from north, from first to second, treating latitude
     * and longitude as flat axes and choosing the quadrant by which coordinate is larger. For
     * example, from (0,0) to (1,1) gives atan(1) = 45, and from (1,1) to (0,0) gives 45 + 180 =
     * 225. Due east, from (0,0) to (0,1), divides by a zero latitude delta; that gives infinity,
     * atan gives 90, and the second branch returns 90 - 90 + 90 = 90.
     */
    private float getBearing(LatLng first, LatLng second) {
        double delta1 = Math.abs(first.latitude - second.latitude);
        double delta2 = Math.abs(first.longitude - second.longitude);

        if (first.latitude < second.latitude && first.longitude < second.longitude) {
            return (float) (Math.toDegrees(Math.atan(delta2 / delta1)));
        }

        if (first.latitude >= second.latitude && first.longitude < second.longitude) {
            return (float) (90 - Math.toDegrees(Math.atan(delta2 / delta1)) + 90);
        }

        if (first.latitude >= second.latitude && first.longitude >= second.longitude) {
            return (float) (Math.toDegrees(Math.atan(delta2 / delta1)) + 180);
        }

        if (first.latitude < second.latitude && first.longitude >= second.longitude) {
            return (float) (90 - Math.toDegrees(Math.atan(delta2 / delta1)) + 270);
        }

        // The four branches cover every ordering of the coordinates, so this is reached only when
        // a comparison involves NaN.
        return -1;
    }

    private int getIconDrawable(Mobile mobile, int colorry) {
        return (Icon.getMovingIcon(mobile, colorry));
    }

    /**
     * Reloads saved addresses from the "Addresses" key of the Addresses preferences into a new
     * adapter and attaches the tap handler. The list order follows HashSet iteration, so it is not
     * the order in which addresses were saved.
     */
    private void getLastAddresses() {
        if (getActivity() == null) return;

        SharedPreferences sharedPreferences = getActivity().getSharedPreferences(Config.getSharedPreferencesName("Addresses"), Context.MODE_PRIVATE);
        // The stored set is copied before use, because Android requires that the set returned by
        // getStringSet is not modified.
        Set<String> addressSet = new HashSet<>(sharedPreferences.getStringSet("Addresses", new HashSet<>()));
        lastAddresses.clear();
        if (!addressSet.isEmpty()) lastAddresses.addAll(addressSet);
        lastAddressAdapter = null;
        lastAddressAdapter = new LastAddressAdapter(getContext());
        recyclerViewLastAddresses.setAdapter(lastAddressAdapter);
        lastAddressAdapter.UpdateData(lastAddresses);

        ItemClickSupport.addTo(recyclerViewLastAddresses).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View view) {
                Config.activeMobile = null;
                Config.activePoint = null;
                Config.activeAddress = lastAddressAdapter.findAddressByStr(lastAddressAdapter.myDataset.get(position));
                Config.activeAddressStr = lastAddressAdapter.myDataset.get(position);
                // If the address lookup fails, the handler stops after clearing the active mobile
                // and point, and the focus flags and visible frames stay as they were.
                if (Config.activeAddress == null) return;
                mapSearch.t(lastAddressAdapter.myDataset.get(position));
                Config.focusMobile = false;
                Config.focusPoint = false;
                Config.focusAddress = true;

                // Animators are paused rather than cleared here, so the ripple circle stays on the
                // map for an address.
                if (rippleAnimator != null && rippleAnimator.isRunning()) rippleAnimator.pause();
                if (carAnimator != null && carAnimator.isRunning()) carAnimator.pause();

                currentMarker = null;

                showFrameSearch(false);
                showFrameMap(true);
                setFocus();

                mapSearch.clearFocus();
                dismissKeyboard();
            }
        });
    }

    /**
     * Reloads saved vehicle aliases from the "mobiles" key into a new adapter. A tap on a vehicle
     * focuses it and shows the bottom sheet after the map frame is visible.
     */
    private void getLastMobiles() {
        if (getActivity() == null) return;

        SharedPreferences sharedPreferences = getActivity().getSharedPreferences(Config.getSharedPreferencesName("Mobiles"), Context.MODE_PRIVATE);
        Set<String> mobileSet = new HashSet<>(sharedPreferences.getStringSet("mobiles", new HashSet<>()));
        lastMobiles.clear();
        if (mobileSet.size() != 0) lastMobiles.addAll(mobileSet);
        lastMobileAdapter = null;
        lastMobileAdapter = new LastMobileAdapter(getContext());
        recyclerViewLastMobiles.setAdapter(lastMobileAdapter);
        lastMobileAdapter.UpdateData(lastMobiles);

        ItemClickSupport.addTo(recyclerViewLastMobiles).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View view) {
                Config.activePoint = null;
                Config.activeAddress = null;
                // Unlike the address handler, there is no null check after this lookup, and focus
                // continues whatever it returns.
                Config.activeMobile = Config.findMobileByAlias(lastMobileAdapter.myDataset.get(position));
                if (isFragmentGoogleMapEnabled()) googleMap.f();
                Config.focusMobile = true;
                Config.focusPoint = false;
                Config.focusAddress = false;

                if (rippleAnimator != null && rippleAnimator.isRunning()) rippleAnimator.pause();
                if (carAnimator != null && carAnimator.isRunning()) carAnimator.pause();

                // For a vehicle, the ripple animator is cleared, carAnimator is dropped and the
                // circle is removed, so the next focus starts its animations from nothing.
                clearRippleAnimator();
                carAnimator = null;

                removeCircle();
                currentMarker = null;
                showFrameSearch(false);
                showFrameMap(true);
                setFocus();

                mapSearch.clearFocus();
                showBottomSheetLayout(Config.focusMobile);
                dismissKeyboard();
            }
        });
    }

    /**
     * Shows the recent points block only for users whose getRightGeo is above 0. A value of 0
     * hides the block and stops here, while a negative value hides it but still loads the list.
     */
    private void getLastPoints() {
        if (getActivity() == null) return;
        lytLastPoints.setVisibility(Config.getUser().getRightGeo() > 0 ? View.VISIBLE : View.GONE);
        if (Config.getUser().getRightGeo() == 0) return;

        SharedPreferences sharedPreferences = getActivity().getSharedPreferences(Config.getSharedPreferencesName("Points"), Context.MODE_PRIVATE);
        Set<String> pointSet = new HashSet<>(sharedPreferences.getStringSet("points", new HashSet<>()));
        lastPoints.clear();
        if (pointSet.size() != 0) lastPoints.addAll(pointSet);
        lastPointAdapter = null;
        lastPointAdapter = new LastPointAdapter();
        recyclerViewLastPoints.setAdapter(lastPointAdapter);
        lastPointAdapter.UpdateData(lastPoints);

        ItemClickSupport.addTo(recyclerViewLastPoints).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View view) {
                Config.activeMobile = null;
                Config.activeAddress = null;
                Config.activePoint = Config.findPointByName(lastPointAdapter.myDataset.get(position));
                Config.focusMobile = false;
                Config.focusPoint = true;
                Config.focusAddress = false;

                if (rippleAnimator != null && rippleAnimator.isRunning()) rippleAnimator.pause();
                if (carAnimator != null && carAnimator.isRunning()) carAnimator.pause();
                currentMarker = null;

                showFrameSearch(false);
                showFrameMap(true);
                setFocus();

                mapSearch.clearFocus();
                dismissKeyboard();
            }
        });
    }

    /**
     * Returns the first marker whose title equals the active vehicle's alias, calling j(true) on
     * it, or null if none matches. Config.activeMobile and mobileMarkersList must both be
     * non-null.
     */
    private Marker getMarkerByTitle() {
        Marker marker = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // findFirst stops the stream at the first match, so peek runs only on the marker that
            // is returned, the same one the loop branch picks.
            return (Marker) StreamUtil.unwrapOrNull(mobileMarkersList.stream()
                    .filter(item -> Objects.equals(item.getTitle(), Config.activeMobile.getAlias()))
                    .peek(item -> item.j(true))
                    .findFirst());
        } else {
            for (int i = 0; i < mobileMarkersList.size(); i++) {
                if (Objects.equals(mobileMarkersList.get(i).getTitle(), Config.activeMobile.getAlias())) {
                    marker = mobileMarkersList.get(i);
                    marker.j(true);
                    break;
                }
            }
            return marker;
        }
    }

    /**
     * Adds the vehicle count to the customer point count, counting a null list as zero. The sum is
     * computed in int and then widened to long.
     */
    private long getMarkersSize() {
        int mobileMarkersSize = Config.mobileList != null ? Config.mobileList.size() : 0;
        int pointMarkerSize = Config.customerPointList != null ? Config.customerPointList.size() : 0;
        return mobileMarkersSize + pointMarkerSize;
    }

    /**
     * Finds the first vehicle whose position equals the marker's position exactly, or returns null
     * if none does. Config.mobileList must be non-null.
     */
    private Mobile getMobile(Marker marker) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return (Mobile) StreamUtil.unwrapOrNull(Config.mobileList.stream()
                    .filter(item -> item.getPosition().equals(marker.getPosition()))
                    .findFirst());
        } else {
            for (Mobile mobile : Config.mobileList) {
                if (mobile.getPosition().equals(marker.getPosition())) {
                    return mobile;
                }
            }
            return null;
        }
    }

    // Index of the multiple of 45 degrees (0..360) nearest to the bearing
    private int getNearest(float bearing) {
        // Each step keeps a candidate only if it is strictly closer, so a tie keeps the lower
        // index; for example, 22.5 returns 0. Both 0 and 8 mean north: 350 returns 8 and 10
        // returns 0, while 100 returns 2 because it is 10 away from 90.
        float value = 0;
        float temp, min = Integer.MAX_VALUE;
        int nearest = 0;

        temp = Math.abs(value - bearing);
        if (temp < min) { min = temp; nearest = 0; }
        value = 45;

        temp = Math.abs(value - bearing);
        if (temp < min) { min = temp; nearest = 1; }
        value = 90;

        temp = Math.abs(value - bearing);
        if (temp < min) { min = temp; nearest = 2; }
        value = 135;

        temp = Math.abs(value - bearing);
        if (temp < min) { min = temp; nearest = 3; }
        value = 180;

        temp = Math.abs(value - bearing);
        if (temp < min) { min = temp; nearest = 4; }
        value = 225;

        temp = Math.abs(value - bearing);
        if (temp < min) { min = temp; nearest = 5; }
        value = 270;

        temp = Math.abs(value - bearing);
        if (temp < min) { min = temp; nearest = 6; }
        value = 315;

        temp = Math.abs(value - bearing);
        if (temp < min) { min = temp; nearest = 7; }
        value = 360;

        temp = Math.abs(value - bearing);
        // A NaN bearing fails every comparison, and a bearing of -1 from getBearing is nearest to
        // 0, so both return index 0.
        if (temp < min) { min = temp; nearest = 8; }

        return nearest;
    }

}
