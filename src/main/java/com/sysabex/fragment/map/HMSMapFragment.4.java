/*
 * Runs the map screen on Huawei map services, showing mobiles and customer points and offering a
 * search panel over them. initMaps resets any open search, wires the map buttons, and either draws
 * from the cached Config lists and starts a periodic refresh, or shows a progress message and
 * starts the icon task. search() wires the search view: typed text reaches onTextChange, which
 * switches between the map frame and the search frame and filters mobiles, points and addresses.
 * Point filtering is split between a background thread and the main thread. The static Config
 * focus flags and the fragment's markers, animators and query are shared by all these paths.
 */
package com.sysabex.fragment.map;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.location.Location;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.SearchView;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.maps.HuaweiMap;
import com.huawei.hms.maps.OnMapReadyCallback;
import com.huawei.hms.maps.model.GroundOverlay;
import com.huawei.hms.maps.model.LatLng;
import com.huawei.hms.maps.model.Marker;
import com.huawei.hms.maps.model.MarkerOptions;
import com.sysabex.R;
import com.sysabex.activity.MainActivity;
import com.sysabex.adapter.AddressSearchAdapter;
import com.sysabex.adapter.MobileSearchAdapter;
import com.sysabex.adapter.PointSearchAdapter;
import com.sysabex.fragment.BaseFragment;
import com.sysabex.model.CustomerPoint;
import com.sysabex.model.Mobile;
import com.sysabex.task.MapIconsTask;
import com.sysabex.util.Config;
import com.sysabex.widget.keyboardvisibilityevent.KeyboardVisibilityEvent;
import com.sysabex.widget.keyboardvisibilityevent.KeyboardVisibilityEventListener;
import com.sysabex.widget.keyboardvisibilityevent.Unregistrar;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * The fragment registers itself as the search view's query text listener in search(); the map,
 * marker and connection callbacks are declared here alongside it.
 */
public class HMSMapFragment extends BaseFragment implements  HuaweiMap.OnMarkerClickListener, HuaweiApiClient.ConnectionCallbacks, OnMapReadyCallback, SearchView.OnQueryTextListener {
    private CardView focusMsg;
    private GroundOverlay circle;
    private AddressSearchAdapter addressSearchAdapter;
    private MobileSearchAdapter mobileSearchAdapter;
    public ImageButton locationButton;
    private PointSearchAdapter pointSearchAdapter;
    private BottomSheetBehavior mapSheetBehavior;
    private BottomSheetBehavior mobileBottomSheetBehavior;
    private LinearLayout lytBottomButtons;
    private SearchView mapSearch;
    /**
     * Last point query that was filtered; a new query that matches it, ignoring case and
     * surrounding whitespace, skips the background filter.
     */
    private String  pointQuery;
    private boolean selected;
    private AppCompatImageButton searchCloseBtn;
    private CoordinatorLayout frameSearch;
    private FrameLayout frameMap;
    /**
     * Boxed flag read by the keyboard listener to choose its branch; the close button and an
     * opening keyboard set it true, and a closing keyboard or a null query resets it to false.
     */
    private Boolean closeFrameSearch;
    private boolean refresh;
    /**
     * Both markers are removed or hidden whenever the query is cleared or the close button runs.
     */
    private Marker locMarker, pointMarker;
    /**
     * valueAnimator2 drives the pulse drawn with circle; both animators are paused and dropped
     * before the markers are redrawn or a focus is applied.
     */
    private ValueAnimator valueAnimator2, valueAnimator;
    private CountDownTimer refreshTimer;
    /**
     * Coordinates tested against the visible map bounds to decide whether the location button
     * shows as selected.
     */
    private double latitudeF, longitudeF;
    private Location location;
    /**
     * Its size picks the refresh period in refresh().
     */
    private List<Marker> mobileMarkersList;
    private HuaweiMap googleMap;
    public boolean inProgress;
    private Unregistrar keyboardVisibilityUnregistar;
    private RecyclerView recyclerViewPoints;
    private MapIconsTask mapIconsTask = null;
    private FrameLayout lytpointclusterSwitch;
    private MarkerOptions markerOptionsPoints;
    /**
     * Index of the next chunk that loadNextPointChunk filters; reset before each chunked pass.
     */
    private int currentPointIndex=0;
    /**
     * Last query accepted by onTextChange on the search frame; the focus listener reads it to
     * decide the close button's visibility.
     */
    private String query;
    /**
     * Accumulates point matches across chunks; a new list is created on the main thread before
     * each pass.
     */
    List<CustomerPoint> pointFilterDataset;

