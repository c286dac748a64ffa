/*
 * Shows a driving-performance screen for the currently selected mobile: a colored score gauge, the
 * user's rank out of the total, the company average and a list of per-event bars. handler() is the
 * entry point. It either reuses the static drivePerformance cache or fetches it with
 * FetchPerformanceScoresTask over PerformanceFragment's start and end dates. Then initData fills
 * the views and setProgressBar colors the gauge. The view fields all come from setViewRef, so they
 * must be bound before handler runs. onDestroy clears both the views and the static cache, so the
 * next visit fetches again.
 */
package com.sysabex.fragment.performance;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.sysabex.R;
import com.sysabex.activity.MainActivity;
import com.sysabex.adapter.ProgressBarAdapter;
import com.sysabex.fragment.BaseFragment;
import com.sysabex.fragment.SelectMobileFragment;
import com.sysabex.fragment.view.AlertView;
import com.sysabex.model.DrivePerformance;
import com.sysabex.model.Mobile;
import com.sysabex.model.PerformanceEvent;
import com.sysabex.task.AsyncResponse;
import com.sysabex.task.FetchPerformanceScoresTask;
import com.sysabex.util.Config;

import java.util.List;

public class PerformanceSelectedFragment extends BaseFragment {
    /**
     * These labels and the ProgressBar fields below are bound in setViewRef and released in
     * onDestroy; per-event values shown on screen come from the RecyclerView adapter, not from
     * these fields.
     */
    private TextView aniFren,
            HARSH_ACCELERATION,
            aniSaglama,
            aniSollama,
            aniZiplama,
            asiriRolanti,
            dinlenmeSuresi,
            hizAsimi,
            kanuniHizSiniri,
            seferSuresiAsimi,
            plateTitle,
            changeTitle,
            score,
            orderAll,
            companyMean,
            order;
    private ImageButton filter;
    private ScrollView scrollView;
    private AppCompatSeekBar semiCircleProgressBarView, seekBar;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ProgressBar aniFrenProgressBar,
            HARSH_ACCELERATIONProgessBar,
            aniSaglamaProgressBar,
            aniSollamaProgressBar,
            aniZiplamaProgressBar,
            asiriRolantiProgressBar,
            dinlenmeSuresiProgressBar,
            hizAsimiProgressBar,
            kanuniHizSiniriProgressBar,
            seferSuresiAsimiProgressBar;
    private ProgressBarAdapter mAdapter;
    private List<PerformanceEvent> eventList;
    private RecyclerView recyclerView;
    /**
     * Static, so it is shared by every instance and outlives a single view. handler treats null as
     * "fetch needed" and non-null as "render directly", and onDestroy resets it to null.
     */
    public static DrivePerformance drivePerformance;

    public PerformanceSelectedFragment() {
        // Points the inherited layoutId at this screen's layout.
        layoutId = R.layout.fragment_performance_selected;
    }

