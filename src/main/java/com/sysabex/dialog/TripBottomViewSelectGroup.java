/*
 * Bottom sheet for choosing a vehicle group on the trips screen, writing its results straight into
 * public fields of the TripsFragment it was given. init inflates the layout, installs a
 * GroupAdapter over Config.groupList on the fragment's group list, sizes the sheet and wires the
 * OK button, so it must run before the sheet is shown. On OK, the fragment's selectedGroupId and
 * the groupChanged and groupNew flags decide how the mobile list changes: reset to all mobiles,
 * switched to the chosen group's mobiles, or left as is. The sheet is dismissed in every case.
 */
package com.sysabex.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.sysabex.R;
import com.sysabex.activity.MainActivity;
import com.sysabex.adapter.GroupAdapter;
import com.sysabex.adapter.MobileAliasAdapter;
import com.sysabex.fragment.trips.TripsFragment;
import com.sysabex.model.Group;
import com.sysabex.util.Config;
import com.sysabex.util.FSLog;

import java.util.List;

public class TripBottomViewSelectGroup extends BottomSheetDialog {

    private TripsFragment tripsFragment;
    private View view;
    public TextView okGroupButton;
    /**
     * groupChanged and groupNew are only read, in the OK handler, and are never assigned inside
     * this class.
     */
    public boolean groupChanged = false;
    public boolean groupNew = false;

    public TripBottomViewSelectGroup(Context context, TripsFragment tripsFragment) {
        super(context);
        this.tripsFragment = tripsFragment;
    }

    private void setOkGroupListener() {
        okGroupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // -1 means no group is chosen, so the mobile list falls back to every mobile in
                // Config.mobileList and any mobile selection is cleared.
                if (tripsFragment.selectedGroupId == -1) {
                    Config.selectedGroupTrip = null;
                    tripsFragment.selectedGroupTextView.setText(getContext().getResources().getString(R.string.selectGroup));
                    // The select-mobile sheet resolves selectedMobileId as an index into this
                    // static list. The list, the adapter and the selection reset are therefore
                    // replaced together, so no old index points into a new list.
                    TripBottomViewSelectMobile.mobileList = Config.mobileList;
                    tripsFragment.mobileAdapter = new MobileAliasAdapter(tripsFragment, TripBottomViewSelectMobile.mobileList);
                    tripsFragment.recyclerViewMobiles.setAdapter(tripsFragment.mobileAdapter);
                    tripsFragment.selectedPlate = null;
                    tripsFragment.selectedMobileId = -1;
                    tripsFragment.selectedMobilesTextView.setText(getContext().getResources().getString(R.string.selectMobile));
                    // One slot per mobile in the new list, starting at zero.
                    tripsFragment.checkListMobile = new int[TripBottomViewSelectMobile.mobileList.size()];
                    tripsFragment.setSearchView();
                } else if (groupChanged || groupNew) {
                    // This branch dereferences Config.selectedGroupTrip, so it requires that field
                    // to hold the chosen group whenever selectedGroupId is not -1.
                    tripsFragment.selectedGroupTextView.setText(Config.selectedGroupTrip.getGroupValue());
                    TripBottomViewSelectMobile.mobileList = Config.selectedGroupTrip.getMobiles();
                    tripsFragment.mobileAdapter = new MobileAliasAdapter(tripsFragment, TripBottomViewSelectMobile.mobileList);
                    tripsFragment.recyclerViewMobiles.setAdapter(tripsFragment.mobileAdapter);
                    tripsFragment.selectedPlate = null;
                    tripsFragment.selectedMobileId = -1;
                    tripsFragment.selectedMobilesTextView.setText(getContext().getResources().getString(R.string.selectMobile));
                    tripsFragment.checkListMobile = new int[TripBottomViewSelectMobile.mobileList.size()];
                    tripsFragment.setSearchView();
                    // Unlike the -1 branch, this one also clears Config.selectedMobileTrip. It
                    // also empties the open mobile sheet's search text without submitting it and
                    // removes its focus.
                    Config.selectedMobileTrip = null;
                    if (tripsFragment.bottomViewSelectMobile != null && (tripsFragment.bottomViewSelectMobile.searchView.getQuery() != null || !tripsFragment.bottomViewSelectMobile.searchView.getQuery().equals(""))) {
                        tripsFragment.bottomViewSelectMobile.searchView.setQuery("", false);
                        tripsFragment.bottomViewSelectMobile.searchView.clearFocus();
                    }
                }
                MainActivity.Current.runOnUiThread(new Runnable() {
                    public void run() {
                        dismiss();
                    }
                });
            }
        });
    }

    public void init() {
        this.view = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.bottom_sheet_select_group, null);

        // The RecyclerView and its adapter are stored on the fragment, so each init replaces the
        // fragment's references.
        tripsFragment.recyclerViewGroups = view.findViewById(R.id.recyclerGroups);
        tripsFragment.recyclerViewGroups.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        tripsFragment.recyclerViewGroups.setLayoutManager(linearLayoutManager);
        List<Group> group = Config.groupList;
        tripsFragment.mAdapter = new GroupAdapter(tripsFragment, group);
        tripsFragment.recyclerViewGroups.setAdapter(tripsFragment.mAdapter);

        okGroupButton = this.view.findViewById(R.id.okGroup);

        // The sheet height is the screen height minus the top margin. For example, a 2000 px
        // screen with an 80 px margin gives 1920. That value serves as both the minimum height and
        // the peek height, so the sheet opens at full size and leaves only the margin above it.
        int height = getContext().getResources().getDisplayMetrics().heightPixels - (int) getContext().getResources().getDimension(R.dimen.bottom_sheet_top_margin);
        view.setMinimumHeight(height);
        setContentView(view);
        setOkGroupListener();

        // This must follow setContentView, because until then the view has no parent container to
        // take the behavior from.
        BottomSheetBehavior<?> bottomSheetBehavior = BottomSheetBehavior.from((View) view.getParent());
        bottomSheetBehavior.setPeekHeight(height);
    }

    public TripBottomViewSelectGroup(Context context, int theme, TripsFragment tripsFragment) {
        super(context, theme);
        this.tripsFragment = tripsFragment;
    }

    public TripBottomViewSelectGroup(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    public void show() {
        try {
            // A failure to show is logged by its message and the sheet is dismissed rather than
            // propagating the exception.
            super.show();
        } catch (Exception e) {
            FSLog.setLog(e.getMessage());
            dismiss();
        }
    }
}
