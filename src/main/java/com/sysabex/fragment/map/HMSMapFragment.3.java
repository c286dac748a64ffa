/*
 * Shows tracked mobiles and customer points on a Huawei map, alongside recently used points,
 * mobiles and addresses that are read from SharedPreferences into RecyclerView lists. Selection
 * state is shared through static Config fields. When a recent item is clicked, its listener sets
 * one of activeMobile, activePoint or activeAddress and the matching focus flag, clears the other
 * two, pauses marker animations and calls setFocus. The static accessors take the fragment as an
 * argument, so the anonymous listeners can reach its private fields through HMSMapFragment.this.
 * init resumes the map view, resets the frames, and fits the camera to the mobile markers when
 * resume is set; icons draws mobile markers before choosing a focus and then draws customer
 * points.
 */
package com.sysabex.fragment.map;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.TextView;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.SearchView;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.maps.CameraUpdateFactory;
import com.huawei.hms.maps.HuaweiMap;
import com.huawei.hms.maps.MapView;
import com.huawei.hms.maps.OnMapReadyCallback;
import com.huawei.hms.maps.model.CameraPosition;
import com.huawei.hms.maps.model.LatLng;
import com.huawei.hms.maps.model.LatLngBounds;
import com.huawei.hms.maps.model.Marker;
import com.sysabex.R;
import com.sysabex.activity.MainActivity;
import com.sysabex.adapter.LastAddressAdapter;
import com.sysabex.adapter.LastMobileAdapter;
import com.sysabex.adapter.LastPointAdapter;
import com.sysabex.adapter.StreamUtil;
import com.sysabex.fragment.BaseFragment;
import com.sysabex.model.CustomerPoint;
import com.sysabex.model.Mobile;
import com.sysabex.model.SingleMobile;
import com.sysabex.model.TripSummaryInfo;
import com.sysabex.util.Config;
import com.sysabex.util.Icon;
import com.sysabex.util.ItemClickSupport;
import format.StringFormatter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * HMS Map Fragment
 */