    /**
     * Bottom sheet with no title and the "no trips" message. Dismissing it pops the back stack, so
     * an empty result leaves this screen instead of showing blank content.
     */
    private void alert() {
        AlertView alertView = new AlertView(getContext(), R.style.AlertOnBaseBottomSheetDialog);
        alertView.initView(null,
                getContext().getResources().getString(R.string.no_trips_message));
        alertView.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                getFragmentManager().popBackStack();
            }
        });
        alertView.show();
    }

    /**
     * The change-title listener is attached before the null check, so switching mobiles still
     * works when there is no data to render.
     */
    private void initData() {
        setChangeListener();
        if (drivePerformance == null) return;

        order.setText(String.valueOf(drivePerformance.getUserRowNumber()));
        orderAll.setText(String.valueOf(drivePerformance.getTotalRow()));

        companyMean.setText(String.valueOf(drivePerformance.getAvgCompanyScore()));
        score.setText(String.valueOf(drivePerformance.getUserScore()));


        // The event list is handed to a freshly created adapter on every call, so repeated
        // initData calls replace rather than append rows.
        eventList = drivePerformance.getEvents();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this.getContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        mAdapter = new ProgressBarAdapter(this.getContext());
        mAdapter.UpdateData(eventList);
        recyclerView.setAdapter(mAdapter);

        // setProgressBar runs after the score text is set above and writes the same value again,
        // adding the threshold color.
        setProgressBar();
        // Reveals the content that handler hid with showScrollView(false) while loading.
        showScrollView(true);
    }

    /**
     * The arguments Bundle is empty; all input comes from static state (drivePerformance,
     * Config.selectedMobilePerformance, PerformanceFragment dates).
     */
    public static PerformanceSelectedFragment newInstance() {
        Bundle args = new Bundle();
        PerformanceSelectedFragment fragment = new PerformanceSelectedFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * setOnClickListener replaces any previous listener, so the calls from both handler and
     * initData leave a single listener.
     */
    private void setChangeListener() {
        changeTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the mobile selection screen; the cached drivePerformance is left as is
                // here.
                MainActivity.Current.changeFragment(SelectMobileFragment.newInstance(), "SelectMobilePerformance", "SelectMobilePerformanceFragment", null);
            }
        });
    }

    private void setProgressBar() {
        // Reads drivePerformance without a null check, so callers must only reach this after data
        // is present, as initData ensures.
        int progress = drivePerformance.getUserScore();
        score.setText(String.valueOf(progress));
        int color = 0;

        // Bands: 0..33 red, 34..65 yellow, 66 and above green; for example a score of 50 fails the
        // first test and passes the second, giving yellow. A negative score matches no branch and
        // keeps color 0, which ColorStateList.valueOf treats as fully transparent.
        if ((progress >= 0) && (progress <= 33))
            color = getContext().getResources().getColor(R.color.red);
        else if ((progress > 33) && (progress < 66))
            color = getContext().getResources().getColor(R.color.yellow);
        else if (progress >= 66)
            color = getContext().getResources().getColor(R.color.green);

        semiCircleProgressBarView.setProgress(progress);

        ColorStateList colorStateList = ColorStateList.valueOf(color);

        semiCircleProgressBarView.setProgressTintList(colorStateList);

        score.setTextColor(color);

        // Returning true consumes every touch, so neither seek bar can be dragged; they act only
        // as read-only gauges.
        semiCircleProgressBarView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });

        seekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
    }

    /**
     * Posts the visibility change to the UI thread, so it may run after the current call returns.
     * The parameter is a boxed Boolean, so passing null would throw when unboxed.
     */
    private void showScrollView(final Boolean show) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (show) {
                    scrollView.setVisibility(View.VISIBLE);
                } else {
                    scrollView.setVisibility(View.GONE);
                }

            }
        });
    }

    @Override
    public void handler() {
        MainActivity.Current.checkedItem("performance");
        setChangeListener();
        showScrollView(false);
        Mobile selectedMobilePerformance = Config.selectedMobilePerformance;
        // Falls back to an empty title when no mobile is selected or it has no alias.
        plateTitle.setText(selectedMobilePerformance != null && selectedMobilePerformance.getAlias() != null ? selectedMobilePerformance.getAlias() : "");
        // Pull-to-refresh is enabled and spinning only while a fetch is pending; with cached data
        // the layout stays idle.
        swipeRefreshLayout.setEnabled(drivePerformance == null);
        swipeRefreshLayout.setRefreshing(drivePerformance == null);

        if (drivePerformance == null) {
            // A very large trigger distance means a pull gesture effectively cannot start another
            // refresh while the fetch spinner is showing.
            swipeRefreshLayout.setDistanceToTriggerSync(999999);
            getRunner().executeAsync(new FetchPerformanceScoresTask(getContext(), PerformanceFragment.startDate, PerformanceFragment.endDate, new AsyncResponse() {
                @Override
                public void processFinish(Object output) {

                    // The task can finish after onDestroy has nulled the views; this check stops
                    // the callback from touching released widgets.
                    if (null == swipeRefreshLayout)
                        return;

                    swipeRefreshLayout.setRefreshing(false);
                    swipeRefreshLayout.setEnabled(false);

                    // A null result is treated as "no trips" and shows the alert rather than
                    // rendering.
                    if (output == null) {
                        alert();
                    } else {
                        // Stores the result in the static cache so later handler calls render
                        // immediately without fetching.
                        drivePerformance = (DrivePerformance) output;
                        initData();

                    }
                }
            }));
        } else {
            initData();
        }

    }

    /**
     * Clearing drivePerformance here forces a fresh fetch the next time handler runs. Clearing the
     * views is also what the null check in the fetch callback relies on.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        semiCircleProgressBarView = null;
        seekBar = null;
        filter = null;
        plateTitle = null;
        changeTitle = null;
        score = null;
        companyMean = null;
        order = null;
        orderAll = null;

        scrollView = null;
        swipeRefreshLayout = null;
        aniFren = null;
        aniFrenProgressBar = null;
        HARSH_ACCELERATION = null;
        HARSH_ACCELERATIONProgessBar = null;
        aniSaglama = null;
        aniSaglamaProgressBar = null;
        aniSollama = null;
        aniSollamaProgressBar = null;
        aniZiplama = null;
        aniZiplamaProgressBar = null;
        asiriRolanti = null;
        asiriRolantiProgressBar = null;
        dinlenmeSuresi = null;
        dinlenmeSuresiProgressBar = null;
        hizAsimi = null;
        hizAsimiProgressBar = null;
        kanuniHizSiniri = null;
        kanuniHizSiniriProgressBar = null;
        seferSuresiAsimi = null;
        seferSuresiAsimiProgressBar = null;
        eventList = null;
        drivePerformance = null;
        recyclerView = null;
        mAdapter = null;
    }

    @Override
    public void setViewRef(View view) {
        plateTitle = view.findViewById(R.id.aliasTitle);
        changeTitle = view.findViewById(R.id.changeButton);
        // The R.id.progressBar view is bound as an AppCompatSeekBar, which setProgressBar uses as
        // the semicircle score gauge.
        semiCircleProgressBarView = view.findViewById(R.id.progressBar);
        seekBar = view.findViewById(R.id.seekBar2);
        score = view.findViewById(R.id.mobileScore);
        companyMean = view.findViewById(R.id.companyMean);
        order = view.findViewById(R.id.order);
        aniFren = view.findViewById(R.id.aniFrenProgress);
        aniFrenProgressBar = view.findViewById(R.id.aniFrenProgressBar);
        HARSH_ACCELERATION = view.findViewById(R.id.aniHizlanmaProgress);
        HARSH_ACCELERATIONProgessBar = view.findViewById(R.id.aniHizlanmaProgressBar);
        aniSaglama = view.findViewById(R.id.aniSaglamaProgress);
        aniSaglamaProgressBar = view.findViewById(R.id.aniSaglamaProgressBar);
        aniSollama = view.findViewById(R.id.aniSollamaProgress);
        aniSollamaProgressBar = view.findViewById(R.id.aniSollamaProgressBar);
        aniZiplama = view.findViewById(R.id.aniZiplamaProgress);
        aniZiplamaProgressBar = view.findViewById(R.id.aniZiplamaProgressBar);
        asiriRolanti = view.findViewById(R.id.asiriRolantiProgress);
        asiriRolantiProgressBar = view.findViewById(R.id.asiriRolantiProgressBar);
        dinlenmeSuresi = view.findViewById(R.id.dinlenmeSuresiProgress);
        dinlenmeSuresiProgressBar = view.findViewById(R.id.dinlenmeSuresiProgressBar);
        hizAsimi = view.findViewById(R.id.hizAsimiProgress);
        hizAsimiProgressBar = view.findViewById(R.id.hizAsimiProgressBar);
        kanuniHizSiniri = view.findViewById(R.id.kanuniHizSiniriIhlaliProgress);
        kanuniHizSiniriProgressBar = view.findViewById(R.id.kanuniHizSiniriIhlaliProgressBar);
        seferSuresiAsimi = view.findViewById(R.id.sureAsimiProgress);
        seferSuresiAsimiProgressBar = view.findViewById(R.id.sureAsimiProgressBar);
        orderAll = view.findViewById(R.id.orderAll);
        filter = view.findViewById(R.id.filterButton);
        scrollView = view.findViewById(R.id.scrollViewPerformance);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshPerformance);
        // Color of the refresh spinner shown while scores are fetched.
        swipeRefreshLayout.setColorSchemeResources(R.color.blue);
        recyclerView = view.findViewById(R.id.progress_bar_recycler);
    }
}
