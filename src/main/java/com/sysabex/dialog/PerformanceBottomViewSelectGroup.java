/*
 * Provides a full-height bottom sheet for choosing a vehicle group on the performance screen, and
 * it writes its results straight into the PerformanceFragment it was built with. init puts a
 * GroupAdapter over Config.groupList into the fragment's recyclerViewGroups, sizes the sheet and
 * wires the OK button. On OK, the fragment's selectedGroupId and the groupNew and groupChanged
 * flags decide whether the group is cleared, applied or left as it is. Clearing or applying resets
 * the fragment's vehicle selection and rebuilds its vehicle adapter. The new vehicle list is
 * shared through the static PerformanceBottomViewSelectMobile.mobileList, so the vehicle sheet
 * then picks from this group.
 */
package com.sysabex.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.sysabex.R;
import com.sysabex.activity.MainActivity;
import com.sysabex.adapter.GroupAdapter;
import com.sysabex.adapter.MobileAliasAdapter;
import com.sysabex.fragment.performance.PerformanceFragment;
import com.sysabex.util.Config;
import com.sysabex.util.FSLog;

public class PerformanceBottomViewSelectGroup extends BottomSheetDialog {

    /**
     * Public flags set from outside. OK applies a group only when selectedGroupId is not -1 and at
     * least one of these is true.
     */
    public boolean groupNew = false;
    public boolean groupChanged = false;

    public TextView okGroupButton;
    private View view;
    private PerformanceFragment performanceFragment;

