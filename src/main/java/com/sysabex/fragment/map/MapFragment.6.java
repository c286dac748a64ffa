/*
 * Drives a map screen of mobiles and points. A search bar switches between a map frame and a
 * search frame, driven by its focus, its close button and keyboard visibility. Two bottom sheets,
 * a tools sheet and a mobile sheet, update expanded flags and button margins as their state
 * changes. Cluster switches save their value to Cache and rebuild the markers, and a filter dialog
 * fetches mobiles off the main thread and clusters them again. Much of the shared state lives in
 * static Config fields: focus flags, active selections, mobile and point lists, and switch values.
 * The handlers here read and reset those same globals and reach private fragment state through
 * static MapFragment accessors. The views and googleMap must be assigned before these setup
 * methods run.
 */
package com.sysabex.fragment.map;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.Switch;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.SearchView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.firebase.crashlytics.internal.concurrency.a_2;
import com.google.maps.android.clustering.ClusterManager;
import com.huawei.hms.locationSdk.x1;
import com.sysabex.R;
import com.sysabex.activity.MainActivity;
import com.sysabex.anaytics.event.Analytics;
import com.sysabex.anaytics.event.Name;
import com.sysabex.anaytics.event.Parameter;
import com.sysabex.fragment.BaseFragment;
import com.sysabex.fragment.mobiles.FilterMobilesView;
import com.sysabex.model.Mobile;
import com.sysabex.task.AsyncResponse;
import com.sysabex.task.FetchGroupMobilesAccordingToStatusTask;
import com.sysabex.util.Cache;
import com.sysabex.util.Config;
import com.sysabex.util.FSLog;
import com.sysabex.widget.keyboardvisibilityevent.KeyboardVisibilityEvent;
import com.sysabex.widget.keyboardvisibilityevent.KeyboardVisibilityEventListener;
import com.sysabex.widget.keyboardvisibilityevent.Unregistrar;
import lambdas.FragmentHandlerTask;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Registers itself as the marker, cluster, cluster-item, search-query, map-ready and connection
 * callback, so those events arrive on methods of this class rather than on separate listener
 * objects.
 */