    /**
     * Prepares the map each time it is shown; googleMap must already be set, because the final
     * lines read its projection and camera without a null check.
     */
    private void initMaps() {
        // Stops early when the fragment is detached, since the steps below need the activity for
        // dialogs and UI threading.
        if (getActivity() == null) return;

        // Clicking the close button runs its full reset, which also clears the Config focus flags,
        // so the focus step further down only runs when the search frame was hidden at entry.
        if(frameSearch.getVisibility() == View.VISIBLE)
            searchCloseBtn.callOnClick();

        // If the search frame is still showing after the click, the frames are swapped directly.
        if(frameSearch.getVisibility() == View.VISIBLE) {
            frameSearch.setVisibility(View.GONE);
            frameMap.setVisibility(View.VISIBLE);
        }

        setLocationButtonListener();
        setZoomButtonListener();

        // Cached drawing needs all three Config lists; if any is null, the data has to be loaded
        // through the icon task instead.
        if(Config.mobileList != null && Config.groupList != null && Config.customerPointList != null){
            setData();
            defaultLatLngBoundsInclude(false);
            if(frameSearch.getVisibility() == View.VISIBLE){
                frameSearch.setVisibility(View.GONE);
                frameMap.setVisibility(View.VISIBLE);
            }
            // Running animators are paused before their references are dropped, so no orphaned
            // animation keeps updating the old circle.
            if (valueAnimator2 != null && valueAnimator2.isRunning())valueAnimator2.pause();
            if (valueAnimator != null && valueAnimator.isRunning()) valueAnimator.pause();
            valueAnimator2 = null;
            valueAnimator = null;
            circle = null;
            // icons() runs before refresh(), so the refresh timer starts only after the markers
            // are drawn from the cached lists.
            icons();
            refresh();
        }else{
            // inProgress marks that loading is under way; the progress message is posted to the UI
            // thread because this method may be reached from elsewhere.
            inProgress = true;
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Config.progressDialogMessage(getActivity(), "...");
                }
            });

            setMapIconsTask();
        }

        // A pending point or address focus gets the same animator reset before setFocus moves to
        // it.
        if(Config.focusPoint || Config.focusAddress) {
            if (valueAnimator2 != null && valueAnimator2.isRunning())valueAnimator2.pause();
            if (valueAnimator != null && valueAnimator.isRunning()) valueAnimator.pause();
            valueAnimator2 = null;
            valueAnimator = null;
            circle = null;
            setFocus();
        }

        // Selected only when the saved location is inside the visible bounds and zoom is at least
        // 12; for example, at zoom 11.5 the button stays unselected even with the location on
        // screen.
        locationButton.setSelected(googleMap.getProjection().getVisibleRegion().latLngBounds.contains(new LatLng(latitudeF,longitudeF)) && googleMap.getCameraPosition().zoom >= 12);

        // Repeats the same test on every camera move so the button follows panning and zooming.
        googleMap.setOnCameraMoveListener(new HuaweiMap.OnCameraMoveListener() {
            @Override
            public void onCameraMove() {
                locationButton.setSelected(HMSMapFragment.getGoogleMap(HMSMapFragment.this).getProjection().getVisibleRegion().latLngBounds.contains(new LatLng(HMSMapFragment.getLatitudeF(HMSMapFragment.this),HMSMapFragment.getLongitudeF(HMSMapFragment.this))) && HMSMapFragment.getGoogleMap(HMSMapFragment.this).getCameraPosition().zoom >= 12);
            }
        });

    }

    public static HMSMapFragment newInstance() {
        return new HMSMapFragment();
    }

    /**
     * These static helpers take the fragment explicitly and read or invoke its private members;
     * the anonymous listeners in this class reach the fragment through them.
     */
    public static Location getLocation(HMSMapFragment fragment) {
        return fragment.location;
    }

    public static void clearValueAnimator2(HMSMapFragment fragment) {
        fragment.valueAnimator2 = null;
    }

    public static double getLongitudeF(HMSMapFragment fragment) {
        return fragment.longitudeF;
    }

    /**
     * Called from the refresh timer's onFinish when the app is in the foreground.
     */
    public static void runTimerTask(HMSMapFragment fragment) {
        fragment.TimerTask();
    }

    public static LinearLayout getLytBottomButtons(HMSMapFragment fragment) {
        return fragment.lytBottomButtons;
    }

    public static void runAnalytics(HMSMapFragment fragment) {
        fragment.analytics();
    }

    public static FrameLayout getLytPointClusterSwitch(HMSMapFragment fragment) {
        return fragment.lytpointclusterSwitch;
    }

    /**
     * Passes FALSE to animateCameraDefaultPosition; the close button uses this after clearing all
     * focus.
     */
    public static void animateCameraToDefault(HMSMapFragment fragment) {
        fragment.animateCameraDefaultPosition(Boolean.FALSE);
    }

    public static MapIconsTask getMapIconsTask(HMSMapFragment fragment) {
        return fragment.mapIconsTask;
    }

    /**
     * Passes TRUE to cancelButtonClick.
     */
    public static void invokeCancelButtonClick(HMSMapFragment fragment) {
        fragment.cancelButtonClick(Boolean.TRUE);
    }

    public static SearchView getMapSearch(HMSMapFragment fragment) {
        return fragment.mapSearch;
    }

    public static void invokeCreateDrawable(HMSMapFragment fragment, LatLng latLng) {
        fragment.createDrawable(latLng);
    }

    public static BottomSheetBehavior getMapSheetBehavior(HMSMapFragment fragment) {
        return fragment.mapSheetBehavior;
    }

    public static void invokeDefaultLatLngBoundsInclude(HMSMapFragment fragment, Boolean b) {
        fragment.defaultLatLngBoundsInclude(b);
    }

    public static MarkerOptions getMarkerOptionsPoints(HMSMapFragment fragment) {
        return fragment.markerOptionsPoints;
    }

    public static void invokeFocusMsg(HMSMapFragment fragment) {
        fragment.focusMsg();
    }

    public static BottomSheetBehavior getMobileBottomSheetBehavior(HMSMapFragment fragment) {
        return fragment.mobileBottomSheetBehavior;
    }

    public static float invokeGetBearing(HMSMapFragment fragment, LatLng from, LatLng to) {
        return fragment.getBearing(from, to);
    }

    public static List<Marker> getMobileMarkersList(HMSMapFragment fragment) {
        return fragment.mobileMarkersList;
    }

    public static int invokeGetIconDrawable(HMSMapFragment fragment, Mobile mobile, int i) {
        return fragment.getIconDrawable(mobile, i);
    }

    /**
     * Wires the search view, its close button and the keyboard listener; the keyboard registration
     * is kept in keyboardVisibilityUnregistar.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void search(){
        mapSearch.setOnQueryTextListener(this);
        // The close button shows while the view gains focus with an empty query or whenever a
        // non-blank query is stored; losing focus with a blank query, for example "  ", brings the
        // filter button back and hides the close button.
        mapSearch.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b && (HMSMapFragment.getQuery(HMSMapFragment.this) == null || HMSMapFragment.getQuery(HMSMapFragment.this).trim().equals(""))) {
                    HMSMapFragment.invokeShowFilterMobilesButton(HMSMapFragment.this, false);
                    HMSMapFragment.getSearchCloseBtn(HMSMapFragment.this).setVisibility(View.VISIBLE);
                }else if(HMSMapFragment.getQuery(HMSMapFragment.this) != null && !HMSMapFragment.getQuery(HMSMapFragment.this).trim().equals("")){
                    HMSMapFragment.invokeShowFilterMobilesButton(HMSMapFragment.this, false);
                    HMSMapFragment.getSearchCloseBtn(HMSMapFragment.this).setVisibility(View.VISIBLE);
                }else{
                    HMSMapFragment.invokeShowFilterMobilesButton(HMSMapFragment.this, true);
                    HMSMapFragment.getSearchCloseBtn(HMSMapFragment.this).setVisibility(View.GONE);
                }
            }
        });

        // Returns the screen to the plain map: gestures on, pulse stopped, all focus cleared,
        // camera back to default.
        searchCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(HMSMapFragment.getGoogleMap(HMSMapFragment.this) != null)
                    HMSMapFragment.getGoogleMap(HMSMapFragment.this).getUiSettings().setAllGesturesEnabled(true);

                // The circle and gradient are hidden only when the pulse animator is running.
                if(HMSMapFragment.getValueAnimator2(HMSMapFragment.this) != null && HMSMapFragment.getValueAnimator2(HMSMapFragment.this).isRunning()){
                    HMSMapFragment.getValueAnimator2(HMSMapFragment.this).pause();
                    HMSMapFragment.getCircle(HMSMapFragment.this).setVisible(false);
                    HMSMapFragment.getGradientDrawable(HMSMapFragment.this).setVisible(false, true);
                }

                // Each link of the projection chain is null-checked here, unlike initMaps, because
                // the button can be pressed before the map is ready.
                if (HMSMapFragment.getGoogleMap(HMSMapFragment.this) != null && HMSMapFragment.getGoogleMap(HMSMapFragment.this).getProjection() != null && HMSMapFragment.getGoogleMap(HMSMapFragment.this).getProjection().getVisibleRegion() != null)
                    locationButton.setSelected(HMSMapFragment.getGoogleMap(HMSMapFragment.this).getProjection().getVisibleRegion().latLngBounds.contains(new LatLng(HMSMapFragment.getLatitudeF(HMSMapFragment.this),HMSMapFragment.getLongitudeF(HMSMapFragment.this))) && HMSMapFragment.getGoogleMap(HMSMapFragment.this).getCameraPosition().zoom >= 12);

                if(!Config.focusMobile || !Config.focusPoint || !Config.focusAddress)
                    HMSMapFragment.getMapSearch(HMSMapFragment.this).t("");

                // On the map frame the query, point marker and location marker are cleared in
                // place; otherwise the search frame is closed and the map frame restored.
                if(HMSMapFragment.getFrameMap(HMSMapFragment.this).getVisibility() == View.VISIBLE){
                    showBottomSheetLayout(false);
                    HMSMapFragment.clearQuery(HMSMapFragment.this);
                    HMSMapFragment.getMapSearch(HMSMapFragment.this).t("");
                    HMSMapFragment.getMapSearch(HMSMapFragment.this).clearFocus();
                    if(HMSMapFragment.getPointMarker(HMSMapFragment.this) != null)
                        HMSMapFragment.getPointMarker(HMSMapFragment.this).remove();
                    if(HMSMapFragment.getLocMarker(HMSMapFragment.this) != null)
                        HMSMapFragment.getLocMarker(HMSMapFragment.this).setVisible(false);
                    HMSMapFragment.hideKeyboardOf(HMSMapFragment.this);
                }else{
                    HMSMapFragment.getSearchCloseBtn(HMSMapFragment.this).setVisibility(View.GONE);
                    // Setting the flag before clearing focus makes the keyboard's closing event
                    // fall into the listener's last branch, which only resets the flag instead of
                    // reopening the search frame.
                    HMSMapFragment.setCloseFrameSearch(HMSMapFragment.this, true);
                    HMSMapFragment.getMapSearch(HMSMapFragment.this).clearFocus();
                    HMSMapFragment.hideKeyboardOf(HMSMapFragment.this);
                    showFrameSearch(false);
                    showFrameMap(true);
                    showBottomSheetLayout(Config.focusMobile);
                }

                if(HMSMapFragment.getValueAnimator2(HMSMapFragment.this) != null && HMSMapFragment.getValueAnimator2(HMSMapFragment.this).isRunning())
                    HMSMapFragment.getValueAnimator2(HMSMapFragment.this).pause();

                if(HMSMapFragment.getValueAnimator(HMSMapFragment.this) != null && HMSMapFragment.getValueAnimator(HMSMapFragment.this).isRunning())
                    HMSMapFragment.getValueAnimator(HMSMapFragment.this).pause();

                // The focus flags and activePoint are global Config state, so clearing them here
                // affects the next initMaps call as well.
                HMSMapFragment.setCurrentMarker(HMSMapFragment.this, null);
                Config.focusMobile = false;
                Config.focusPoint = false;
                Config.activePoint = null;
                Config.focusAddress = false;

                HMSMapFragment.animateCameraToDefault(HMSMapFragment.this);
                HMSMapFragment.getMapSearch(HMSMapFragment.this).t("");
                showBottomSheetLayout(false);
                HMSMapFragment.invokeShowFilterMobilesButton(HMSMapFragment.this, true);
            }
        });


        // Any keyboard-open event swaps to the search frame and marks the flag true; a closing
        // event with the flag true only resets it to false, and a closing event with the flag
        // false is ignored by the early return.
        keyboardVisibilityUnregistar = KeyboardVisibilityEvent.registerEventListener(getActivity(), new KeyboardVisibilityEventListener() {
            @Override
            public void onVisibilityChanged(boolean isOpen) {
                if(!isOpen && !HMSMapFragment.getCloseFrameSearch(HMSMapFragment.this)) return;
                if (isOpen && HMSMapFragment.getCloseFrameSearch(HMSMapFragment.this)) {
                    //klavye acik
                    showFrameMap(false);
                    showFrameSearch(true);
                    HMSMapFragment.invokeShowFilterMobilesButton(HMSMapFragment.this, false);
                    HMSMapFragment.setSelected(HMSMapFragment.this, false);
                    HMSMapFragment.setCloseFrameSearch(HMSMapFragment.this, true);
                }else if(!HMSMapFragment.getCloseFrameSearch(HMSMapFragment.this)){
                    //KLAVYE KAPALI
                    HMSMapFragment.getLasts(HMSMapFragment.this).setPadding(0,0,0,0);
                    showFrameMap(false);
                    showFrameSearch(true);
                    HMSMapFragment.invokeShowFilterMobilesButton(HMSMapFragment.this, false);
                    HMSMapFragment.setSelected(HMSMapFragment.this, false);
                    HMSMapFragment.setCloseFrameSearch(HMSMapFragment.this, true);
                } else{
                    //KLAVYE KAPATILIYOR
                    HMSMapFragment.setCloseFrameSearch(HMSMapFragment.this, false);
                }
            }
        });
    }

    /**
     * Returns true only after the search frame's result lists were filtered and the query stored;
     * the map-frame and null-query paths return false without storing it.
     */
    private boolean onTextChange(String query) {
        // A non-empty query shows related results; an empty one shows the last searches and clears
        // the point and location markers.
        if (query != null && !query.equals("")) {
            showRelateds(true);
            showLasts(false);
        } else {
            showRelateds(false);
            showLasts(true);
            if (pointMarker != null)
                pointMarker.remove();
            if (locMarker != null)
                locMarker.setVisible(false);
        }

        // A null query, or a selection made while there is no mobile adapter, resets selection and
        // the close-frame flag.
        if(query == null || (mobileSearchAdapter == null && selected)) {
            selected = false;
            searchCloseBtn.setVisibility(View.GONE);
            closeFrameSearch = false;
        }else {

            // While the map frame is visible only the close button changes; an empty query also
            // hides the keyboard.
            if (frameMap.getVisibility() == View.VISIBLE && query.equals("")) {
                searchCloseBtn.setVisibility(View.GONE);
                hideKeyboard();
                return false;
            } else if (frameMap.getVisibility() == View.VISIBLE && !query.equals("")) {
                searchCloseBtn.setVisibility(View.VISIBLE);
                return false;
            }

            // An empty query on the search frame hides all three result lists but keeps the close
            // button.
            if (frameSearch.getVisibility() == View.VISIBLE && query.equals("")) {
                searchCloseBtn.setVisibility(View.VISIBLE);
                showRecyclerViewMobile(false);
                showRecyclerViewPoint(false);
                showRecyclerViewAddress(false);

            } else {
                // Each list is shown only when its adapter holds items after filtering; points are
                // filtered only for users whose geo right is above zero.
                searchCloseBtn.setVisibility(View.VISIBLE);

                //Mobiles
                mobileSearchAdapter.filter(query);
                if (mobileSearchAdapter.getItemCount() > 0) {
                    showRecyclerViewMobile(true);
                } else {
                    showRecyclerViewMobile(false);
                }

                //Points
                if (Config.getUser().getRightGeo() > 0) {
                    pointFilter(query);
                    if (pointSearchAdapter.getItemCount() > 0) {
                        showRecyclerViewPoint(true);
                    } else {
                        showRecyclerViewPoint(false);
                    }
                } else {
                    showRecyclerViewPoint(false);
                }

                //Addresses
                searchAddresses(query);
                if (addressSearchAdapter.getItemCount() > 0) {
                    showRecyclerViewAddress(true);
                } else {
                    showRecyclerViewAddress(false);
                }
            }
            // The query is stored only on this path, which the focus listener relies on.
            this.query = query;
            return true;
        }
        return false;
    }

    /**
     * An empty query fills the point list at once from the start of Config.customerPointList; a
     * changed non-empty query is filtered off the main thread in chunks.
     */
    private void pointFilter(String query){
        if(query.isEmpty()){
            pointQuery = "";
            int pointLimit = 100;
            List<CustomerPoint> pointFilterData = new ArrayList<>();

            // Up to 100 points are copied directly; larger lists are cut by a counting loop before
            // API 24 or by the stream helper from API 24.
            if (Config.customerPointList.size() <= pointLimit) {
                pointFilterData.addAll(Config.customerPointList);
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                for (CustomerPoint customerPoint : Config.customerPointList) {
                    if (pointFilterData.size() > pointLimit)
                        break;
                    pointFilterData.add(customerPoint);
                }
            } else {
                pointFilterData.addAll(
                        com.sysabex.adapter.StreamUtil.limitToHundred(
                                Config.customerPointList.stream()
                        ).collect(Collectors.toList())
                );
            }

            pointSearchAdapter.UpdateData(pointFilterData);
        }else if(!query.toLowerCase().trim().equals(pointQuery.toLowerCase().trim())){
            pointQuery = query;
            // A HandlerThread supplies a Looper so the copy of up to 1000 points is built off the
            // main thread.
            HandlerThread thread = new HandlerThread("BackgroundThread");
            thread.start();

            // Burada yeni bir Runnable tanımlayarak bu thread üzerinde çalışıyoruz
            Handler backgroundHandler = new Handler(thread.getLooper());
            backgroundHandler.post(new Runnable() {
                @Override
                public void run() {
                    int pointLimit = 1000;
                    List<CustomerPoint> pointFilterData = new ArrayList<>();
                    if (Config.customerPointList.size() <= pointLimit) {
                        pointFilterData.addAll(Config.customerPointList);
                    } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                        for (CustomerPoint customerPoint : Config.customerPointList) {
                            if (pointFilterData.size() > pointLimit)
                                break;
                            pointFilterData.add(customerPoint);
                        }
                    } else {
                        pointFilterData.addAll(StreamLimiter.limitStream(Config.customerPointList.stream()).collect(Collectors.toList()));
                    }

                    // Config.splitList is given a chunk size of 200; each element of the result is
                    // filtered as one batch by loadNextPointChunk.
                    final List<List<CustomerPoint>> chunks = Config.splitList(pointFilterData, 200);

                    // pointFilterDataset and the index are reset on the main thread, after 500 ms,
                    // so the adapter and accumulator are only touched there.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            pointFilterDataset = new ArrayList<>();
                            HMSMapFragment.resetCurrentPointIndex(HMSMapFragment.this);
                            HMSMapFragment.loadPointChunk(HMSMapFragment.this, chunks);
                        }
                    }, 500);
                }
            });
        }
    }

    /**
     * Filters one chunk per call and schedules itself again 500 ms later; with three chunks,
     * matching runs at 0, 500 and 1000 ms and the fourth call at 1500 ms publishes the results.
     */
    private void loadNextPointChunk(List<List<CustomerPoint>> chunks) {
        // Loading indicator while several chunks are processed
        if (chunks.size() > 1)
            Config.progressDialogMessage(getActivity(), "...");

        // A point matches when its lowercased name contains the lowercased query.
        if (currentPointIndex < chunks.size()) {
            List<CustomerPoint> pointFilterData = chunks.get(currentPointIndex);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N){
                for (CustomerPoint customerPoint : pointFilterData) {
                    if (customerPoint.getName().toLowerCase().contains(query.toLowerCase()))
                        pointFilterDataset.add(customerPoint);

                }
            }
            else
                pointFilterDataset.addAll(
                        pointFilterData
                                .stream()
                                .filter(customerPoint -> customerPoint.getName().toLowerCase().contains(pointQuery.toLowerCase()))
                                .collect(Collectors.toList())
                );

            // The index must advance before rescheduling, or the same chunk would be filtered
            // forever.
            currentPointIndex++;
            Handler handler = new Handler();

            // Next chunk is processed after a short delay
            handler.postDelayed(() -> loadNextPointChunk(chunks), 500);
        } else {
            // After the last chunk the progress message is given nulls and a new adapter receives
            // all accumulated matches, replacing the previous list.
            Config.progressDialogMessage(null, null);
            pointSearchAdapter = new PointSearchAdapter();
            recyclerViewPoints.setAdapter(pointSearchAdapter);
            pointSearchAdapter.UpdateData(pointFilterDataset);
        }
    }

    /**
     * Only one refresh timer runs at a time; it is started only while the map tab is selected.
     */
    private void refresh() {
        if (MainActivity.Current.bottomNavigationView.getSelectedItemId() != R.id.action_map)
            return;

        if (refreshTimer != null)
            refreshTimer.cancel();
        refreshTimer = null;

        // Large marker lists refresh less often
        int refreshInterval = mobileMarkersList != null && mobileMarkersList.size() > 500 ? 30000 : 9000;
        // The 1000 ms tick interval has no effect because onTick is empty; only onFinish does the
        // work.
        refreshTimer = new CountDownTimer(refreshInterval, 1000) {
            @Override
            public void onFinish() {
                // With no refresh target the timer ends without scheduling anything; otherwise it
                // is released before the foreground or background refresh runs.
                if (HMSMapFragment.getRefreshTarget(HMSMapFragment.this) == null)
                    return;
                cancel();
                HMSMapFragment.releaseRefreshTimer(HMSMapFragment.this);
                if (!Config.appBackground) {
                    HMSMapFragment.runTimerTask(HMSMapFragment.this);
                } else {
                    HMSMapFragment.refreshInBackground(HMSMapFragment.this);
                }
            }

            @Override
            public void onTick(long millisUntilFinished) {
            }
        }.start();
    }
}