    /**
     * performanceFragment stays null here, so init and the OK listener need one of the other
     * constructors.
     */
    public PerformanceBottomViewSelectGroup(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    public PerformanceBottomViewSelectGroup(@NonNull Context context, int themeResId, PerformanceFragment performanceFragment) {
        super(context, themeResId);
        this.performanceFragment = performanceFragment;
    }

    /**
     * Static accessor for an instance's fragment, used by the OK listener with the enclosing
     * instance.
     */
    public static PerformanceFragment getPerformanceFragment(PerformanceBottomViewSelectGroup performanceBottomViewSelectGroup) {
        return performanceBottomViewSelectGroup.performanceFragment;
    }

    public PerformanceBottomViewSelectGroup(@NonNull Context context, PerformanceFragment performanceFragment) {
        super(context);
        this.performanceFragment = performanceFragment;
    }

    private void setOkGroupListener() {
        this.okGroupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // -1 means no group. The selection is cleared, the vehicle list falls back to
                // Config.mobileList, and checkListMobile is rebuilt zeroed at that size, so 12
                // vehicles give a new int[12].
                if (getPerformanceFragment(PerformanceBottomViewSelectGroup.this).selectedGroupId == -1) {
                    Config.selectedGroupPerformance = null;
                    getPerformanceFragment(PerformanceBottomViewSelectGroup.this).selectedGroupTextView.setText(getContext().getResources().getString(R.string.selectGroup));
                    PerformanceBottomViewSelectMobile.mobileList = Config.mobileList;
                    getPerformanceFragment(PerformanceBottomViewSelectGroup.this).mobileAdapter = new MobileAliasAdapter(getPerformanceFragment(PerformanceBottomViewSelectGroup.this), PerformanceBottomViewSelectMobile.mobileList);
                    getPerformanceFragment(PerformanceBottomViewSelectGroup.this).recyclerViewMobiles.setAdapter(getPerformanceFragment(PerformanceBottomViewSelectGroup.this).mobileAdapter);
                    getPerformanceFragment(PerformanceBottomViewSelectGroup.this).selectedPlate = null;
                    getPerformanceFragment(PerformanceBottomViewSelectGroup.this).selectedMobileId = -1;
                    getPerformanceFragment(PerformanceBottomViewSelectGroup.this).selectedMobilesTextView.setText(getContext().getResources().getString(R.string.selectMobile));
                    getPerformanceFragment(PerformanceBottomViewSelectGroup.this).checkListMobile = new int[PerformanceBottomViewSelectMobile.mobileList.size()];
                    getPerformanceFragment(PerformanceBottomViewSelectGroup.this).setSearchView();
                } else if (groupNew || groupChanged) {
                    // selectedGroupId is used as an index into Config.groupList, so it must lie
                    // between 0 and size minus 1.
                    Config.selectedGroupPerformance = Config.groupList.get(getPerformanceFragment(PerformanceBottomViewSelectGroup.this).selectedGroupId);
                    getPerformanceFragment(PerformanceBottomViewSelectGroup.this).selectedGroupTextView.setText(Config.selectedGroupPerformance.getGroupValue());
                    // Writing the shared static list means the vehicle sheet's OK button indexes
                    // into this group's vehicles from now on.
                    PerformanceBottomViewSelectMobile.mobileList = Config.selectedGroupPerformance.getMobiles();
                    getPerformanceFragment(PerformanceBottomViewSelectGroup.this).mobileAdapter = new MobileAliasAdapter(getPerformanceFragment(PerformanceBottomViewSelectGroup.this), PerformanceBottomViewSelectMobile.mobileList);
                    getPerformanceFragment(PerformanceBottomViewSelectGroup.this).recyclerViewMobiles.setAdapter(getPerformanceFragment(PerformanceBottomViewSelectGroup.this).mobileAdapter);
                    getPerformanceFragment(PerformanceBottomViewSelectGroup.this).selectedPlate = null;
                    getPerformanceFragment(PerformanceBottomViewSelectGroup.this).selectedMobileId = -1;
                    getPerformanceFragment(PerformanceBottomViewSelectGroup.this).selectedMobilesTextView.setText(getContext().getResources().getString(R.string.selectMobile));
                    getPerformanceFragment(PerformanceBottomViewSelectGroup.this).checkListMobile = new int[PerformanceBottomViewSelectMobile.mobileList.size()];
                    getPerformanceFragment(PerformanceBottomViewSelectGroup.this).setSearchView();

                    // The chosen vehicle is cleared only in this branch, because the old vehicle
                    // may not belong to the new group.
                    Config.selectedMobilePerformance = null;

                    // If a vehicle sheet already exists, its query is emptied without submitting
                    // it (false) and its focus is cleared, so the list is not left filtered for
                    // the old group.
                    if (getPerformanceFragment(PerformanceBottomViewSelectGroup.this).bottomViewSelectMobile != null) {
                        if (getPerformanceFragment(PerformanceBottomViewSelectGroup.this).bottomViewSelectMobile.searchView.getQuery() != null || !getPerformanceFragment(PerformanceBottomViewSelectGroup.this).bottomViewSelectMobile.searchView.getQuery().equals("")) {
                            getPerformanceFragment(PerformanceBottomViewSelectGroup.this).bottomViewSelectMobile.searchView.setQuery("", false);
                            getPerformanceFragment(PerformanceBottomViewSelectGroup.this).bottomViewSelectMobile.searchView.clearFocus();
                        }
                    }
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
        this.view = inflater.inflate(R.layout.bottom_sheet_select_group,null);

        // The RecyclerView and adapter are stored on the fragment rather than here, so the
        // fragment owns them after init.
        performanceFragment.recyclerViewGroups = (RecyclerView) this.view.findViewById(R.id.recyclerGroups);
        performanceFragment.recyclerViewGroups.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext(),RecyclerView.VERTICAL,false);
        performanceFragment.recyclerViewGroups.setLayoutManager(layoutManager);
        performanceFragment.mAdapter = new GroupAdapter(performanceFragment, Config.groupList);
        performanceFragment.recyclerViewGroups.setAdapter(performanceFragment.mAdapter);

        this.okGroupButton = (TextView) this.view.findViewById(R.id.okGroup);

        // For example, a 2000 px display with a 150 px top margin gives 1850 px. That value is
        // both the minimum height and the peek height, so the sheet opens at nearly full height.
        final int displayHeight = getContext().getResources().getDisplayMetrics().heightPixels;
        int statusBarHeight = (int) getContext().getResources().getDimension(R.dimen.bottom_sheet_top_margin);
        int dialogWindowHeight = displayHeight - statusBarHeight;

        this.view.setMinimumHeight(dialogWindowHeight);

        // setContentView must come before BottomSheetBehavior.from, because only after it does the
        // view have the parent container that the behavior is read from.
        setContentView(this.view);
        setOkGroupListener();

        BottomSheetBehavior.from((View) this.view.getParent()).setPeekHeight(dialogWindowHeight);
    }

    @Override
    public void show() {
        // A failure to show is logged and the sheet is dismissed rather than thrown.
        try {
            super.show();
        } catch (Exception e) {
            FSLog.setLog(e.getMessage());
            dismiss();
        }
    }

}