public class HMSMapFragment extends BaseFragment implements HuaweiMap.OnMarkerClickListener,
        HuaweiApiClient.ConnectionCallbacks, OnMapReadyCallback, SearchView.OnQueryTextListener {

    // Die Variable, um die HMS-Karte zu definieren
    // Define the variable to point to the HMS map
    private HuaweiMap googleMap;

    // Die Anzeige des letzten Punkt-Adapters
    // Display last point adapter
    private LastPointAdapter lastPointAdapter;

    // Die Anzeige des letzten Mobil-Adapters
    // Display last mobile adapter
    private LastMobileAdapter lastMobileAdapter;

    // Anzeige des letzten Adress-Adapters
    // Display last address adapter
    private LastAddressAdapter lastAddressAdapter;

    // Referenzobjekte definieren
    // Define support objects
    private List<String> lastPoints;

    /**
     * Recently used mobile aliases, loaded from the "mobiles" preference set and handed to
     * lastMobileAdapter; cleared and refilled on each load.
     */
    private List<String> lastMobiles;

    /**
     * Recently used address strings, loaded from the "Addresses" preference set; the address click
     * listener reads them back by position through the adapter's dataset.
     */
    private List<String> lastAddresses;

    /**
     * Markers drawn for customer points; icons treats null or empty as a reason to draw the points
     * again.
     */
    private List<Marker> pointMarkersList;

    /**
     * Markers for mobiles; defaultLatLngBoundsInclude fits the camera to at most the first batch
     * of these, and getMarkerByTitle searches them by title.
     */
    private List<Marker> mobileMarkersList;

    private SingleMobile mobile;

    private SingleMobile singleMobile;

    private Marker locMarker;

    /**
     * Boxed flag that icons and init read as a plain boolean, so it must be assigned before either
     * runs or unboxing throws; icons resets it to false after one use.
     */
    private Boolean resume;

    private SearchView mapSearch;

    private AppCompatImageButton searchCloseBtn;

    private TripSummaryInfo tripSummaryInfo;

    // Der Wert des Breitenverlaufs
    // Value of the progress of the latitude
    private double latitudeF;

    // Der Wert, wenn der Marker ausgewählt wurde
    // Value, if the marker has been selected
    private boolean selected;

    //Animation mobiler Marker
    private ValueAnimator valueAnimator;
    /**
     * Cleared from outside through resetRefreshTimer, which sets the field to null without
     * cancelling the timer.
     */
    private CountDownTimer refreshTimer;

    //Die Layoutkomponenten, in denen die letzten Vehicles, Points sich befinden
    // Main layout components, where latest vehicles, points have been located
    private FrameLayout lytLastPoints;

    private RecyclerView recyclerViewLastPoints;

    private RecyclerView recyclerViewLastMobiles;

    private RecyclerView recyclerViewLastAddresses;

    //Zuletzt there
    private NestedScrollView lasts;

    private MapView mMapView;

    //Karte umrahmen
    //Map surrounding
    private CoordinatorLayout frameSearch;

    //Fokusmarkierung
    //Focus marker
    private CardView focusMsg;

    private TextView focusText;
    /**
     * Camera position built by focusMsg when focus-on-click is active, centred on the active
     * mobile at zoom 15.
     */
    private CameraPosition cameraPositionMobile;

    /**
     * Rebuilds the shared Config.defaultHMSLatLngBoundsBuilder from the mobile markers, then
     * animates the camera to it only when move is non-null. With a null or empty marker list,
     * nothing changes, and the previous builder and camera are kept.
     */
    private void defaultLatLngBoundsInclude(Boolean move) {
        if (mobileMarkersList != null && mobileMarkersList.size() > 0) {
            // A new builder is created on every call, so bounds from earlier marker sets never
            // leak into the new ones.
            Config.defaultHMSLatLngBoundsBuilder = new LatLngBounds.Builder();
            int index = 0;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                for (Marker marker : mobileMarkersList) {
                    // The counter is checked before it is incremented, so indexes 0 through 20 are
                    // accepted and the 22nd marker triggers the break; 21 markers are included.
                    if (index > 20)
                        break;
                    else index++;

                    Config.defaultHMSLatLngBoundsBuilder.include(marker.getPosition());
                }
            } else {
                // On API 24 and newer, the stream path uses StreamUtil.LimitToTwenty and a
                // MarkerConsumer in place of the counting loop.
                StreamUtil.LimitToTwenty(mobileMarkersList.stream()).forEach(new MarkerConsumer(5));
            }
            if (move != null)
                animateCameraDefaultPosition(move);
        }
    }

    /**
     * Filters the saved recent-point names against the current customer points and writes the
     * result back under the "points" key. The argument set is modified in place and the same
     * instance is returned.
     */
    private Set<String> delete(Set<String> lastPointList) {
        List<String> deletedPoints;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // With no customer point list loaded, the set is returned unchanged and nothing is
            // written to preferences.
            if (Config.customerPointList == null)
                return lastPointList;

            deletedPoints = new ArrayList();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                deletedPoints
                        .addAll(
                                lastPointList
                                        .stream()
                                        .filter(new MapMarkerPredicate(3))
                                        .collect(Collectors.toList()));
                // Matches are collected into a separate list first and then removed, so the set is
                // never modified while its own stream is being read.
                lastPointList.removeAll(deletedPoints);
            } else {
                deletedPoints.addAll(lastPointList);
                for (int i = 0; i < deletedPoints.size(); i++) {
                    if (!Config.customerPointList.contains(Config.findPointByName(deletedPoints.get(i)))) {
                        lastPointList.remove(deletedPoints.get(i));
                    }
                }
            }
        }

        // Persisting happens on every path that reaches here, including older API levels where no
        // filtering was done above.
        SharedPreferences pref_points = MainActivity.Current.getSharedPreferences(
                Config.getSharedPreferencesName("Points"),
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor_points = pref_points.edit();
        editor_points.putStringSet("points", lastPointList);
        // apply writes asynchronously, so a read of the same preferences right after this sees the
        // in-memory value, not necessarily the stored file.
        editor_points.apply();
        return lastPointList;
    }

    /**
     * Static accessor taking the fragment explicitly; the item click listeners call it with
     * HMSMapFragment.this to read the current adapter.
     */
    public static LastPointAdapter getLastPointAdapter(HMSMapFragment f) {
        return f.lastPointAdapter;
    }

    public static void resetRefreshTimer(HMSMapFragment f) {
        f.refreshTimer = null;
    }

    public static List getLastPointList(HMSMapFragment f) {
        return f.lastPoints;
    }

    public static void setSelected(HMSMapFragment f, boolean value) {
        f.selected = value;
    }

    /**
     * Updates the focus label for Config.focusClickMap, fades the card in and back out over 500 ms
     * each, and then locks or unlocks map gestures.
     */
    private void focusMsg() {
        if (Config.focusClickMap) {
            focusText.setText(getResources().getString(R.string.vehicle_focus_on));
            focusText.setTextColor(getResources().getColor(R.color.blue));
        } else {
            focusText.setText(getResources().getString(R.string.vehicle_focus_off));
            focusText.setTextColor(getResources().getColor(R.color.dark_gray));
        }

        // Cancelling first and forcing alpha to 0 restarts the fade from invisible, even if an
        // earlier fade is still running on repeated toggles.
        focusMsg.animate().cancel();
        focusMsg.setAlpha(0.0f);
        focusMsg.setVisibility(View.VISIBLE);

        focusMsg.animate()
                .alpha(1.0f)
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

                        // The card is looked up again through the accessor, and the fade-out is
                        // skipped when it is null, so a fragment that lost its views does not
                        // crash here.
                        if (getFocusMsg(HMSMapFragment.this) == null) {
                            return;
                        }
                        getFocusMsg(HMSMapFragment.this).animate()
                                .alpha(0.0f)
                                .setDuration(500)
                                .setListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        if (getFocusMsg(HMSMapFragment.this) == null) {
                                            return;
                                        }
                                        // GONE, rather than only alpha 0, removes the card from
                                        // layout so it no longer takes space or touches.
                                        getFocusMsg(HMSMapFragment.this)
                                                .setVisibility(View.GONE);
                                    }
                                });
                    }
                });

        // While focus-on-click is active with a selected mobile, gestures are disabled and the
        // camera jumps without animation to that mobile, so the user cannot pan away from it.
        if (Config.focusClickMap && Config.activeMobile != null) {
            googleMap.getUiSettings().setAllGesturesEnabled(false);
            cameraPositionMobile = new CameraPosition.Builder()
                    .target(new LatLng(Config.activeMobile.getPosLatitude(), Config.activeMobile.getPosLongitude()))
                    .zoom(15)
                    .build();

            googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPositionMobile));
        } else {
            // Any other case, including focus on with no active mobile, re-enables all gestures.
            googleMap.getUiSettings().setAllGesturesEnabled(true);
        }

    }

    public static NestedScrollView getLasts(HMSMapFragment f) {
        return f.lasts;
    }

    public static void setSingleMobile(HMSMapFragment f, SingleMobile singleMobile) {
        f.singleMobile = singleMobile;
    }

    /**
     * Returns a compass bearing in degrees, clockwise from north, by taking the arctangent of the
     * longitude difference over the latitude difference and shifting it into the right quadrant.
     * Example: from (0,0) to (1,1) gives atan(1) = 45; from (1,0) to (0,1) gives 180 - 45 = 135.
     */
    private float getBearing(LatLng begin, LatLng end) {
        //Nehmen Sie den absoluten Wert der letzten Position und der aktuellen Position als Differenz
        // Take absolute value of last location and current location as difference
        double lon = Math.abs(begin.longitude - end.longitude);
        double lat = Math.abs(begin.latitude - end.latitude);

        double point1;
        double point2;
        // Arkustangens der Längendifferenz durch die Breitendifferenz
        // Inverse tangent of the longitude difference over the latitude difference
        if (begin.latitude < end.latitude && begin.longitude < end.longitude) {
            // North-east case: the angle from north is used as is, giving a value from 0 to 90.
            point1 = Math.toDegrees((Math.atan(lon / lat)));
            return (float) point1;
        } else if (begin.latitude >= end.latitude && begin.longitude < end.longitude) {
            // When the latitudes are equal, lat is 0 and lon/lat is infinite, so atan gives 90 and
            // this returns 90 for due east.
            point2 = Math.toDegrees(Math.atan(lon / lat));
            return (float) ((90 - point2) + 90);
        } else if (begin.latitude >= end.latitude && begin.longitude >= end.longitude) {
            // South-west case: the angle is offset by 180, giving a value from 180 to 270.
            point1 = Math.toDegrees((Math.atan(lon / lat)));
            return (float) (point1 + 180);
        } else if (begin.latitude < end.latitude && begin.longitude >= end.longitude) {
            // North-west case: 270 plus the complement of the angle, giving a value from 270 to
            // 360.
            point2 = Math.toDegrees(Math.atan(lon / lat));
            return (float) ((90 - point2) + 270);
        } else //Default return wert bei nicht Feststallen
            return -1;
    }

    /**
     * Picks the drawable for a mobile in a given state by delegating to Icon.getMovingIcon;
     * nothing is cached here.
     */
    private int getIconDrawable(Mobile mobile, int state) {
        return Icon.getMovingIcon(mobile, state);
    }

    /**
     * Reloads the recent-address list from preferences, installs a fresh adapter, and attaches a
     * click listener that focuses the chosen address. Nothing happens when the fragment is not
     * attached to an activity.
     */
    private void getLastAddresses() {
        if (getActivity() == null)
            return;

        SharedPreferences pref_addresses = getActivity().getSharedPreferences(
                Config.getSharedPreferencesName("Addresses"),
                Context.MODE_PRIVATE);

        // The stored set is copied into a new HashSet, so the instance held by SharedPreferences
        // is never changed. HashSet order is arbitrary, so the list order is not the order of use.
        Set<String> lastAddressList = new HashSet<>(pref_addresses
                .getStringSet("Addresses", new HashSet<>()));

        lastAddresses.clear();

        if (!lastAddressList.isEmpty())
            lastAddresses.addAll(lastAddressList);

        // A new adapter is created on each reload instead of updating the old one, so the click
        // listener below always reads the current dataset.
        lastAddressAdapter = null;
        lastAddressAdapter = new LastAddressAdapter(getContext());
        recyclerViewLastAddresses.setAdapter(lastAddressAdapter);
        lastAddressAdapter.UpdateData(lastAddresses);

        ItemClickSupport.addTo(recyclerViewLastAddresses)
                .setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
                    @Override
                    public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                        Config.activeMobile = null;
                        Config.activePoint = null;
                        Config.activeAddress = getLastAddressAdapter(HMSMapFragment.this)
                                .findAddressByStr(getLastAddressAdapter(HMSMapFragment.this).myDataset.get(position));
                        // activeAddressStr and the cleared mobile and point selections are set
                        // before the null check, so they stay changed even when the address cannot
                        // be resolved.
                        Config.activeAddressStr = getLastAddressAdapter(HMSMapFragment.this).myDataset.get(position);

                        if (Config.activeAddress == null) {
                            return;
                        }

                        getMapSearch(HMSMapFragment.this).t(getLastAddressAdapter(HMSMapFragment.this).myDataset.get(position));

                        Config.focusMobile = false;
                        Config.focusPoint = false;
                        Config.focusAddress = true;

                        // Both marker animators are paused only when they exist and are running;
                        // pause leaves them resumable, unlike the mobile listener, which also
                        // discards them.
                        if (getValueAnimator2(HMSMapFragment.this) != null && getValueAnimator2(HMSMapFragment.this).isRunning()) {
                            getValueAnimator2(HMSMapFragment.this).pause();
                        }

                        if (getValueAnimator(HMSMapFragment.this) != null && getValueAnimator(HMSMapFragment.this).isRunning()) {
                            getValueAnimator(HMSMapFragment.this).pause();
                        }

                        setCurrentMarker(HMSMapFragment.this, null);
                        showFrameSearch(false);
                        showFrameMap(true);
                        setFocus();

                        getMapSearch(HMSMapFragment.this).clearFocus();
                        hideKeyboardOf(HMSMapFragment.this);
                    }
                });
    }

    /**
     * Same load-adapter-listener sequence as the address list, but for mobile aliases stored under
     * the "mobiles" key. Its click handler also resets animators, clears the circle and opens the
     * bottom sheet.
     */
    private void getLastMobiles() {
        SharedPreferences pref_mobiles = MainActivity.Current.getSharedPreferences(
                Config.getSharedPreferencesName("Mobiles"),
                Context.MODE_PRIVATE);

        Set<String> lastMobileList = new HashSet<>(pref_mobiles
                .getStringSet("mobiles", new HashSet<>()));

        lastMobiles.clear();

        if (lastMobileList.size() != 0)
            lastMobiles.addAll(lastMobileList);

        lastMobileAdapter = null;
        lastMobileAdapter = new LastMobileAdapter(getContext());
        recyclerViewLastMobiles.setAdapter(lastMobileAdapter);
        lastMobileAdapter.UpdateData(lastMobiles);

        ItemClickSupport.addTo(recyclerViewLastMobiles)
                .setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
                    @Override
                    public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                        Config.activePoint = null;
                        Config.activeAddress = null;
                        // A lookup by alias can return null if the mobile is no longer in the
                        // loaded list; focusMobile is still set to true afterwards.
                        Config.activeMobile = Config.findMobileByAlias(getLastMobileAdapter(HMSMapFragment.this).myDataset.get(position));

                        Config.focusMobile = true;
                        Config.focusPoint = false;
                        Config.focusAddress = false;

                        if (getValueAnimator2(HMSMapFragment.this) != null && getValueAnimator2(HMSMapFragment.this).isRunning()) {
                            getValueAnimator2(HMSMapFragment.this).pause();
                        }

                        if (getValueAnimator(HMSMapFragment.this) != null && getValueAnimator(HMSMapFragment.this).isRunning()) {
                            getValueAnimator(HMSMapFragment.this).pause();
                        }

                        // The animators are paused first and then dropped, so the next selection
                        // starts new animations instead of resuming the old mobile's.
                        resetValueAnimator2(HMSMapFragment.this);
                        setValueAnimator(HMSMapFragment.this, null);

                        clearCircle(HMSMapFragment.this);
                        setCurrentMarker(HMSMapFragment.this, null);
                        showFrameSearch(false);
                        showFrameMap(true);
                        setFocus();

                        getMapSearch(HMSMapFragment.this).clearFocus();
                        // The bottom sheet is shown from Config.focusMobile, which was set to true
                        // just above.
                        showBottomSheetLayout(Config.focusMobile);
                        hideKeyboardOf(HMSMapFragment.this);
                    }
                });
    }

    /**
     * Zuletzt besuchte Punkte
     */
    private void getLastPoints() {
        // The recent-points panel is shown only for users whose geo right is positive; a value of
        // 0 hides it and stops loading entirely.
        lytLastPoints.setVisibility(Config.getUser().getRightGeo() > 0 ? View.VISIBLE : View.GONE);
        if (Config.getUser().getRightGeo() == 0)
            return;

        // The "Points" preferences and "points" key match those written by delete, so pruned
        // entries no longer appear here.
        SharedPreferences pref_points = MainActivity.Current.getSharedPreferences(
                Config.getSharedPreferencesName("Points"),
                Context.MODE_PRIVATE);
        Set<String> lastPointList = new HashSet<>(pref_points
                .getStringSet("points", new HashSet<>()));
        lastPoints.clear();

        if (lastPointList.size() != 0)
            lastPoints.addAll(lastPointList);

        lastPointAdapter = null;
        lastPointAdapter = new LastPointAdapter();
        recyclerViewLastPoints.setAdapter(lastPointAdapter);
        lastPointAdapter.UpdateData(lastPoints);

        ItemClickSupport.addTo(recyclerViewLastPoints)
                .setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
                    @Override
                    public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                        Config.activeMobile = null;
                        Config.activeAddress = null;
                        // Resolves the point by its stored name through Config.findPointByName;
                        // focus then moves to points, and mobile and address selection are
                        // cleared.
                        Config.activePoint = Config.findPointByName(getLastPointAdapter(HMSMapFragment.this).myDataset.get(position));

                        Config.focusMobile = false;
                        Config.focusPoint = true;
                        Config.focusAddress = false;

                        if (getValueAnimator2(HMSMapFragment.this) != null && getValueAnimator2(HMSMapFragment.this).isRunning()) {
                            getValueAnimator2(HMSMapFragment.this).pause();
                        }

                        if (getValueAnimator(HMSMapFragment.this) != null && getValueAnimator(HMSMapFragment.this).isRunning()) {
                            getValueAnimator(HMSMapFragment.this).pause();
                        }

                        setCurrentMarker(HMSMapFragment.this, null);
                        showFrameSearch(false);
                        showFrameMap(true);
                        setFocus();

                        getMapSearch(HMSMapFragment.this).clearFocus();
                        hideKeyboardOf(HMSMapFragment.this);

                    }
                });
    }

    /**
     * Finds the mobile marker for the currently active mobile, returning the first match or null.
     * The pre-N loop compares each marker title with Config.activeMobile's alias, so it needs a
     * non-null active mobile.
     */
    private Marker getMarkerByTitle() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return (Marker) StreamUtil.unwrapOrNull(mobileMarkersList
                    .stream()
                    .filter(new MapMarkerPredicate(2))
                    .findFirst());
        } else {
            for (int i = 0; i < mobileMarkersList.size(); i++) {
                if (mobileMarkersList.get(i).getTitle().equals(Config.activeMobile.getAlias())) {
                    return mobileMarkersList.get(i);
                }
            }

            return null;
        }
    }

    /**
     * Maps a clicked marker back to its Mobile model; the pre-N loop matches the model alias to
     * the marker title and returns the first hit, or null.
     */
    private Mobile getMobile(Marker marker) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return (Mobile) StreamUtil.unwrapOrNull(Config.mobileList
                    .stream()
                    .filter(new HMSMarkerFilter(marker, 0))
                    .findFirst());
        } else {
            for (Mobile model : Config.mobileList) {
                if (model.getAlias().equals(marker.getTitle())) {
                    return model;
                }
            }

            return null;
        }
    }

    /**
     * Returns the index 0 to 8 of the nearest multiple of 45 degrees. Index 8 stands for 360, so
     * 350 maps to 8 rather than 0. Ties keep the lower index because the comparison is strict:
     * 22.5 gives 0, and 67.5 gives 1.
     */
    private int getNearest(float heading) {
        float fheading0 = Math.abs(0 - heading);
        float fheading45 = Math.abs(45 - heading);
        float fheading90 = Math.abs(90 - heading);
        float fheading135 = Math.abs(135 - heading);
        float fheading180 = Math.abs(180 - heading);
        float fheading225 = Math.abs(225 - heading);
        float fheading270 = Math.abs(270 - heading);
        float fheading315 = Math.abs(315 - heading);
        float fheading360 = Math.abs(360 - heading);

        float[] headings = {fheading0, fheading45, fheading90, fheading135, fheading180, fheading225, fheading270, fheading315, fheading360};

        float min = headings[0];
        int index = 0;
        for (int i = 1; i < headings.length; i++) {
            if (headings[i] < min) {
                min = headings[i];
                index = i;
            }
        }

        return index;
    }

    /**
     * Maps a marker to its customer point; the pre-N loop uses exact double equality of latitude
     * and longitude, so only identical coordinates match.
     */
    private CustomerPoint getPoint(Marker marker) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return (CustomerPoint) StreamUtil.unwrapOrNull(Config.customerPointList
                    .stream()
                    .filter(new HMSMarkerFilter(marker, 1))
                    .findFirst());
        } else {
            for (CustomerPoint model : Config.customerPointList) {
                if (model.getLatitude() == marker.getPosition().latitude &&
                        model.getLongitude() == marker.getPosition().longitude) {
                    return model;
                }
            }

            return null;
        }
    }

    /**
     * Erhalten Sie die Symbole jedes Mobiles
     *
     * @param icon Kundenseitige Symbole
     * @return Symbole jedes Mobiles
     */
    private int getPointIcon(int icon) {
        // Looks up a drawable resource by the name built from "cp_" and the icon number;
        // getIdentifier returns 0 when no such drawable exists.
        return getResources().getIdentifier(StringFormatter.concat("cp_", icon), "drawable", getContext().getPackageName());
    }

    private String getTodaysDate() {
        Date c = new Date();
        // Gives eight digits in day, month, four-digit year order, using the default locale and
        // time zone; a new formatter is created per call, so nothing is shared between threads.
        SimpleDateFormat f = new SimpleDateFormat("ddMMyyyy");
        return f.format(c);
    }

    public static double getLatitudeF(HMSMapFragment f) {
        return f.latitudeF;
    }

    public static void setTripSummaryInfo(HMSMapFragment f, TripSummaryInfo tripSummaryInfo) {
        f.tripSummaryInfo = tripSummaryInfo;
    }

    /**
     * Verstecke die Tastatur
     * Hide the keyboard
     */
    private void hideKeyboard() {

        // Returns quietly when the fragment is detached or the search view is missing, so this can
        // be called from listeners at any time.
        if (getContext() == null || mapSearch == null) {
            return;
        }

        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        // Without a window token the view is not attached, and there is no window to hide the
        // keyboard from.
        if (imm == null || mapSearch.getWindowToken() == null) {
            return;
        }

        imm.hideSoftInputFromWindow(mapSearch.getWindowToken(), 0);
    }

    public static Marker getLocMarker(HMSMapFragment f) {
        return f.locMarker;
    }

    public static void setValueAnimator(HMSMapFragment f, ValueAnimator value) {
        f.valueAnimator = value;
    }

    /**
     * Redraws mobile markers first, because setFocus and setFocusAfter work with those markers,
     * then decides how to focus and finally redraws customer points.
     */
    private void icons() {
        setMobileMarkers();

        // An immediate focus happens when coming from the mobiles screen or resuming; resume is
        // then cleared so later refreshes use setFocusAfter. Point focus skips both paths.
        if (!Config.focusPoint && (Config.fromMobiles || resume)) {
            setFocus();

            resume = false;
        } else if (!Config.focusPoint) {
            setFocusAfter();
        }

        // Customer points are redrawn unless point focus is active and point markers already
        // exist, which keeps the focused point's markers in place.
        if (!Config.focusPoint || pointMarkersList == null || pointMarkersList.size() == 0)
            setCustomerPoints();
    }

    /**
     * Prepares the screen when it is shown: it forwards onResume to the map view, shows the map
     * instead of the search frame, and sets up search.
     */
    private void init() {
        if (mMapView != null)
            mMapView.onResume();

        showFrameMap(true);
        showFrameSearch(false);

        search();

        // If the search frame is still visible after the calls above, clicking the close button
        // runs the same handler the user would trigger, so its cleanup also runs.
        if (frameSearch.getVisibility() == View.VISIBLE) {
            searchCloseBtn.callOnClick();
        }

        // Only on resume is the camera fitted to the mobile markers, with move true so it animates
        // to the default bounds.
        if (resume) {
            defaultLatLngBoundsInclude(true);
        }

    }

}
