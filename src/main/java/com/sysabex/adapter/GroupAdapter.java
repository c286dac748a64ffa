/*
 * Shows a list of groups and turns a tap on a row into a single group selection for whichever
 * screen hosts the list. At bind time the host fragment's tag picks one of four click handlers.
 * Each handler casts the host to its own fragment type and keeps it in a typed field. On a tap it
 * moves the check drawable to the tapped row and writes the selected TextView, its position and,
 * for three hosts, groupNew and groupChanged flags back onto that host, then fires the host's OK
 * button with callOnClick. GroupHolder.setData places the first check mark from the selection
 * stored in Config, or from the default filter group, and records the checked TextView on the host
 * so a later tap can clear it.
 */
package com.sysabex.adapter;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.huawei.hms.locationSdk.x1;
import com.sysabex.R;
import com.sysabex.fragment.BaseFragment;
import com.sysabex.fragment.SelectGroupFragment;
import com.sysabex.fragment.menu.SelectionReportsFragment;
import com.sysabex.fragment.performance.PerformanceFragment;
import com.sysabex.fragment.trips.TripsFragment;
import com.sysabex.model.Group;
import com.sysabex.util.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * Selection state lives in the host fragment and in Config rather than in the adapter, so a rebind
 * after UpdateData redraws check marks from that shared state.
 */
@SuppressLint("SetTextI18n")
public class GroupAdapter extends RecyclerView.Adapter<GroupAdapter.GroupHolder> {

    /**
     * Host whose tag decides both the click behaviour and the check-mark rule; it stays null when
     * the constructor gets a null argument.
     */
    private BaseFragment fragment;
    /**
     * This field and the three after it hold the host cast to its screen type; each is assigned
     * only in its select method, which onBindViewHolder calls before setData reads it.
     */
    private TripsFragment tripsFragment;
    private PerformanceFragment performanceFragment;
    private SelectGroupFragment selectGroupFragment;
    private SelectionReportsFragment selectionReportsFragment;
    /**
     * The adapter's own copy of the rows: the caller's list is copied into it, and the field is
     * never reassigned, so getItemCount always sees a non-null list.
     */
    private List<Group> myDataset = new ArrayList<>();

    /**
     * With a null host or a null list the constructor leaves the adapter empty and hostless, so
     * getItemCount returns 0 and no row is ever bound.
     */
    public GroupAdapter(BaseFragment fragment, List<Group> myDataset) {
        if (fragment == null || myDataset == null) return;
        this.myDataset.clear();
        this.myDataset.addAll(myDataset);
        this.fragment = fragment;
    }

    /**
     * Replaces the rows with a copy of the given list, or empties them on null, then redraws every
     * row so each setData call reapplies the check mark.
     */
    public void UpdateData(List<Group> myDataset) {
        this.myDataset.clear();
        if (myDataset != null)
            this.myDataset.addAll(myDataset);
        notifyDataSetChanged();
    }

