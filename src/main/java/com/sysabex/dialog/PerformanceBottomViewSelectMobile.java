/*
 * Provides a full-height bottom sheet for picking one vehicle on the performance screen. init
 * fills the fragment's recyclerViewMobiles from the selected group's vehicles, or from
 * Config.mobileList when no group is set, and keeps that list in the static mobileList. The
 * vehicle group sheet also replaces this list when the group changes. On OK, the fragment's
 * selectedMobileId is resolved against that list into Config.selectedMobilePerformance and the
 * fragment's label. The search box filters the fragment's adapter on every change and logs a
 * search event only after a short pause in typing.
 */
package com.sysabex.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.huawei.hms.locationSdk.x1;
import com.sysabex.R;
import com.sysabex.activity.MainActivity;
import com.sysabex.adapter.MobileAliasAdapter;
import com.sysabex.anaytics.event.Analytics;
import com.sysabex.anaytics.event.Name;
import com.sysabex.anaytics.event.Parameter;
import com.sysabex.fragment.performance.PerformanceFragment;
import com.sysabex.model.Mobile;
import com.sysabex.util.Config;
import com.sysabex.util.FSLog;

import java.util.HashMap;
import java.util.List;

public class PerformanceBottomViewSelectMobile extends BottomSheetDialog {

    public TextView okMobileButton;
    /**
     * Static and shared with the group sheet, so it always holds the list that selectedMobileId
     * refers to.
     */
    public static List<Mobile> mobileList;
    public SearchView searchView;

    private View view;
    private PerformanceFragment performanceFragment;

    /**
     * The pending pause timer, if any. waitingTime is the pause in milliseconds before a search is
     * logged.
     */
    private CountDownTimer cntr;
    private int waitingTime = 200;

    /**
     * performanceFragment stays null here, so init and the listeners need one of the other
     * constructors.
     */
    public PerformanceBottomViewSelectMobile(@NonNull Context context, boolean cancelable, @Nullable OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public PerformanceBottomViewSelectMobile(@NonNull Context context, int themeResId, PerformanceFragment performanceFragment) {
        super(context, themeResId);
        this.performanceFragment = performanceFragment;
    }

    public PerformanceBottomViewSelectMobile(@NonNull Context context, PerformanceFragment performanceFragment) {
        super(context);
        this.performanceFragment = performanceFragment;
    }

    private void setOkMobileListener() {
        this.okMobileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // -1 means no vehicle is chosen, so the global selection and the label are reset.
                if(performanceFragment.selectedMobileId == -1){
                    Config.selectedMobilePerformance = null;
                    performanceFragment.selectedMobilesTextView.setText(getContext().getResources().getString(R.string.selectMobile));
                }
                else{
                    // selectedMobileId indexes the current shared list, so it must be valid for
                    // whichever list was set last.
                    Config.selectedMobilePerformance =mobileList.get(performanceFragment.selectedMobileId);
                    performanceFragment.selectedMobilesTextView.setText(Config.selectedMobilePerformance.getAlias());
                }
                MainActivity.Current.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                    }
                });
            }
        });
    }

    public void init() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.view = inflater.inflate(R.layout.bottom_sheet_select_mobile,null);

        // requestWindowFeature has to be called before setContentView, which comes later in this
        // method.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        performanceFragment.recyclerViewMobiles = (RecyclerView) this.view.findViewById(R.id.recyclerCars);
        performanceFragment.recyclerViewMobiles.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext(),RecyclerView.VERTICAL,false);
        performanceFragment.recyclerViewMobiles.setLayoutManager(layoutManager);

        // A chosen group limits the list to its own vehicles. Otherwise every vehicle in
        // Config.mobileList is offered.
        if(Config.selectedGroupPerformance!=null){
            mobileList = Config.selectedGroupPerformance.getMobiles();
        }
        else{
            mobileList = Config.mobileList;
        }

        performanceFragment.mobileAdapter = new MobileAliasAdapter(performanceFragment, mobileList);
        performanceFragment.recyclerViewMobiles.setAdapter(performanceFragment.mobileAdapter);

        this.okMobileButton = (TextView) this.view.findViewById(R.id.okButton);
        this.searchView = (SearchView) this.view.findViewById(R.id.selectMobileSearch);


        // Same sizing as the group sheet: the display height minus the top margin is used as both
        // the minimum height and the peek height.
        final int displayHeight = getContext().getResources().getDisplayMetrics().heightPixels;
        int statusBarHeight = (int) getContext().getResources().getDimension(R.dimen.bottom_sheet_top_margin);
        int dialogWindowHeight = displayHeight - statusBarHeight;

        this.view.setMinimumHeight(dialogWindowHeight);

        setContentView(this.view);
        setOkMobileListener();
        // setSearchView has to run after searchView is looked up, because it dereferences that
        // field.
        setSearchView();

        BottomSheetBehavior.from((View) this.view.getParent()).setPeekHeight(dialogWindowHeight);
    }

    public void setSearchView() {
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping anywhere on the collapsed search view opens its text field.
                searchView.setIconified(false);
            }
        });

        this.searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // A submit filters in the same way as a change, without starting the analytics
                // timer.
                performanceFragment.mobileAdapter.filter(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(final String newText) {
                // Filtering happens on every change. Each change also cancels the previous timer
                // and starts a new one, so quickly typing "abc" logs a single search for "abc"
                // once 200 ms pass without a further change.
                performanceFragment.mobileAdapter.filter(newText);
                if (cntr != null) {
                    cntr.cancel();
                }
                cntr = new CountDownTimer(waitingTime,2000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                    }

                    @Override
                    public void onFinish() {
                        // Clearing cntr keeps the next change from cancelling a timer that has
                        // already finished.
                        cancel();
                        cntr = null;
                        // log the search term once typing has paused
                        HashMap searchParameters = new HashMap<>();
                        x1.q(Parameter.user_id, searchParameters);
                        x1.x(Parameter.user_type, searchParameters);
                        // The screen fields take the dialog's class name, not the anonymous timer's.
                        searchParameters.put(Parameter.screen_id,PerformanceBottomViewSelectMobile.this.getClass().getName());
                        // Only the substrings "Activity" and "Fragment" are removed from the full
                        // class name. This class name contains neither, so the name stays
                        // "com.sysabex.dialog.PerformanceBottomViewSelectMobile".
                        searchParameters.put(Parameter.screen_name,PerformanceBottomViewSelectMobile.this.getClass().getName().replace("Activity","").replace("Fragment",""));
                        searchParameters.put(Parameter.screen_class,PerformanceBottomViewSelectMobile.this.getClass().getName());
                        // newText is the text from the change that started this timer, which is
                        // the last text typed before the pause.
                        searchParameters.put(Parameter.search_term,newText);

                        x1.p(new Analytics(getContext()), Name.search, searchParameters);
                    }
                };
                cntr.start();
                return true;
            }



        });
    }

    @Override
    public void show() {
        try {
            // A failure to show is logged by its message and the sheet is dismissed instead of the
            // exception being thrown.
            super.show();
        } catch (Exception e) {
            FSLog.setLog(e.getMessage());
            dismiss();
        }
    }

}
