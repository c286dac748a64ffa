/*
 * Shows the list of mobiles in a RecyclerView with a search box, a status filter dialog,
 * per-status totals and pull-to-refresh, and opens the map focused on a tapped mobile. handler
 * wires the views bound in setViewRef, builds a new MobilesAdapter and starts a load. MobileTask
 * runs one of two async tasks depending on Config.mobilesFiltered, puts the result into the
 * adapter with the current search text reapplied, and then calls refresh. refresh arms a
 * nine-second timer that calls MobileTask again, so the list keeps reloading while the mobiles tab
 * stays selected. State is shared through static Config fields such as mobileList, activeGroup,
 * activeMobile and the filter group and status code. onPause and onDestroy stop that timer, and
 * onDestroy clears the view fields so late task callbacks return early.
 */
package com.sysabex.fragment.mobiles;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.huawei.hms.locationSdk.x1;
import com.sysabex.R;
import com.sysabex.activity.MainActivity;
import com.sysabex.adapter.MobilesAdapter;
import com.sysabex.anaytics.event.Analytics;
import com.sysabex.anaytics.event.Name;
import com.sysabex.anaytics.event.Parameter;
import com.sysabex.fragment.BaseFragment;
import com.sysabex.fragment.map.HMSMapFragment;
import com.sysabex.fragment.map.MapFragment;
import com.sysabex.fragment.menu.AddMobileFragment;
import com.sysabex.model.Mobile;
import com.sysabex.task.AsyncResponse;
import com.sysabex.task.FetchGroupMobilesAccordingToStatusTask;
import com.sysabex.task.MobilesTask;
import com.sysabex.util.Config;
import com.sysabex.util.ItemClickSupport;
import com.sysabex.util.ServiceUtil;
import com.sysabex.widget.keyboardvisibilityevent.KeyboardVisibilityEvent;
import com.sysabex.widget.keyboardvisibilityevent.KeyboardVisibilityEventListener;
import com.sysabex.widget.keyboardvisibilityevent.Unregistrar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

public class MobileFragment extends BaseFragment {
    private MobilesAdapter mAdapter = null;
    private RecyclerView recyclerView;
    private SearchView searchView;
    private ImageButton filter;
    private TextView totalMobileNo, addMobileButton, totalActive, totalRolant, totalStable, totalPassive;
    private AppCompatImageButton searchCloseBtn;
    /**
     * refreshTimer drives the periodic reload; searchTimer delays the search analytics event and
     * is replaced on every keystroke.
     */
    private CountDownTimer refreshTimer, searchTimer;
    private SwipeRefreshLayout swipeRefreshLayout;
    private Unregistrar keyboardVisibilityUnregistar;
    /**
     * Set when a row is tapped while the keyboard is open, so the keyboard-hidden listener in
     * setSearchView performs the deferred navigation to the map.
     */
    private Boolean clickItem = false;
    /**
     * True while a MobileTask load is in flight; the swipe listener and handler skip starting
     * another load while it is set, and both task callbacks clear it.
     */
    private Boolean isRefresh = false;
    /**
     * Delay in milliseconds before a search term is reported; at 200 a term is logged only after
     * typing pauses that long.
     */
    private int waitingTime = 200;

    public MobileFragment() {
        layoutId = R.layout.fragment_mobiles;
    }

    /**
     * Returns a fragment with an empty argument bundle.
     */
    public static MobileFragment newInstance() {
        Bundle args = new Bundle();
        MobileFragment fragment = new MobileFragment();
        fragment.setArguments(args);
        return fragment;
    }