public class MapFragment extends BaseFragment implements
    GoogleMap.OnMarkerClickListener, GoogleApiClient.ConnectionCallbacks, OnMapReadyCallback, SearchView.OnQueryTextListener,
    ClusterManager.OnClusterClickListener<Mobile>, ClusterManager.OnClusterItemClickListener<Mobile> {

  /**
   * Toolbar buttons. bottomSheetButton and refreshButton change to a clicked image when pressed,
   * and locationButton's selected state is recomputed when search is closed.
   */
  public ImageButton bottomSheetButton,
      locationButton,
      refreshButton,
      cancelButton;
  private ImageButton filterMobilesBtn;
  private FrameLayout frameMap;
  private GoogleMap googleMap;
  private FrameLayout lytpointclusterSwitch;

  private SearchView mapSearch;
  private AppCompatImageButton searchCloseBtn;
  private BottomSheetBehavior mapSheetBehavior;
  private BottomSheetBehavior mobileBottomSheetBehavior;
  /**
   * Held through a WeakReference, so get() returns null once the manager is collected.
   * setClusterItems guards its first uses with the enablement checks.
   */
  private WeakReference<ClusterManager<Mobile>> mobileClusterManager;
  private Switch mobileClusterSwitch;
  private Switch pointClusterSwitch;
  private Switch pointsSwitch;
  /**
   * Set true when the tools sheet is expanded from bottomSheetButton, and false when that sheet
   * reaches STATE_HIDDEN.
   */
  public boolean mapBottomSheetOpen;
  /**
   * Starts null. It is false only while setClusterSwitchListener seeds the switch states, and true
   * after that.
   */
  private Boolean runAnalytics;
  /**
   * Both clusterable flags are cleared in setClusterItems just before clusterItemsInChunks runs
   * for that kind of item.
   */
  private boolean mobileclusterableEnabled;
  private boolean pointclusterableEnabled;
  public AppBarLayout mobileBottomSheet;
  /**
   * Handle returned when search() registers the keyboard listener, kept so that listener can be
   * unregistered later.
   */
  private Unregistrar keyboardVisibilityUnregistar;

  @SuppressLint("ClickableViewAccessibility")
  private void search() {
    mapSearch.setOnQueryTextListener(this);
    mapSearch.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        // The filter button is hidden and the close button shown when the field is focused with a
        // blank query, or whenever the query is non-blank. For example, a focused query of "  "
        // takes the first branch, the same query unfocused takes the else branch, and "abc" takes
        // the second branch regardless of focus.
        if (hasFocus && (MapFragment.getQuery(MapFragment.this) == null || MapFragment.getQuery(MapFragment.this).trim().equals(""))) {
          MapFragment.invokeShowFilterMobilesButton(MapFragment.this, false);
          MapFragment.getSearchCloseBtn(MapFragment.this).setVisibility(View.VISIBLE);
        } else if (MapFragment.getQuery(MapFragment.this) != null && !MapFragment.getQuery(MapFragment.this).trim().equals("")) {
          MapFragment.invokeShowFilterMobilesButton(MapFragment.this, false);
          MapFragment.getSearchCloseBtn(MapFragment.this).setVisibility(View.VISIBLE);
        } else {
          MapFragment.invokeShowFilterMobilesButton(MapFragment.this, true);
          MapFragment.getSearchCloseBtn(MapFragment.this).setVisibility(View.GONE);
        }
      }
    });
    searchCloseBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (MapFragment.isFragmentGoogleMapEnabled(MapFragment.this)) {
          MapFragment.getGoogleMap(MapFragment.this).j().a(true);
        }
        // A running ripple is paused and its circle and gradient are hidden before the reset below
        // clears them.
        if (MapFragment.getRippleAnimator(MapFragment.this) != null && MapFragment.getRippleAnimator(MapFragment.this).isRunning()) {
          MapFragment.getRippleAnimator(MapFragment.this).pause();
          MapFragment.getCircle(MapFragment.this).b(false);
          MapFragment.getGradientDrawable(MapFragment.this).setVisible(false, true);
        }
        if (MapFragment.isFragmentGoogleMapEnabled(MapFragment.this)) {
          MapFragment.getGoogleMap(MapFragment.this).i();
          if (MapFragment.getGoogleMap(MapFragment.this).i().a() != null) {
            // The selected state needs both conditions: a test on the point built from
            // getLatitudeF and getLongitudeF, and a second map value that must be at least 12.
            locationButton.setSelected(MapFragment.getGoogleMap(MapFragment.this).i().a().e.w0(new LatLng(MapFragment.getLatitudeF(MapFragment.this), MapFragment.getLongitudeF(MapFragment.this))) && MapFragment.getGoogleMap(MapFragment.this).g().b >= 12);
          }
        }
        // The text is cleared here unless all three focus flags are set. The same text is cleared
        // again later in every case.
        if (!Config.focusMobile || !Config.focusPoint || !Config.focusAddress) {
          MapFragment.getMapSearch(MapFragment.this).t("");
        }
        // A visible map frame means a selection is shown, so the sheet, query, markers and
        // keyboard are reset. Otherwise the search frame is open and the method returns to the map
        // frame.
        if (MapFragment.getFrameMap(MapFragment.this).getVisibility() == View.VISIBLE) {
          showBottomSheetLayout(false);
          MapFragment.clearQuery(MapFragment.this);
          MapFragment.getMapSearch(MapFragment.this).t("");
          MapFragment.getMapSearch(MapFragment.this).clearFocus();
          if (MapFragment.getPointMarker(MapFragment.this) != null) {
            MapFragment.getPointMarker(MapFragment.this).d();
          }
          if (MapFragment.getLocMarker(MapFragment.this) != null) {
            MapFragment.getLocMarker(MapFragment.this).j(false);
          }
          MapFragment.dismissKeyboard(MapFragment.this);
        } else {
          // This branch still reads Config.focusMobile before the reset below clears it. The close
          // button and the mobile sheet stay only if a mobile was focused.
          MapFragment.getSearchCloseBtn(MapFragment.this).setVisibility(Config.focusMobile ? View.VISIBLE : View.GONE);
          // Setting closeFrameSearch tells the keyboard listener that the next keyboard close
          // should only clear the flag, not reopen search.
          MapFragment.setCloseFrameSearch(MapFragment.this, true);
          MapFragment.getMapSearch(MapFragment.this).clearFocus();
          MapFragment.dismissKeyboard(MapFragment.this);
          showFrameSearch(false);
          showFrameMap(true);
          showBottomSheetLayout(Config.focusMobile);
        }
        if (MapFragment.getRippleAnimator(MapFragment.this) != null && MapFragment.getRippleAnimator(MapFragment.this).isRunning()) {
          MapFragment.getRippleAnimator(MapFragment.this).pause();
        }
        if (MapFragment.getCarAnimator(MapFragment.this) != null && MapFragment.getCarAnimator(MapFragment.this).isRunning()) {
          MapFragment.getCarAnimator(MapFragment.this).pause();
        }
        if (MapFragment.getCurrentMarker(MapFragment.this) != null && Config.is_mobile_cluster_switch.booleanValue()) {
          MapFragment.getCurrentMarker(MapFragment.this).j(false);
        }
        MapFragment.clearRippleAnimator(MapFragment.this);
        MapFragment.setCarAnimator(MapFragment.this, null);
        MapFragment.clearCircle(MapFragment.this);
        MapFragment.setSelected(MapFragment.this, false);
        MapFragment.clearQuery(MapFragment.this);
        MapFragment.resetPointQuery(MapFragment.this);
        MapFragment.setCurrentMarker(MapFragment.this, null);
        // The global selection state is cleared only after the branches above have read the old
        // focus flags. Moving these assignments earlier would change which branch runs.
        Config.activeMobile = null;
        Config.activePoint = null;
        Config.activeAddress = null;
        Config.focusMobile = false;
        Config.focusPoint = false;
        Config.focusAddress = false;
        Config.fromMobiles = false;
        Config.activePoint = null;
        // Re-enabling refresh also lets frameMap touches through again, because the touch listener
        // in setGestureClickListener consumes touches while refresh is disabled.
        MapFragment.setRefreshButtonEnabled(MapFragment.this, true);
        if (MapFragment.getMobileMarkersList(MapFragment.this) != null) {
          MapFragment.getMobileMarkersList(MapFragment.this).clear();
        }
        MapFragment.animateCameraDefault(MapFragment.this);
        MapFragment.getMapSearch(MapFragment.this).t("");
        showBottomSheetLayout(false);
        MapFragment.invokeShowFilterMobilesButton(MapFragment.this, true);
        // clickClose is set before the cluster items are removed and re-clustered.
        Config.clickClose = true;
        MapFragment.invokeRemoveClusterItems(MapFragment.this, true);
        MapFragment.invokeCluster(MapFragment.this);
      }
    });
    // Acts as a small state machine on closeFrameSearch. Keyboard closed with the flag false:
    // ignored. Keyboard opened, either way: the search frame is shown and the flag is set.
    // Keyboard closed with the flag true: only the flag is cleared.
    keyboardVisibilityUnregistar = KeyboardVisibilityEvent.registerEventListener(getActivity(), new KeyboardVisibilityEventListener() {
      @Override
      public void onVisibilityChanged(boolean isOpen) {
        if (!isOpen && !MapFragment.getCloseFrameSearch(MapFragment.this)) {
          return;
        }
        if (isOpen && MapFragment.getCloseFrameSearch(MapFragment.this)) {
          showFrameMap(false);
          showFrameSearch(true);
          MapFragment.invokeShowFilterMobilesButton(MapFragment.this, false);
          MapFragment.setSelected(MapFragment.this, false);
          MapFragment.setCloseFrameSearch(MapFragment.this, true);
        } else if (!MapFragment.getCloseFrameSearch(MapFragment.this)) {
          MapFragment.getLasts(MapFragment.this).setPadding(0, 0, 0, 0);
          showFrameMap(false);
          showFrameSearch(true);
          MapFragment.invokeShowFilterMobilesButton(MapFragment.this, false);
          MapFragment.setSelected(MapFragment.this, false);
          MapFragment.setCloseFrameSearch(MapFragment.this, true);
        } else {
          MapFragment.setCloseFrameSearch(MapFragment.this, false);
        }
      }
    });
  }

  /**
   * Wires both the tools-sheet button and the refresh button, and each click logs a button_click
   * analytics event.
   */
  private void setBottomSheetButtonClickListener() {
    bottomSheetButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        HashMap<String, String> eventValue = new HashMap<>();
        // getClass() here belongs to the anonymous listener, so the names come from its class. For
        // example, "...fragment.map.MapFragment$N" becomes "...fragment.map.Map$N", and the
        // lowercase package segment is untouched because replace is case-sensitive.
        eventValue.put(Parameter.screen_name, getClass().getName().replace("Activity", "").replace("Fragment", ""));
        eventValue.put(Parameter.screen_class, getClass().getName());
        eventValue.put(Parameter.screen_id, getClass().getName());
        x1.q(Parameter.user_id, eventValue);
        x1.x(Parameter.user_type, eventValue);
        eventValue.put(Parameter.button_name, "map_bottom_sheet");
        x1.p(new Analytics(MainActivity.Current), Name.button_click, eventValue);
        bottomSheetButton.setImageDrawable(getResources().getDrawable(R.drawable.tools_1_clicked));
        // The sheet is expanded and mapBottomSheetOpen is set before hideBottomSheet runs.
        MapFragment.getMapSheetBehavior(MapFragment.this).b(BottomSheetBehavior.STATE_EXPANDED);
        mapBottomSheetOpen = true;
        hideBottomSheet();
      }
    });
    refreshButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // A click is ignored only when refresh is disabled and no car animation is running. If
        // refresh is disabled but the car animator is running, the click still proceeds.
        if (!MapFragment.isRefreshButtonEnabled(MapFragment.this) && (MapFragment.getCarAnimator(MapFragment.this) == null || !MapFragment.getCarAnimator(MapFragment.this).isRunning())) {
          return;
        }
        MapFragment.getGoogleMap(MapFragment.this).j().a(false);
        HashMap<String, String> eventValue = new HashMap<>();
        eventValue.put(Parameter.screen_name, getClass().getName().replace("Activity", "").replace("Fragment", ""));
        eventValue.put(Parameter.screen_class, getClass().getName());
        eventValue.put(Parameter.screen_id, getClass().getName());
        x1.q(Parameter.user_id, eventValue);
        x1.x(Parameter.user_type, eventValue);
        eventValue.put(Parameter.button_name, "map_refresh");
        x1.p(new Analytics(MainActivity.Current), Name.button_click, eventValue);
        if (getContext() != null) {
          refreshButton.setImageDrawable(getResources().getDrawable(R.drawable.tools_2_clicked));
        }
        // Any pending timer is cancelled before the reference is cleared and TimerTask() starts
        // again, so the old timer is not left scheduled.
        if (MapFragment.getRefreshTimer(MapFragment.this) != null) {
          MapFragment.getRefreshTimer(MapFragment.this).cancel();
        }
        MapFragment.clearRefreshTimer(MapFragment.this);
        TimerTask();
      }
    });
  }

  /**
   * Keeps the tools-sheet expanded flag and button icon in step with the sheet, and starts the
   * sheet hidden.
   */
  private void setBottomSheetLayout() {
    mapSheetBehavior.y(new BottomSheetBehavior.BottomSheetCallback() {
      @Override
      public void onStateChanged(@NonNull View bottomSheet, int newState) {
        // The expanded flag is reset on every state change and set again only for STATE_EXPANDED,
        // so any other state leaves it false.
        MapFragment.setMapBottomSheetExpended(MapFragment.this, false);
        switch (newState) {
        case BottomSheetBehavior.STATE_COLLAPSED:
          break;
        case BottomSheetBehavior.STATE_DRAGGING:
          break;
        case BottomSheetBehavior.STATE_EXPANDED:
          MapFragment.setMapBottomSheetExpended(MapFragment.this, true);
          break;
        case BottomSheetBehavior.STATE_SETTLING:
          break;
        case BottomSheetBehavior.STATE_HIDDEN:
          bottomSheetButton.setImageDrawable(getResources().getDrawable(R.drawable.tools_1));
          mapBottomSheetOpen = false;
          // Hiding the tools sheet brings the mobile sheet layout back when a mobile is still
          // focused on the visible map frame.
          if (Config.focusMobile && MapFragment.getFrameMap(MapFragment.this).getVisibility() == View.VISIBLE) {
            showBottomSheetLayout(true);
          }
          break;
        }
        // Runs for every state, including those with no case body, so the hamburger button always
        // reflects the latest state.
        activateHamburgerButton(MapFragment.getMapSheetBehavior(MapFragment.this));
      }
      @Override
      public void onSlide(@NonNull View bottomSheet, float slideOffset) {
      }
    });
    mapSheetBehavior.b(BottomSheetBehavior.STATE_HIDDEN);
  }

  /**
   * Builds the behavior for the mobile sheet, sizing its peek height from map_trip_peek and
   * storing map_trip_max_height in the behavior's l field.
   */
  private void setBottomSheetMobile() {
    mobileBottomSheetBehavior = BottomSheetBehavior.from(mobileBottomSheet);
    mobileBottomSheetBehavior.M((int) getResources().getDimension(R.dimen.map_trip_peek));
    mobileBottomSheetBehavior.l = (int) getResources().getDimension(R.dimen.map_trip_max_height);
    mobileBottomSheetBehavior.L(false);
    mobileBottomSheetBehavior.y(new BottomSheetBehavior.BottomSheetCallback() {
      @Override
      public void onStateChanged(@NonNull View bottomSheet, int newState) {
        MapFragment.setMobileBottomSheetExpended(MapFragment.this, false);
        switch (newState) {
        case BottomSheetBehavior.STATE_COLLAPSED:
          // The bottom buttons are lifted by the peek height when the sheet is collapsed, and by
          // the sheet's full height when it is expanded, so they stay just above it.
          MapFragment.invokeSetMargins(MapFragment.this, MapFragment.getLytBottomButtons(MapFragment.this), (int) getResources().getDimension(R.dimen.map_trip_peek));
          break;
        case BottomSheetBehavior.STATE_DRAGGING:
          break;
        case BottomSheetBehavior.STATE_EXPANDED:
          MapFragment.invokeSetMargins(MapFragment.this, MapFragment.getLytBottomButtons(MapFragment.this), bottomSheet.getHeight());
          MapFragment.setMobileBottomSheetExpended(MapFragment.this, true);
          break;
        case BottomSheetBehavior.STATE_HALF_EXPANDED:
          break;
        case BottomSheetBehavior.STATE_HIDDEN:
          break;
        case BottomSheetBehavior.STATE_SETTLING:
          break;
        }
        activateHamburgerButton(MapFragment.getMobileBottomSheetBehavior(MapFragment.this));
      }
      @Override
      public void onSlide(@NonNull View bottomSheet, float slideOffset) {
      }
    });
  }

  /**
   * All cancel handling lives in handleCancelClick, and the listener only forwards the click.
   */
  private void setCancelButtonListener() {
    cancelButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        MapFragment.handleCancelClick(MapFragment.this);
      }
    });
  }

  /**
   * Loads the Config lists into the cluster manager and hides the loading indicator. It then
   * builds gList from only the items whose switches allow clustering and passes it to
   * clusterItemsInChunks. For example, with isPoint true, the point cluster switch on and the
   * points switch off, gList stays empty.
   */
  private void setClusterItems(ClusterManager mobileClusterManager, Boolean isPoint) {
    if (isMobileClusterManagerEnabled()) {
      this.mobileClusterManager.get().e((List<Mobile>) Config.mobileList);
      this.mobileClusterManager.get().d();
    }
    if (isPointClusterManagerEnabled()) {
      this.mobileClusterManager.get().e((List<Mobile>) Config.pointList);
      this.mobileClusterManager.get().d();
    }

    loadingProgress(false);
    Config.progressDialogMessage(null, null);

    List<Mobile> gList = new ArrayList<Mobile>();
    if (isPoint) {
      if (Config.is_point_cluster_switch.booleanValue() && Config.is_point_switch.booleanValue()) {
        if (Config.pointList != null) {
          gList.addAll(Config.pointList);
        }
      }
      // A new main-looper Handler replaces the shared handler field before chunking starts.
      handler = new Handler(Looper.getMainLooper());
      this.pointclusterableEnabled = false;
      clusterItemsInChunks(true, gList);
      if (Config.is_point_cluster_switch.booleanValue()) {
        this.mobileClusterManager.get().b.c();
        this.mobileClusterManager.get().c.c();
      }
    } else {
      if (Config.is_mobile_cluster_switch.booleanValue()) {
        if (Config.mobileList != null) {
          gList.addAll(Config.mobileList);
        }
      }
      handler = new Handler(Looper.getMainLooper());
      mobileclusterableEnabled = false;
      clusterItemsInChunks(false, gList);
      if (Config.is_mobile_cluster_switch.booleanValue()) {
        this.mobileClusterManager.get().b.c();
        this.mobileClusterManager.get().c.c();
      }
    }
    // The cluster click listeners are wired again after every reload.
    clusterclicklistener();
  }

  /**
   * Each switch writes Config, saves the choice through Cache, reports analytics and rebuilds
   * markers when nothing is focused.
   */
  private void setClusterSwitchListener() {
    mobileClusterSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Returns early when the value is unchanged. This keeps the seeding calls to setChecked
        // below from saving or rebuilding again.
        if (Config.is_mobile_cluster_switch.booleanValue() == isChecked) {
          return;
        }
        Config.is_mobile_cluster_switch = isChecked;

        // The cache is loaded before the one setting is changed and saved, so the save starts from
        // the stored state.
        Cache cache = new Cache(getContext());
        cache.getCache();
        cache.setMobileClusterIsEnabled(isChecked);
        cache.setCache();
        MapFragment.invokeAnalytics(MapFragment.this);
        // While a mobile, point or address is focused, only the stored value changes and no
        // markers are rebuilt.
        if (Config.focusMobile || Config.focusPoint || Config.focusAddress) {
        } else {
          MapFragment.invokePointswitchAfter(MapFragment.this);
          FSLog.setLog("setmobilemarkers - clusterswitch");
        }
      }
    });
    pointClusterSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (Config.is_point_cluster_switch.booleanValue() == isChecked) {
          return;
        }
        Config.is_point_cluster_switch = isChecked;

        Cache cache = new Cache(getContext());
        cache.getCache();
        cache.setPointClusterIsEnabled(isChecked);
        cache.setCache();
        MapFragment.invokeAnalytics(MapFragment.this);
        if (Config.focusMobile || Config.focusPoint || Config.focusAddress) {
        } else {
          MapFragment.invokePointswitchAfter(MapFragment.this);
          FSLog.setLog("setmobilemarkers - clusterswitch");
        }
      }
    });

    // Seeding the switches runs with runAnalytics false and sets it back to true afterwards.
    runAnalytics = false;
    mobileClusterSwitch.setChecked(Config.is_mobile_cluster_switch.booleanValue());
    pointClusterSwitch.setChecked(Config.is_point_cluster_switch.booleanValue());
    // The point-cluster row is shown only when points are enabled.
    lytpointclusterSwitch.setVisibility(Config.is_point_switch.booleanValue() ? View.VISIBLE : View.GONE);
    runAnalytics = true;
  }

  /**
   * Makes sure pointList is not null and schedules the points switch to show
   * Config.is_point_switch. It then installs the marker info window.
   */
  private void setCustomerPoints() {
    if (Config.customerPointList != null) {
      if (Config.pointList == null) Config.pointList = new ArrayList<Mobile>();

      // With more than 300 points, for example 301, the method returns here. That skips both the
      // switch update and the info window adapter below.
      if (Config.pointList.size() > 300) return;

      // post queues the setChecked call on the switch's message queue instead of running it during
      // this call.
      pointsSwitch.post(new Runnable() {
        @Override
        public void run() {
          MapFragment.getPointsSwitch(MapFragment.this).setChecked(Config.is_point_switch.booleanValue());
        }
      });
    }

    // The adapter returns a full custom window holding the marker's text, so the map does not use
    // getInfoContents. That method returns null.
    googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
      @Override
      public View getInfoWindow(Marker arg0) {
        View v = getLayoutInflater().inflate(R.layout.custom_info_window, null);
        TextView name = (TextView) v.findViewById(R.id.name);
        name.setText(arg0.c());
        return v;
      }
      @Override
      public View getInfoContents(Marker arg0) {
        return null;
      }
    });
  }

  /**
   * Shows the filter icon while mobiles are filtered and filter2 otherwise.
   */
  private void setFilterDrawable() {
    filterMobilesBtn.setImageDrawable(getResources().getDrawable(Config.mobilesFiltered ? R.drawable.filter : R.drawable.filter2));
  }

  /**
   * Logs the click, then opens FilterMobilesView seeded with the current group and status.
   * Reloading happens only when the dialog is dismissed.
   */
  private void setFilterMobilesButtonListener() {
    filterMobilesBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        HashMap<String, String> eventValue = new HashMap<>();
        eventValue.put(Parameter.screen_name, getClass().getName().replace("Activity", "").replace("Fragment", ""));
        eventValue.put(Parameter.screen_class, getClass().getName());
        eventValue.put(Parameter.screen_id, getClass().getName());
        x1.q(Parameter.user_id, eventValue);
        x1.x(Parameter.user_type, eventValue);
        eventValue.put(Parameter.button_name, "map_filter_mobiles");
        Analytics a = new Analytics(MainActivity.Current);
        a.setEvent(Name.button_click);
        a.setParameter(eventValue);
        a.logEvent();

        FilterMobilesView filterMobilesView = new FilterMobilesView(getContext(), R.style.BaseBottomSheetDialog);
        filterMobilesView.initView(Config.getFilterGroup(), Config.filter_status_code);
        filterMobilesView.setOnDismissListener(new DialogInterface.OnDismissListener() {
          @Override
          public void onDismiss(DialogInterface dialog) {
            // Dismissing without changing the group key or status code does nothing. A change
            // saves the new values, updates the icon, removes the old markers and fetches again.
            if (!Config.getFilterGroup().getGroupKey().equals(filterMobilesView.groupName.getGroupKey()) || Config.filter_status_code != filterMobilesView.statusCode) {
              Config.filter_group = filterMobilesView.groupName;
              Config.filter_status_code = filterMobilesView.statusCode;
              MapFragment.invokeSetFilterDrawable(MapFragment.this);
              if (MapFragment.getMobileMarkersList(MapFragment.this) != null) {
                // forEach is used on API 24 and above and a plain loop otherwise. Both remove each
                // marker before the list is cleared.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                  ((List<Marker>) MapFragment.getMobileMarkersList(MapFragment.this)).forEach((marker) -> marker.d());
                } else {
                  for (Marker m : (List<Marker>) MapFragment.getMobileMarkersList(MapFragment.this)) {
                    m.d();
                  }
                }
                MapFragment.getMobileMarkersList(MapFragment.this).clear();
              }
              if (MapFragment.isFragmentMobileClusterManagerEnabled(MapFragment.this)) {
                MapFragment.invokeRemoveClusterItems(MapFragment.this, false);
              }

              // The loading indicator stays on until the task answers. The markers are already
              // cleared by then.
              MapFragment.setLoadingProgress(MapFragment.this, true);
              getRunner().executeAsync(
                  new FetchGroupMobilesAccordingToStatusTask(getContext(), Config.getFilterGroup().getGroupKey(), Config.filter_status_code, new AsyncResponse() {
                    @Override
                    public void processFinish(Object output) {
                        MapFragment.setLoadingProgress(MapFragment.this, false);
                        // A null result turns off loading and returns, which leaves the markers
                        // cleared and Config.mobileList unchanged.
                        if (output == null) return;
                        // The list is replaced before clustering, icon loading and bounds
                        // calculation, because those steps read Config.mobileList.
                        Config.mobileList = (List) output;
                        MapFragment.invokeCluster(MapFragment.this);
                        FSLog.setLog("icons - filterbtn");
                        MapFragment.loadIcons(MapFragment.this);
                        MapFragment.callDefaultLatLngBoundsInclude(MapFragment.this, false);
                    }
                  }));
            }
          }
        });
        filterMobilesView.show();
      }
    });
  }

  /**
   * Returning true consumes the touch, so the map ignores gestures while refresh is disabled.
   * Returning false lets the map handle them.
   */
  private void setGestureClickListener() {
    frameMap.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View view, MotionEvent motionEvent) {
        if (!MapFragment.isRefreshButtonEnabled(MapFragment.this)) {
          return true;
        }
        return false;
      }
    });
    // A main-looper Handler and a FragmentHandlerTask are built together and registered on
    // googleMap through an a_2. A second registration routes events to handleGestureClick.
    Handler handler = new Handler(Looper.getMainLooper());
    FragmentHandlerTask task = new FragmentHandlerTask(6, this, handler);
    googleMap.r(new a_2(this, handler, task, 3));
    googleMap.o(() -> handleGestureClick());
  }

}
