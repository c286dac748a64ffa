/*
 * Lists customer points with a search filter, pull-to-refresh and an add button that opens the
 * add-point screen, shown only to users with the geo right. setViewRef binds the views and
 * registers a back-press callback. handler wires the listeners, builds a new adapter, shows any
 * points cached in Config and starts PointTask, whose callback replaces both the cache and the
 * adapter data. The last query is kept in filterVal and re-applied after each data load, so fresh
 * results stay filtered. Submitting a query also schedules a search analytics event on a short
 * timer, which restarts on each submit.
 */
package com.sysabex.fragment.menu;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SearchView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.huawei.hms.locationSdk.x1;
import com.sysabex.R;
import com.sysabex.activity.MainActivity;
import com.sysabex.adapter.PointAdapter;
import com.sysabex.anaytics.event.Analytics;
import com.sysabex.anaytics.event.Name;
import com.sysabex.anaytics.event.Parameter;
import com.sysabex.fragment.BaseFragment;
import com.sysabex.model.CustomerPoint;
import com.sysabex.task.AsyncResponse;
import com.sysabex.task.PointsTask;
import com.sysabex.util.Config;

import java.util.HashMap;
import java.util.List;

public class PointsFragment extends BaseFragment implements SearchView.OnQueryTextListener {
    private ImageButton addButton;
    private SearchView pointSearch;
    private RecyclerView recyclerView;
    public PointAdapter mAdapter;
    public SwipeRefreshLayout swipeRefreshLayout;
    private Boolean isRefresh = false;
    /**
     * Last query typed or submitted; null until the user searches, and re-applied after each load.
     */
    private String filterVal = null;
    public static PointsFragment instance;
    /**
     * Timer that delays the search analytics event; it is cancelled and replaced on each submit.
     */
    private CountDownTimer cntr;
    /**
     * Delay in milliseconds before the search event is sent.
     */
    private int waitingTime = 200;

    public static PointsFragment newInstance() {
        // Resets AddPointFragment's shared address text to an empty string whenever a new list
        // screen is created.
        AddPointFragment.addressStr = "";
        Bundle bundle = new Bundle();
        PointsFragment fragment = new PointsFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    public PointsFragment(){
        layoutId = R.layout.fragment_points;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        addButton = null;
        pointSearch = null;
        recyclerView = null;
        mAdapter = null;
        swipeRefreshLayout = null;
        isRefresh = false;
        filterVal = null;
        instance = null;
    }

    @Override
    public void setViewRef(View view) {
        instance = this;
        addButton = view.findViewById(R.id.addButton);
        pointSearch = view.findViewById(R.id.pointSearch);
        recyclerView = view.findViewById(R.id.recyclerPoints);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshPoints);
        swipeRefreshLayout.setColorSchemeResources(R.color.blue);
        // Enabled back handler that pops the parent back stack. Registering it with this fragment
        // as lifecycle owner ties it to the fragment, so it is removed when the fragment is
        // destroyed.
        OnBackPressedCallback callback = new OnBackPressedCallback(true){
            @Override
            public void handleOnBackPressed() {
                if(getParentFragmentManager() != null)
                    getParentFragmentManager().popBackStack();
            }
        };
        requireActivity().getOnBackPressedDispatcher().addCallback(this, callback);
    }

    @Override
    public void handler() {
        // Returns when the views are not bound yet, since every step below uses them.
        if(addButton == null) return;
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.Current.changeFragment(AddPointFragment.newInstance(), "AddPoint", "AddPointFragment",null);
            }
        });

        // Config.getUser() is dereferenced here, so it must be non-null; the add button shows only
        // when getRightGeoBool() is true.
        int visibleFlag = Config.getUser().getRightGeoBool() ? View.VISIBLE:View.GONE;
        addButton.setVisibility(visibleFlag);
        pointSearch.setOnQueryTextListener(this);
        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        // Each call creates a fresh adapter that replaces any earlier one, and fills it from the
        // cached list so points show before the fetch completes.
        mAdapter = new PointAdapter(getContext());
        recyclerView.setAdapter(mAdapter);
        if(Config.customerPointList != null){
            mAdapter.UpdateData(Config.customerPointList);
        }
        setSwipeRefreshLayoutListener();
        PointTask();
        // Keeps a query from before the view was rebuilt applied to the cached data.
        if(filterVal != null){
            mAdapter.filter(filterVal);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Restores adapter state only if an adapter exists at this point; otherwise the saved
        // state is not applied.
        if (savedInstanceState != null) {
            if(mAdapter != null)
                mAdapter.restoreStates(savedInstanceState);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if(mAdapter != null)
            mAdapter.saveStates(outState);
    }

    private void setSwipeRefreshLayoutListener() {
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Ignores pulls while a refresh is in flight; the fetch callback clears the flag.
                if(isRefresh)
                    return;
                isRefresh = true;
                PointTask();
            }
        });
    }

    public void PointTask() {
        // Unlike a pull, a call from handler neither sets isRefresh nor shows the spinner.
        getRunner().executeAsync(new PointsTask(getContext(), new AsyncResponse() {
            @Override
            public void processFinish(Object output) {
                // The flag is cleared before the destroyed-view check, so it is reset even when
                // the view is gone.
                isRefresh = false;
                if(swipeRefreshLayout == null) return;
                swipeRefreshLayout.setRefreshing(false);
                // Null output keeps the current list and cache; any other output is cast without a
                // check to List<CustomerPoint>.
                if(output == null) return;
                Config.customerPointList = (List<CustomerPoint>)output;
                mAdapter.UpdateData(Config.customerPointList);
                if (filterVal != null) {
                    mAdapter.filter(filterVal);
                }
            }
        }));
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        if (mAdapter != null) {
            mAdapter.filter(query);
        }
        filterVal = query;
        // Cancelling the previous timer means quick successive submits send one event, for the
        // last query.
        if(cntr != null){
            cntr.cancel();
        }
        // Runs once for waitingTime (200 ms); the 2000 ms tick interval is longer than that and
        // onTick is empty, so only onFinish does any work.
        cntr = new CountDownTimer(waitingTime, 2000) {

            public void onTick(long millisUntilFinished) {
            }
            public void onFinish() {
                HashMap params = new HashMap<>();
                x1.q(Parameter.user_id, params);
                x1.x(Parameter.user_type, params);
                params.put(Parameter.screen_id, PointsFragment.this.getClass().getName());
                // screen_name removes Activity and Fragment from the class name:
                // com.sysabex.fragment.menu.PointsFragment becomes
                // com.sysabex.fragment.menu.Points, because the match is case-sensitive and the
                // lowercase package segment stays.
                params.put(Parameter.screen_name, PointsFragment.this.getClass().getName().replace("Activity", "").replace("Fragment", ""));
                params.put(Parameter.screen_class, PointsFragment.this.getClass().getName());
                params.put(Parameter.search_term, query);
                x1.p(new Analytics(getContext()), Name.search, params);
            }
        }.start();
        // Returning false lets the SearchView carry out its default submit action.
        return false;
    }
    @Override
    public boolean onQueryTextChange(String query) {
        // Filters live on every keystroke but sends no analytics; only a submit does.
        if (mAdapter != null) {
            mAdapter.filter(query);
        }
        filterVal = query;
        return false;
    }
}