    @Override
    public GroupAdapter.GroupHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = x1.b(parent, R.layout.alias_cell, parent, false);
        return new GroupHolder(v);
    }

    @Override
    public void onBindViewHolder(final GroupAdapter.GroupHolder holder, @SuppressLint("RecyclerView") final int position) {
        // The listener is set first because the select method assigns the typed host field that
        // setData dereferences when it marks a row for Trips, Performance or SelectionReports.
        setGroupCellFrameListener(holder, position);
        holder.setData(myDataset.get(position));
    }

    // The click behaviour depends on which screen hosts the list, identified by the fragment tag.
    private void setGroupCellFrameListener(final GroupHolder holder, @SuppressLint("RecyclerView") final int position) {

        // Without a host or a tag no listener is attached and the row ignores taps; any tag not
        // listed falls to selectGroup, which needs the host to be a SelectGroupFragment for its
        // cast to succeed.
        if (fragment != null && fragment.getTag() != null)
            switch (fragment.getTag()) {
                // Both trip tags share one handler, but setData compares tags exactly, so
                // "TripsMobile" rows take their mark from Group.isSelected rather than from the
                // stored trip selection.
                case "Trips":
                case "TripsMobile":
                    selectTripGroup(holder, position);
                    break;
                case "Performance":
                    selectPerformanceGroup(holder, position);
                    break;
                case "SelectionReports":
                    selectReportsGroup(holder, position);
                    break;
                default:
                    selectGroup(holder, position);
                    break;
            }
    }

    /**
     * Compares the tapped row's group key with Config.selectedReportGroup without assigning that
     * field itself, then fires the host's OK button and reloads the rows from the host's
     * groupList.
     */
    private void selectReportsGroup(GroupHolder holder, @SuppressLint("RecyclerView") int position) {
        selectionReportsFragment = (SelectionReportsFragment) fragment;
        holder.groupCellFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The three branches cover no stored group, a stored group with another key, and a
                // stored group with the same key. Example: stored key "A" and a tap on a row with
                // key "B" gives groupNew false and groupChanged true; a tap on the "A" row gives
                // both false.
                if (Config.selectedReportGroup == null) {

                    holder.groupName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.check, 0);
                    selectionReportsFragment.selectedGroup = holder.groupName;
                    selectionReportsFragment.selectedGroupId = position;
                    selectionReportsFragment.groupNew = true;
                    selectionReportsFragment.groupChanged = false;
                } else if (Config.selectedReportGroup != null && !Config.selectedReportGroup.getGroupKey().equals(myDataset.get(position).getGroupKey())) {
                    // The previous row's check mark is cleared before the tapped row takes it.
                    if (selectionReportsFragment.selectedGroup != null)
                        selectionReportsFragment.selectedGroup.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    holder.groupName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.check, 0);
                    selectionReportsFragment.selectedGroup = holder.groupName;
                    selectionReportsFragment.selectedGroupId = position;
                    selectionReportsFragment.groupNew = false;
                    selectionReportsFragment.groupChanged = true;
                } else if (Config.selectedReportGroup != null && Config.selectedReportGroup.getGroupKey().equals(myDataset.get(position).getGroupKey())) {
                    holder.groupName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.check, 0);
                    selectionReportsFragment.selectedGroup = holder.groupName;
                    selectionReportsFragment.selectedGroupId = position;
                    selectionReportsFragment.groupNew = false;
                    selectionReportsFragment.groupChanged = false;
                }
                // The OK click runs before the reload, so the host handles this tap's flags before
                // the rows are rebuilt from its groupList.
                selectionReportsFragment.group_bs.okGroupButton.callOnClick();
                // The redraw rebinds the visible rows, so each gets a fresh listener holding its
                // current position.
                UpdateData(selectionReportsFragment.groupList);
            }
        });

    }

    /**
     * Makes the same three-way choice as the reports handler, against
     * Config.selectedGroupPerformance, with the flags written on the host's bottomViewSelectGroup;
     * the row list is not reloaded afterwards.
     */
    private void selectPerformanceGroup(GroupHolder holder, @SuppressLint("RecyclerView") int position) {
        performanceFragment = (PerformanceFragment) fragment;
        holder.groupCellFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: nothing stored gives groupNew true and groupChanged false; a stored
                // group whose key differs from the tapped row gives groupChanged true and groupNew
                // false.
                if (Config.selectedGroupPerformance == null) {
                    holder.groupName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.check, 0);
                    performanceFragment.selectedGroup = holder.groupName;
                    performanceFragment.selectedGroupId = position;
                    performanceFragment.bottomViewSelectGroup.groupChanged = false;
                    performanceFragment.bottomViewSelectGroup.groupNew = true;
                } else if (Config.selectedGroupPerformance != null && !Config.selectedGroupPerformance.getGroupKey().equals(myDataset.get(position).getGroupKey())) {
                    // selectedGroup still points at the previous row, so its check mark is
                    // cleared before the tapped row takes it.
                    if (performanceFragment.selectedGroup != null)
                        performanceFragment.selectedGroup.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    holder.groupName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.check, 0);
                    performanceFragment.selectedGroup = holder.groupName;
                    performanceFragment.selectedGroupId = position;
                    performanceFragment.bottomViewSelectGroup.groupChanged = true;
                    performanceFragment.bottomViewSelectGroup.groupNew = false;

                } else if (Config.selectedGroupPerformance != null && Config.selectedGroupPerformance.getGroupKey().equals(myDataset.get(position).getGroupKey())) {
                    holder.groupName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.check, 0);
                    performanceFragment.selectedGroup = holder.groupName;
                    performanceFragment.selectedGroupId = position;
                    performanceFragment.bottomViewSelectGroup.groupChanged = false;
                    performanceFragment.bottomViewSelectGroup.groupNew = false;
                }
                // Fired after all flag writes, so the bottom view's OK handler sees the values
                // from this tap.
                performanceFragment.bottomViewSelectGroup.okGroupButton.callOnClick();

            }
        });
    }

    /**
     * Unlike the other host handlers, every branch here also stores the tapped Group in
     * Config.selectedGroupTrip, so the next tap is compared with this one.
     */
    private void selectTripGroup(GroupHolder holder, @SuppressLint("RecyclerView") int position) {
        tripsFragment = (TripsFragment) fragment;
        holder.groupCellFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: nothing stored and a tap on row 2 gives groupNew true; tapping row 2
                // again finds an equal key and sets both flags false; tapping row 4 next clears
                // row 2's mark and sets groupChanged true.
                if (Config.selectedGroupTrip == null) {
                    holder.groupName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.check, 0);
                    Config.selectedGroupTrip = myDataset.get(position);
                    tripsFragment.bottomViewSelectGroup.groupNew = true;
                    tripsFragment.bottomViewSelectGroup.groupChanged = false;
                    tripsFragment.selectedGroup = holder.groupName;
                    tripsFragment.selectedGroupId = position;
                } else if (Config.selectedGroupTrip != null && !Config.selectedGroupTrip.getGroupKey().equals(myDataset.get(position).getGroupKey())) {
                    // selectedGroup is still the previous row here, so its check mark is
                    // cleared before the tapped row takes it.
                    if (tripsFragment.selectedGroup != null)
                        tripsFragment.selectedGroup.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    holder.groupName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.check, 0);
                    Config.selectedGroupTrip = myDataset.get(position);
                    tripsFragment.selectedGroup = holder.groupName;
                    tripsFragment.selectedGroupId = position;
                    tripsFragment.bottomViewSelectGroup.groupChanged = true;
                    tripsFragment.bottomViewSelectGroup.groupNew = false;

                } else if (Config.selectedGroupTrip != null && Config.selectedGroupTrip.getGroupKey().equals(myDataset.get(position).getGroupKey())) {
                    holder.groupName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.check, 0);
                    Config.selectedGroupTrip = myDataset.get(position);
                    tripsFragment.selectedGroup = holder.groupName;
                    tripsFragment.selectedGroupId = position;
                    tripsFragment.bottomViewSelectGroup.groupChanged = false;
                    tripsFragment.bottomViewSelectGroup.groupNew = false;
                }

                // Fired after Config.selectedGroupTrip and the flags are written, so the OK
                // handler reads this tap's selection.
                tripsFragment.bottomViewSelectGroup.okGroupButton.callOnClick();
            }
        });
    }

    /**
     * Toggles a single selection for any other host through its checkList array, which holds 1 at
     * the checked position and 0 elsewhere and must be at least as long as the row list.
     */
    private void selectGroup(GroupHolder holder, @SuppressLint("RecyclerView") int position) {
        selectGroupFragment = (SelectGroupFragment) fragment;
        holder.groupCellFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: with row 1 checked, a tap on row 3 takes the second branch, so
                // checkList[1] becomes 0, checkList[3] becomes 1 and selectedGroupId becomes 3; a
                // second tap on row 3 takes the third branch and unchecks it.
                if (selectGroupFragment.checkList[position] == 0 && selectGroupFragment.selectedGroup == null) {
                    holder.groupName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.check, 0);
                    selectGroupFragment.showOk(true);
                    selectGroupFragment.checkList[position] = 1;
                    selectGroupFragment.selectedGroup = holder.groupName;
                    selectGroupFragment.selectedGroupId = position;
                } else if (selectGroupFragment.selectedGroup != null && selectGroupFragment.checkList[position] == 0) {
                    // Clear the check mark of the previous selection before marking the new one
                    if (selectGroupFragment.selectedGroup != null)
                        selectGroupFragment.selectedGroup.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    holder.groupName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.check, 0);
                    selectGroupFragment.showOk(true);
                    // Must run before selectedGroupId is overwritten, since it indexes by the
                    // previously selected row.
                    selectGroupFragment.checkList[selectGroupFragment.selectedGroupId] = 0;
                    selectGroupFragment.selectedGroup = holder.groupName;
                    selectGroupFragment.selectedGroupId = position;
                    selectGroupFragment.checkList[position] = 1;
                } else if (selectGroupFragment.checkList[position] == 1) {
                    holder.groupName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    selectGroupFragment.selectedGroup = null;
                    selectGroupFragment.checkList[position] = 0;
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        if (myDataset != null)
            return myDataset.size();
        else
            return 0;
    }

    /**
     * Holds the row's name TextView, which also carries the check drawable, and the frame that
     * receives the click listener.
     */
    public class GroupHolder extends RecyclerView.ViewHolder {
        TextView groupName;
        FrameLayout groupCellFrame;

        public GroupHolder(View itemView) {
            super(itemView);
            groupName = (TextView) itemView.findViewById(R.id.textCellFrame);
            groupCellFrame = (FrameLayout) itemView.findViewById(R.id.cellFrame);
        }

        /**
         * Reference group that setData uses when no selection is stored for the current screen.
         */
        private Group setDefaultGroup() {
            return Config.getFilterGroup();
        }

        /**
         * Prefixes the name with a tab. For the three named screens it then takes a reference
         * group: the stored selection, looked up again by its value through
         * Config.findGroupByName, or else the default filter group.
         */
        public void setData(Group data) {
            groupName.setText("\t" + data.getGroupValue());
            Group tempGroup = null;
            if (fragment.getTag().equals("Performance")) {
                if (Config.selectedGroupPerformance != null)
                    tempGroup = Config.findGroupByName(Config.selectedGroupPerformance.getGroupValue());
                else {
                    tempGroup = setDefaultGroup();
                }
                // When a reference group is found, only the row with its key gets the check and
                // every other row loses it; with none found the drawable is left as it is.
                if (tempGroup != null) {
                    if (data.getGroupKey().equals(tempGroup.getGroupKey())) {
                        groupName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.check, 0);
                        // Recording the checked TextView on the host lets a later tap on another
                        // row clear this mark.
                        performanceFragment.selectedGroup = groupName;
                    } else {
                        groupName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    }
                }

            } else if (fragment.getTag().equals("Trips")) {
                if (Config.selectedGroupTrip != null) {
                    tempGroup = Config.findGroupByName(Config.selectedGroupTrip.getGroupValue());
                } else {
                    tempGroup = setDefaultGroup();
                }

                if (tempGroup != null) {
                    if (data.getGroupKey().equals(tempGroup.getGroupKey())) {
                        groupName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.check, 0);
                        tripsFragment.selectedGroup = groupName;
                    } else {
                        groupName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    }
                }
            } else if (fragment.getTag().equals("SelectionReports")) {
                if (Config.selectedReportGroup != null) {
                    tempGroup = Config.findGroupByName(Config.selectedReportGroup.getGroupValue());
                } else {
                    tempGroup = setDefaultGroup();
                }

                if (tempGroup != null) {
                    if (data.getGroupKey().equals(tempGroup.getGroupKey())) {
                        groupName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.check, 0);
                        selectionReportsFragment.selectedGroup = groupName;
                    } else {
                        groupName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    }
                }
            } else
                groupName.setCompoundDrawablesWithIntrinsicBounds(0, 0, !data.isSelected() ? 0 : R.drawable.check, 0);
        }
    }
}