    // Reloads the list once the timer ends, while the mobiles tab is selected
    private void refresh() {
        // Stops re-arming once onDestroy has cleared the view fields.
        if (recyclerView == null)
            return;
        // Only the mobiles tab keeps polling; once another tab is selected the chain of timers
        // ends here.
        if (MainActivity.Current.bottomNavigationView.getSelectedItemId() != R.id.action_mobiles)
            return;
        // Cancelling first keeps a single pending timer even when MobileTask and a background
        // retry both call this.
        if (refreshTimer != null) {
            refreshTimer.cancel();
        }
        refreshTimer = null;
        // Nine seconds in total with one-second ticks; onTick does nothing, so only onFinish
        // matters.
        refreshTimer = new CountDownTimer(9000L, 1000L) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                // refreshTimer is null after onPause or onDestroy cancelled it, so a finish that
                // still arrives does not reload.
                if (recyclerView == null || refreshTimer == null)
                    return;
                this.cancel();
                // Cleared before MobileTask, which calls refresh again and arms the next timer.
                refreshTimer = null;
                // While the app is in the background no load is made; refresh re-arms another
                // nine-second wait instead, so polling resumes on a later tick after returning.
                if (!Config.appBackground) {
                    MobileTask(true);
                }else {
                    refresh();
                }
            }
        }.start();
    }

    private void setAddMobileButtonListener() {
        addMobileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the add-mobile screen through the activity's fragment switch.
                MainActivity.Current.changeFragment(AddMobileFragment.newInstance(), "AddMobile", "AddMobileFragment", null);
            }
        });
    }

    private void setFilterDrawable() {
        // Config.mobilesFiltered picks the drawable; when it is set the button is also made
        // visible.
        if (Config.mobilesFiltered) {
            filter.setImageDrawable(getResources().getDrawable(R.drawable.filter));
            showFilterButton(true);
        } else {
            filter.setImageDrawable(getResources().getDrawable(R.drawable.filter2));
        }
    }

    private void setFilterButtonListener() {
        filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                HashMap<String, Object> params = new HashMap<String, Object>();
                // Replace is case-sensitive, so com.sysabex.fragment.mobiles.MobileFragment
                // becomes com.sysabex.fragment.mobiles.Mobile.
                params.put(Parameter.screen_name, MobileFragment.this.getClass().getName().replace("Activity", "").replace("Fragment", ""));
                params.put(Parameter.screen_class,MobileFragment.this.getClass().getName());
                params.put(Parameter.screen_id,MobileFragment.this.getClass().getName());

                x1.q(Parameter.user_id,params);
                x1.x(Parameter.user_type,params);
                params.put(Parameter.button_name,"vehicles_filter_mobiles");

                Analytics a = new Analytics(MainActivity.Current);
                a.setEvent(Name.button_click);
                a.setParameter(params);
                a.logEvent();

                // The dialog starts from the current filter group and status code.
                final FilterMobilesView filterMobilesView = new FilterMobilesView(getContext(), R.style.BaseBottomSheetDialog);
                filterMobilesView.initView(Config.getFilterGroup(), Config.filter_status_code);
                filterMobilesView.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // The dialog's cancel flag means it closed without applying; the
                        // getActivity check skips a fragment that is no longer attached.
                        if (!filterMobilesView.cancel && getActivity() != null) {
                            // Only a changed group key or status code is stored in Config and
                            // triggers handler, which rebuilds the adapter and reloads.
                            if (!Config.getFilterGroup().getGroupKey().equals(filterMobilesView.groupName.getGroupKey()) || Config.filter_status_code != filterMobilesView.statusCode) {
                                Config.filter_group = filterMobilesView.groupName;
                                Config.filter_status_code = filterMobilesView.statusCode;
                                requireActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        handler();
                                    }
                                });
                            }
                        }
                    }
                });
                filterMobilesView.show();
            }
        });
    }

    private void setRecyclerView() {
        if (recyclerView == null)
            return;
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        // A new adapter is built on every call, so each handler run replaces the list contents and
        // the source of the totals.
        mAdapter = new MobilesAdapter(getContext());
        // A filtered view loads through FetchGroupMobilesAccordingToStatusTask; otherwise the
        // cached group or full list is shown at once until a load replaces it.
        if (Config.mobilesFiltered)
            MobileTask(false);
        else if (Config.groupSelected)
            mAdapter.UpdateData(Config.activeGroup.getMobiles());
        else
            mAdapter.UpdateData(Config.mobileList);

        ItemClickSupport.addTo(recyclerView).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                // Each check returns without selecting anything, so a stale position after
                // UpdateData or filter shrank the list cannot throw.
                if (position >= 0) {
                    if (mAdapter == null)
                        return;
                    if (mAdapter.myDataset == null)
                        return;
                    if(mAdapter.myDataset.size() <= position)
                        return;
                    Config.activeMobile = mAdapter.myDataset.get(position);
                    searchView.clearFocus();
                    // With the keyboard open, navigation waits: clickItem is set and the
                    // keyboard-hidden listener opens the map once it closes.
                    if (KeyboardVisibilityEvent.isKeyboardVisible(getActivity())) {
                        clickItem = true;
                        hideKeyboard();
                    } else {
                        // Marks the mobile, not an address or point, as the focus target in Config
                        // before the map opens.
                        Config.focusMobile = true;
                        Config.focusAddress = false;
                        Config.focusPoint = false;
                        Config.fromMobiles = true;

                        // An existing map fragment instance is reused when present;
                        // ServiceUtil.isHMS chooses which map fragment class is used.
                        if (ServiceUtil.isHMS(getContext()))
                            MainActivity.Current.changeFragment(HMSMapFragment.instance != null ? HMSMapFragment.instance : HMSMapFragment.newInstance(), "Map", "MapFragment", null);
                        else
                            MainActivity.Current.changeFragment(MapFragment.instance != null ? MapFragment.instance : MapFragment.newInstance(), "Map", "MapFragment", null);
                    }
                }
            }
        });
        recyclerView.setAdapter(mAdapter);
    }

    private void setSearchView() {
        if (searchView == null)
            return;
        searchCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the query fires onQueryTextChange with empty text, which restores the
                // unfiltered rows and the filter button.
                searchView.setQuery("", false);
                searchView.clearFocus();
                hideKeyboard();
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submit applies the same adapter filter as typing; handler relies on it to
                // reapply a kept query.
                mAdapter.filter(query);
                setTotal();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // The filter button hides while any search text is present, and the close button
                // shows only then.
                showFilterButton(newText == null || newText.length() == 0);
                searchCloseBtn.setVisibility(newText == null || newText.length() <= 0 ? View.GONE : View.VISIBLE);
                // The adapter is filtered on every keystroke and setTotal follows at once, so the
                // counts match the visible rows.
                mAdapter.filter(newText);
                setTotal();
                // Cancelling the previous timer debounces the analytics: typing abc quickly logs
                // only abc, once 200 ms pass without another change.
                if (searchTimer != null)
                    searchTimer.cancel();
                searchTimer = new CountDownTimer(waitingTime, 2000) {
                    public void onTick(long l) {
                    }

                    public void onFinish() {
                        HashMap<String, Object> params = new HashMap<String, Object>();
                        x1.q(Parameter.user_id,params);
                        x1.x(Parameter.user_type,params);
                        params.put(Parameter.screen_id, MobileFragment.this.getClass().getName());
                        params.put(Parameter.screen_name, MobileFragment.this.getClass().getName().replace("Activity", "").replace("Fragment", ""));
                        params.put(Parameter.screen_class, MobileFragment.this.getClass().getName());
                        params.put(Parameter.search_term, newText);
                        x1.p(new Analytics(getContext()),Name.search,params);
                    }
                };
                searchTimer.start();
                return true;
            }
        });
        swipeRefreshLayout.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A touch down on the list area collapses the search box and drops focus;
                // returning true marks the down event consumed, while other actions return false.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    searchView.setIconified(true);
                    searchView.clearFocus();
                    return true;
                }
                return false;
            }
        });

        // handler can run several times, so the previous listener is removed before another is
        // registered.
        if (keyboardVisibilityUnregistar != null) {
            keyboardVisibilityUnregistar.unregister();
        }
        keyboardVisibilityUnregistar = KeyboardVisibilityEvent.registerEventListener(getActivity(), new KeyboardVisibilityEventListener() {
            @Override
            public void onVisibilityChanged(boolean isOpen) {
                if (!isOpen) {
                    // Completes a tap deferred by onItemClicked; clickItem is cleared so a later
                    // keyboard close does not navigate again.
                    if (clickItem && Config.activeMobile != null) {
                        searchView.clearFocus();
                        clickItem = false;
                        Config.focusMobile = true;
                        Config.focusAddress = false;
                        Config.focusPoint = false;
                        Config.fromMobiles = true;
                        if (ServiceUtil.isHMS(getContext()))
                            MainActivity.Current.changeFragment(HMSMapFragment.instance != null ? HMSMapFragment.instance : HMSMapFragment.newInstance(), "Map", "MapFragment", null);
                        else
                            MainActivity.Current.changeFragment(MapFragment.instance != null ? MapFragment.instance : MapFragment.newInstance(), "Map", "MapFragment", null);
                    }
                }
            }
        });
    }

    private void setSwipeRefreshLayoutListener() {
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull while a load is in flight is ignored; the running load's callback clears
                // the spinner.
                if (isRefresh)
                    return;
                isRefresh = true;
                MobileTask(false);
            }
        });
    }

    private void setTotal() {
        if (mAdapter == null) {
            return;
        }

        // With 12 rows, for example, it shows the totalMobiles string, 12, then the number string;
        // the four status counts come from the adapter's tallies.
        totalMobileNo.setText(getResources().getString(R.string.totalMobiles) + " " + mAdapter.getItemCount() + " " + getResources().getString(R.string.number));
        totalActive.setText(String.valueOf(mAdapter.totalActive));
        totalRolant.setText(String.valueOf(mAdapter.totalRolant));
        totalStable.setText(String.valueOf(mAdapter.totalStable));
        totalPassive.setText(String.valueOf(mAdapter.totalPassive));
    }

    private void showFilterButton(boolean b) {
        filter.setVisibility(b ? View.VISIBLE : View.GONE);
    }

    /**
     * isBackground true is used by the periodic timer and skips the spinner; false shows it until
     * the callback hides it.
     */
    private void MobileTask(Boolean isBackground) {
        isRefresh = true;
        if(!isBackground){
            swipeRefreshLayout.setRefreshing(true);
        }
        if (Config.mobilesFiltered) {
            // Fetches by the filter group key and status code held in Config.
            getRunner().executeAsync(new FetchGroupMobilesAccordingToStatusTask(getContext(), Config.getFilterGroup().getGroupKey(), Config.filter_status_code, new AsyncResponse() {
                @Override
                public void processFinish(Object o) {
                    if (swipeRefreshLayout != null) {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                    isRefresh = false;
                    if (mAdapter == null) {
                        return;
                    }
                    // A null result leaves the current list and totals as they are.
                    if((List<Mobile>) o == null){
                        return;
                    }
                    // The fetched list replaces the cached Config.mobileList, then filter
                    // reapplies the current search text.
                    Config.mobileList = (List<Mobile>) o;
                    mAdapter.UpdateData(filter( searchView.getQuery().length() > 0 ? searchView.getQuery().toString() : ""));
                    setTotal();
                }
            }));
        } else {
            getRunner().executeAsync(new MobilesTask(getContext(), new AsyncResponse() {
                public void processFinish(Object output) {
                    if(swipeRefreshLayout!= null){
                        swipeRefreshLayout.setRefreshing(false);
                    }
                    isRefresh = false;
                    if(mAdapter == null){
                        return;
                    }
                    // A null result falls back to the cached list, filtered by the current query.
                    // A non-null result is shown narrowed by the current query as well.
                    if((List<Mobile>)output != null){
                        mAdapter.UpdateData((List<Mobile>)output);
                        if (searchView.getQuery().length() > 0) {
                            mAdapter.filter(searchView.getQuery().toString());
                        }
                    }else {
                        mAdapter.UpdateData(filter(searchView.getQuery().length() > 0 ? searchView.getQuery().toString() : ""));
                    }
                    setTotal();
                }
            }));
        }
        // Called right after the task is handed to the runner, so the nine-second wait starts from
        // the request rather than from the callback.
        refresh();
    }

    /**
     * Case-insensitive substring match on alias and driver info; for example van matches Blue Van
     * 3.
     */
    public static boolean matchesFilter(String charText, Mobile mobile) {
        return mobile.getAliasAndDriverInfo().toLowerCase().contains(charText.toLowerCase());
    }

    public List<Mobile> filter(String charText) {
        // Empty text returns the unfiltered source: the active group's mobiles when
        // Config.groupSelected, otherwise Config.mobileList.
        if (charText.isEmpty()){
            return Config.groupSelected? Config.activeGroup.getMobiles() :   Config.mobileList;
        }else {
            // Matches go into a new list, so the non-empty case never hands back the source list
            // itself.
            List<Mobile> filteredList = new ArrayList<>();
            ArrayList<Mobile> mobileArrayList = new ArrayList<>();

            mobileArrayList.addAll(Config.groupSelected ? Config.activeGroup.getMobiles() :   Config.mobileList);

            // Streams need API level 24 (N); older devices use the loop, which repeats
            // matchesFilter's check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                filteredList.addAll(
                        mobileArrayList.stream().filter(mobile -> matchesFilter(charText, mobile)).collect(Collectors.toList())
                );
            } else {
                for (Mobile mobile : mobileArrayList) {
                    if (mobile.getAliasAndDriverInfo().toLowerCase().contains(charText.toLowerCase())) {
                        filteredList.add(mobile);
                    }
                }
            }
            return filteredList;
        }
    }

    private void hideKeyboard() {
        // Uses the fragment view's window token, so it needs an attached context and a created
        // view.
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
    }

    @Override
    public void handler() {
        // Listeners and the adapter are set before the null checks; the query check runs after
        // setFilterDrawable so a non-empty query hides the button that setFilterDrawable may have
        // shown.
        setAddMobileButtonListener();
        setRecyclerView();
        setSearchView();
        setSwipeRefreshLayoutListener();
        if (totalMobileNo == null)
            return;
        if(getContext() == null){
            return;
        }
        setTotal();
        showFilterButton(true);
        setFilterButtonListener();
        setFilterDrawable();
        // Resubmitting a kept query refilters the fresh adapter through onQueryTextSubmit.
        if (searchView.getQuery().length() > 0) {
            showFilterButton(false);
            searchView.setQuery(searchView.getQuery(), true);
        } else {
            showFilterButton(true);
        }
        // A filtered view already started its load in setRecyclerView; an unfiltered one loads
        // here unless a load is in flight.
        if (!Config.mobilesFiltered) {
            if(!isRefresh){
                MobileTask(false);
            }
        }
    }

    @Override
    public void reset() {
        // Reset reruns the full setup.
        handler();
    }

    @Override
    public void onResume() {
        super.onResume();
        MainActivity.Current.checkedItem("mobiles");

        // Reloads on return only once setRecyclerView has created an adapter; MobileTask also
        // re-arms the refresh timer that onPause cancelled.
        if(this.mAdapter != null){
            MobileTask(false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops polling while paused; onResume restarts it through MobileTask.
        if (refreshTimer != null) {
            refreshTimer.cancel();
        }
        refreshTimer = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Removes the keyboard listener registered in setSearchView.
        if (keyboardVisibilityUnregistar != null) {
            keyboardVisibilityUnregistar.unregister();
        }

        // Nulling these makes pending task callbacks and a firing refresh timer return early
        // instead of touching released views.
        totalMobileNo = null;
        mAdapter = null;
        recyclerView = null;
        searchView = null;
        searchCloseBtn = null;
        filter = null;
        swipeRefreshLayout = null;
        keyboardVisibilityUnregistar = null;

        // Cleared so a recreated view can start a load even if one was still in flight.
        isRefresh = false;
        clickItem = false;

        if (refreshTimer != null) {
            refreshTimer.cancel();
        }
        refreshTimer = null;
    }

    @Override
    public void setViewRef(View v) {
        // Must run before handler, which uses these views; addMobileButton and searchCloseBtn are
        // used there without null checks.
        swipeRefreshLayout = v.findViewById(R.id.swiperefresh);
        swipeRefreshLayout.setColorSchemeResources(R.color.blue);
        totalMobileNo = v.findViewById(R.id.totalMobileNumber);
        addMobileButton = v.findViewById(R.id.addMobileButton);
        recyclerView = v.findViewById(R.id.recyclerMobiles);
        searchView = v.findViewById(R.id.mobileSearch);
        searchCloseBtn = v.findViewById(R.id.searchCloseBtn);
        filter = v.findViewById(R.id.filterMobiles);
        totalActive = v.findViewById(R.id.totalActive);
        totalRolant = v.findViewById(R.id.totalRolant);
        totalStable = v.findViewById(R.id.totalStable);
        totalPassive = v.findViewById(R.id.totalPassive);
    }
}
