/*
 * Shows the trips of the selected mobile between a start and an end date, along with totals for
 * distance, moving time and speed. setViewRef binds the views, reads choice and the date range
 * from the arguments, and creates the TripsAdapter; handler relies on those references, then fills
 * in the mobile name, wires the buttons and starts a refresh. A refresh runs AdapterTask on a
 * background runner to load the adapter, and its completion callback updates the list and the
 * totals panel. The isRefresh flag stops a second pull from starting a load while one is still
 * pending.
 */
package com.sysabex.fragment.trips;

import android.animation.ValueAnimator;
import android.content.DialogInterface;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.sysabex.R;
import com.sysabex.activity.MainActivity;
import com.sysabex.adapter.TripsAdapter;
import com.sysabex.fragment.BaseFragment;
import com.sysabex.fragment.SelectMobileFragment;
import com.sysabex.fragment.view.AlertView;
import com.sysabex.model.Mobile;
import com.sysabex.task.AsyncResponse;
import com.sysabex.task.BaseTask;
import com.sysabex.util.Config;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class TripSelectedFragment extends BaseFragment {

    /**
     * Set to this fragment in setViewRef and cleared in onDestroy, so it is null outside that
     * window.
     */
    public static TripSelectedFragment instance;

    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ImageView closeButton;
    private TextView mobileName;
    private FrameLayout totalLayout;
    private TextView totalDistance,averageSpeed,maxSpeed,changeMobile;
    private TextView totalTimeMinute,totalTimeHour,totalTimeHourText;
    /**
     * The date range passed to TripsAdapter.UpdateData; read from the arguments in setViewRef,
     * defaulting to empty strings, and nulled in onDestroy.
     */
    public String startDate;
    public String endDate;
    /**
     * Guards against overlapping loads: set to true when a refresh starts and back to false when
     * the task's callback runs.
     */
    private Boolean isRefresh = false;

    private Boolean isViewExpanded = true;
    private final static int DURATION = 300;

    private FrameLayout changeMobileFrame;
    private TripsAdapter mAdapter;

    /**
     * Taken from the "choice" argument, or 0 when there are no arguments or no such key.
     */
    public int choice;

    public TripSelectedFragment() {
        layoutId = R.layout.fragment_trip_selected;
    }

    @Override
    public void handler() {

        MainActivity.Current.checkedItem("trips");
        // The totals stay hidden until a load completes and the callback makes them visible.
        totalLayout.setVisibility(View.GONE);
        // Falls back to the active mobile when none has been picked for trips; TripTask repeats
        // this check and also sets Config.mobileS.
        if(Config.selectedMobileTrip == null && Config.activeMobile != null)
            Config.selectedMobileTrip = Config.activeMobile;
        // mobileName is null before setViewRef binds it and after onDestroy, so the view work
        // below is skipped in those cases.
        if(mobileName == null)
            return;
        // Shows an empty name when no mobile is selected or the selected one has no alias.
        mobileName.setText(Config.selectedMobileTrip == null || Config.selectedMobileTrip.getAlias() == null ? "" : Config.selectedMobileTrip.getAlias());
        swipeRefreshLayout.setColorSchemeResources(R.color.blue);
        setChangeMobileListener();
        setCloseBtnListener();
        // The change-mobile control is hidden when Config.mobileS is set and shown otherwise.
        if(Config.mobileS)
            showChangeMobileFrame(false);
         else
            showChangeMobileFrame(true);

        // Reset so the refresh below is not blocked by a flag left over from an earlier load.
        isRefresh = false;

        // Posted to the layout's queue so the spinner is set once the view is ready; onRefresh is
        // called directly because setRefreshing(true) does not notify the listener.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                getSwipeRefreshLayout().setRefreshing(true);
                getSwipeRefreshLayoutListener().onRefresh();
            }
        });

    }

    ValueAnimator valueAnimator;

    /**
     * Drops the view and adapter references and clears the static instance; a task callback that
     * arrives afterwards sees a null layout and returns early.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        startDate = null;
        endDate = null;
        recyclerView = null;
        mobileName = null;
        changeMobileFrame = null;
        changeMobile = null;
        swipeRefreshLayout = null;
        mAdapter = null;
        isRefresh = false;
        instance = null;
    }

    /**
     * Opens the mobile picker through the main activity's fragment switcher.
     */
    private void setChangeMobileListener(){
        changeMobile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                MainActivity.Current.changeFragment(SelectMobileFragment.newInstance(), "SelectMobileTrips", "SelectMobileFragment", null);
            }
        });
    }

    private void setCloseBtnListener(){
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    public static TripSelectedFragment newInstance() {
        TripSelectedFragment fragment = new TripSelectedFragment();
        return fragment;
    }

    /**
     * Shared by swipe gestures and the post in handler: it returns when a load is already running,
     * and otherwise marks one as running and starts TripTask.
     */
    private SwipeRefreshLayout.OnRefreshListener swipeRefreshLayoutListener = new SwipeRefreshLayout.OnRefreshListener()
    {
        @Override
        public void onRefresh() {
            if(getIsRefresh())
                return;
            setRefresh(true);
            TripTask();
        }
    };

    /**
     * Does nothing when the layout was not found in setViewRef.
     */
    private void setSwipeRefreshLayoutListener(){
        if(swipeRefreshLayout == null)
            return;
        swipeRefreshLayout.setOnRefreshListener(swipeRefreshLayoutListener);
    }

    /**
     * Background work for the runner: call loads the adapter's data for the current date range off
     * the main thread and returns null, and onPostExecute passes its argument to the delegate.
     */
    public class AdapterTask extends BaseTask {

        private AsyncResponse delegate = null;

        public AdapterTask(AsyncResponse asyncResponse){
            delegate = asyncResponse;
        }

        @Override
        public Object call() throws Exception {
            // The completion callback reads the adapter's totals and hasItem after this returns.
            mAdapter.UpdateData(startDate, endDate);

            return null;
        }

        @Override
        public void onPostExecute(Object o) {
            delegate.processFinish(o);
        }
    }

    /**
     * Makes sure a mobile is selected, then runs AdapterTask; the callback clears the spinner and
     * the flag, refreshes the list and writes the totals.
     */
    private void TripTask(){
        // Picking the active mobile here also sets Config.mobileS, which makes handler hide the
        // change-mobile control on later visits.
        if(Config.selectedMobileTrip == null && Config.activeMobile != null){
            Config.selectedMobileTrip = Config.activeMobile;
            Config.mobileS = true;
        }

        getRunner().executeAsync(new AdapterTask(new AsyncResponse() {
            @Override
            public void processFinish(Object result) {
                // The fragment may be destroyed while loading; onDestroy nulls the layout, so this
                // check keeps the callback away from released views.
                if(getSwipeRefreshLayout() == null)
                    return;
                getSwipeRefreshLayout().setRefreshing(false);
                // Clearing the flag lets the next swipe start a new load.
                setRefresh(false);
                mAdapter.notifyDataSetChanged();

                BigDecimal total_distance;
                BigDecimal total_moving_time;
                BigDecimal average_speed;
                BigDecimal max_speed;

                // new BigDecimal(double) throws NumberFormatException for NaN or infinity, so each
                // total falls back to zero in that case. For example, a distanceTotal of 12345
                // becomes 12.345, which rounds half up to 12.3.
                try {
                    total_distance = new BigDecimal(mAdapter.distanceTotal / 1000f).setScale(1, RoundingMode.HALF_UP);
                } catch (NumberFormatException e) {
                    total_distance = new BigDecimal(0);
                }
                try {
                    // No scale is set here; the value is split into hours and minutes further
                    // down.
                    total_moving_time = new BigDecimal(mAdapter.timeTotal);
                } catch (NumberFormatException e) {
                    total_moving_time = new BigDecimal(0);
                }
                try {
                    average_speed = new BigDecimal(mAdapter.averageSpeed).setScale(1, RoundingMode.HALF_UP);
                } catch (NumberFormatException e) {
                    average_speed = new BigDecimal(0);
                }
                try {
                    max_speed = new BigDecimal(mAdapter.speedMax).setScale(1, RoundingMode.HALF_UP);
                } catch (NumberFormatException e) {
                    max_speed = new BigDecimal(0);
                }

                // A whole value loses its trailing ".0", so 12.0 shows as 12 while 12.3 stays
                // 12.3.
                totalDistance.setText(String.valueOf(total_distance.floatValue()).replace(".0", ""));
                // 135 shows as 2 hours and 15 minutes; 45 shows as 45 minutes, and the hour views
                // keep whatever visibility they already had.
                totalTimeMinute.setText(String.valueOf(total_moving_time.intValue() % 60));
                if (total_moving_time.intValue() / 60 != 0) {
                    totalTimeHour.setText(String.valueOf(total_moving_time.intValue() / 60));
                    totalTimeHour.setVisibility(View.VISIBLE);
                    totalTimeHourText.setVisibility(View.VISIBLE);
                }
                // intValue truncates the speeds, so the one-decimal rounding only shows at a
                // boundary: 29.96 rounds to 30.0 and displays 30, whereas 29.94 displays 29.
                averageSpeed.setText(String.valueOf(average_speed.intValue()));
                maxSpeed.setText(String.valueOf(max_speed.intValue()));

                totalLayout.setVisibility(View.VISIBLE);

                // With no trips, an alert is shown, and dismissing it pops the back stack to leave
                // this screen; the isAdded check skips this once the fragment has been detached.
                if(!mAdapter.hasItem){
                    AlertView alertView = new AlertView(getContext(), R.style.AlertOnBaseBottomSheetDialog);
                    alertView.initView(null, getContext().getResources().getString(R.string.no_trips_message));
                    alertView.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            if(isAdded() && getActivity() != null){
                              requireActivity().getSupportFragmentManager().popBackStack();
                            }
                        }
                    });
                    alertView.show();
                }
            }
        }));
    }

    /**
     * Binds views from the inflated layout, reads the arguments, sets up the list and its adapter,
     * and registers the refresh listener; handler uses totalLayout and the other references
     * without null checks, so this must run first.
     */
    @Override
    public void setViewRef(View view) {

        instance = this;

        if(getArguments() != null)
            choice = getArguments().getInt("choice", 0);
        else
            choice = 0;
        // Missing arguments or keys give empty strings rather than null.
        startDate = getArguments() != null ? getArguments().getString("startDate", "") : "";
        endDate = getArguments() != null ? getArguments().getString("endDate", "") : "";

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swiperefresh1);
        mobileName = (TextView) view.findViewById(R.id.mobileName);
        totalLayout = (FrameLayout) view.findViewById(R.id.totalLayout);

        totalDistance = (TextView) view.findViewById(R.id.totalDistance);
        totalTimeMinute = (TextView) view.findViewById(R.id.totalTimeMinute);
        totalTimeHour = (TextView) view.findViewById(R.id.totalTimeHour);
        totalTimeHourText = (TextView) view.findViewById(R.id.totalTimeHourText);
        averageSpeed = (TextView) view.findViewById(R.id.averageSpeed);
        maxSpeed = (TextView) view.findViewById(R.id.maxSpeed);

        changeMobileFrame = (FrameLayout) view.findViewById(R.id.changeMobileFrame);
        changeMobile = (TextView) view.findViewById(R.id.changeMobile);
        // Clears any spinner state before handler starts the first refresh.
        swipeRefreshLayout.setRefreshing(false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerTrips);
        closeButton = (ImageView) view.findViewById(R.id.btn_close);

        // When the layout has no trip list, setup stops here, and neither the adapter nor the
        // refresh listener is created.
        if(recyclerView == null){
            return;
        }

        // use a linear layout manager
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(mLayoutManager);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Pull-to-refresh is enabled only when the first visible child sits exactly at the
                // top, so a swipe in the middle of the list scrolls instead; an empty list
                // disables it.
                getSwipeRefreshLayout().setEnabled(recyclerView != null && recyclerView.getChildCount() > 0 && recyclerView.getChildAt(0).getTop() == 0);
            }
        });
        mAdapter = new TripsAdapter(getContext());
        recyclerView.setAdapter(mAdapter);

        setSwipeRefreshLayoutListener();
    }

    /**
     * Posted to the UI thread; true shows the frame, and false sets it to GONE so it takes no
     * space in the layout.
     */
    private void showChangeMobileFrame(boolean check){

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(check)
                    getChangeMobileFrame().setVisibility(View.VISIBLE);
                else
                    getChangeMobileFrame().setVisibility(View.GONE);
            }
        });

    }

    public SwipeRefreshLayout getSwipeRefreshLayout(){
            return swipeRefreshLayout;
    }
    private Boolean getIsRefresh(){
            return isRefresh;
    }

    private void setRefresh(Boolean check){
            isRefresh = check;
    }

    public FrameLayout getChangeMobileFrame(){
        return changeMobileFrame;
    }

    public SwipeRefreshLayout.OnRefreshListener getSwipeRefreshLayoutListener(){
        return swipeRefreshLayoutListener;
    }
}
