/*
 * Binds a list of Mobile rows to a RecyclerView and picks each row's click behaviour from the host
 * fragment's tag. onBindViewHolder first attaches a listener for that tag ("Performance",
 * "Trips"/"TripsMobile", "SelectionReports", or otherwise a SelectMobileFragment host). It then
 * calls setData, which draws the check mark from selection state kept in Config statics or in
 * fields on the fragments. The adapter reads and writes the fragments' public selectedPlate,
 * selectedMobile, selectedMobileId and checkListMobile fields. copyList keeps the unfiltered
 * source and myDataset the visible rows; filter and UpdateData replace the visible rows and notify
 * the view.
 */
package com.sysabex.adapter;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.huawei.hms.locationSdk.x1;
import com.sysabex.R;
import com.sysabex.fragment.BaseFragment;
import com.sysabex.fragment.SelectMobileFragment;
import com.sysabex.fragment.menu.SelectionReportsFragment;
import com.sysabex.fragment.performance.PerformanceFragment;
import com.sysabex.fragment.trips.TripsFragment;
import com.sysabex.model.Group;
import com.sysabex.model.Mobile;
import com.sysabex.util.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

public class MobileAliasAdapter extends RecyclerView.Adapter<MobileAliasAdapter.MobileAliasHolder> {
    /**
     * Rows currently shown; the positions given to the bind and click methods index into this
     * list, and filter() replaces the reference with a new list rather than clearing it.
     */
    public List<Mobile> myDataset;
    /**
     * Each typed fragment field is cast from fragment only when its matching select method first
     * runs during binding, so it stays null until a row of that kind is bound; isEmpty() picks its
     * branch by which of them is non-null.
     */
    private PerformanceFragment performanceFragment;
    private TripsFragment tripsFragment;
    private SelectMobileFragment selectMobileFragment;
    private SelectionReportsFragment selectionReportsFragment;
    /**
     * Holds the full list from the constructor or from the latest UpdateData call. filter() always
     * rebuilds myDataset from this list.
     */
    private List<Mobile> copyList;
    /**
     * The host fragment from the constructor; its tag chooses both the click handler and the
     * check-mark logic in setData.
     */
    private Fragment fragment;


    /**
     * Keeps the row's alias text and clickable frame, so the bind and click code can change the
     * check drawable directly.
     */
    public class MobileAliasHolder extends RecyclerView.ViewHolder {

        public View view;
        public TextView alias;
        public FrameLayout aliasCellFrame;


        public MobileAliasHolder(View v) {
            super(v);
            view = v;
            alias = view.findViewById(R.id.textCellFrame);
            aliasCellFrame = view.findViewById(R.id.cellFrame);
        }

        /**
         * Sets the row text and the right-hand check drawable. For "Performance" the reference
         * mobile is Config.selectedMobilePerformance, looked up again by alias, or else the
         * SelectMobileFragment's choice; for "Trips" it is Config.selectedMobileTrip. If there is
         * no reference mobile, the drawable is left as it was. Any other tag, "TripsMobile"
         * included, shows the mobile's own isSelected flag.
         */
        public void setData(Mobile mobile) {

            alias.setText(mobile.getAliasAndDriverInfo());

            if (fragment.getTag().equals("Performance")) {
                Mobile selectedMobile = Config.selectedMobilePerformance != null ?
                        Config.findMobileByAlias(Config.selectedMobilePerformance.getAlias()) : selectMobileFragment != null ? selectMobileFragment.selectedMobile : null;
                if (selectedMobile != null) {
                    if (mobile.getAlias().equals(selectedMobile.getAlias())) {
                        alias.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.check, 0);
                        // Records this TextView so that a later click on another row can clear its
                        // check mark.
                        performanceFragment.selectedPlate = alias;
                    } else {
                        alias.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    }
                }
            } else if (fragment.getTag().equals("Trips")) {
                Mobile selectedMobile = Config.selectedMobileTrip != null ? Config.findMobileByAlias(Config.selectedMobileTrip.getAlias()) : null;
                if (selectedMobile != null) {
                    if (mobile.getAlias().equals(selectedMobile.getAlias())) {
                        alias.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.check, 0);
                        // Same bookkeeping as the performance branch, on the trips fragment.
                        tripsFragment.selectedPlate = alias;
                    } else {
                        alias.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    }
                }
            } else {
                alias.setCompoundDrawablesWithIntrinsicBounds(0, 0, !mobile.isSelected() ? 0 : R.drawable.check, 0);

            }


        }
    }

    /**
     * Copies the list into both myDataset and copyList, so filtering keeps an untouched source. A
     * null fragment returns early and leaves both lists empty even when a list is given; a null
     * list also leaves them empty.
     */
    public MobileAliasAdapter(BaseFragment bb, List<Mobile> list) {

        myDataset = new ArrayList<>();
        copyList = new ArrayList<>();
        myDataset.clear();
        copyList.clear();
        if (bb != null) fragment = bb;
        else
            return;

        if (list != null) {
            myDataset.addAll(list);
            copyList.addAll(list);

        }
    }

    // Maps a dataset position to the index of the same alias in the reports fragment's mobile list
    private int getPos(int index) {
        // Returns -1 when the reports fragment or its list is missing, or when no entry has the
        // alias. Both branches return the first match. Example: dataset row 0 has alias "B" and
        // mobileList aliases are ["A","B"], so the result is 1.
        int pos = -1;
        if (selectionReportsFragment != null && selectionReportsFragment.mobileList != null) {
            // Streams need API 24 (N), so older devices use the plain loop.
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.N) {
                for (int i = 0; i < selectionReportsFragment.mobileList.size(); i++) {
                    if (selectionReportsFragment.mobileList.get(i).getAlias().equals(myDataset.get(index).getAlias())) {
                        pos = i;
                        break;
                    }
                }
            } else {
                pos = java.util.stream.IntStream.range(0, selectionReportsFragment.mobileList.size())
                        .filter((i) -> isSameAliasAt(index, i)).findFirst().orElse(-1);
            }
        }

        return pos;
    }


    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(MobileAliasHolder viewHolder, final @SuppressLint("RecyclerView") int pos) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element
        setPlateCellFrameListener(viewHolder, pos);
        // The listener is attached before setData, so a recycled holder gets a listener that
        // captures this position.
        viewHolder.setData(myDataset.get(pos));
    }

    private void setPlateCellFrameListener(MobileAliasHolder viewHoulder, final @SuppressLint("RecyclerView") int pos) {
        // With no fragment or no tag, no listener is attached.
        if (fragment == null || fragment.getTag() == null)
            return;
        // "Trips" and "TripsMobile" share one handler. Any other tag goes to selectMobile, which
        // casts the host to SelectMobileFragment.
        switch (fragment.getTag()) {
            case "Performance":
                selectPerformanceMobile(viewHoulder, pos);
                break;
            case "Trips":
            case "TripsMobile":
                selectTripMobile(viewHoulder, pos);
                break;
            case "SelectionReports":
                selectReportsMobile(viewHoulder, pos);
                break;
            default:
                selectMobile(viewHoulder, pos);
                break;

        }

    }

    /**
     * A click toggles SelectMobileFragment.selectedMobile. Clicking the alias already selected
     * clears it, and any other row becomes the selection. On select, OK is shown, this row gets
     * the check and the previously checked TextView is cleared. On deselect, OK is hidden and the
     * recorded TextView is cleared.
     */
    private void selectMobile(MobileAliasHolder viewHoulder, final @SuppressLint("RecyclerView") int pos) {
        selectMobileFragment = ((SelectMobileFragment) fragment);
        viewHoulder.aliasCellFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Matching is by alias, so a different Mobile object with the same alias counts as
                // the current selection.
                if ((selectMobileFragment.selectedMobile != null) &&
                        (selectMobileFragment.selectedMobile.getAlias().equals(myDataset.get(pos).getAlias()))) {
                    selectMobileFragment.selectedMobile = null;
                } else {
                    selectMobileFragment.selectedMobile = myDataset.get(pos);
                }
                if (selectMobileFragment.selectedMobile != null) {
                    selectMobileFragment.showOk(true);
                    viewHoulder.alias.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.check, 0);
                    if (selectMobileFragment.selectedPlate != null) {
                        selectMobileFragment.selectedPlate.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    }
                    selectMobileFragment.selectedPlate = viewHoulder.alias;
                }
                if (selectMobileFragment.selectedMobile == null) {
                    selectMobileFragment.showOk(false);
                    selectMobileFragment.selectedPlate.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    selectMobileFragment.selectedPlate = null;
                }
            }
        });
    }

    /**
     * Click handler for the performance host. The first selection stores the row's mobile in
     * Config.selectedMobilePerformance. Later clicks on a row whose getMobile() differs move the
     * check mark and recompute selectedMobileId.
     */
    private void selectPerformanceMobile(MobileAliasHolder viewHoulder, final @SuppressLint("RecyclerView") int pos) {
        performanceFragment = (PerformanceFragment) fragment;
        viewHoulder.aliasCellFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (performanceFragment == null)
                    return;
                if (Config.selectedMobilePerformance == null) {
                    Config.selectedMobilePerformance = myDataset.get(pos);
                    viewHoulder.alias.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.check, 0);
                    performanceFragment.selectedPlate = viewHoulder.alias;
                    Group selectedGroup = Config.selectedGroupPerformance;
                    // The index lookup uses the row's displayed text, which setData filled from
                    // getAliasAndDriverInfo, within Config.selectedGroupPerformance.
                    performanceFragment.selectedMobileId = Config.findMobileIndexByAlias(String.valueOf(viewHoulder.alias.getText()), selectedGroup);
                } else if (Config.selectedMobilePerformance != null) {
                    if (Config.selectedMobilePerformance.getMobile() != myDataset.get(pos).getMobile()) {
                        viewHoulder.alias.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.check, 0);
                        if (performanceFragment.selectedPlate != null)
                            performanceFragment.selectedPlate.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        performanceFragment.selectedPlate = viewHoulder.alias;
                        Group selectedGroup = Config.selectedGroupPerformance;
                        performanceFragment.selectedMobileId = Config.findMobileIndexByAlias(String.valueOf(viewHoulder.alias.getText()), selectedGroup);
                    }
                }

                // Runs on every click, including a click on the mobile already chosen, so the
                // choice is applied at once.
                performanceFragment.bottomViewSelectMobile.okMobileButton.callOnClick();
            }
        });
    }

    /**
     * Same flow as the performance handler, but it uses Config.selectedMobileTrip and
     * Config.selectedGroupTrip. When a different mobile is picked, its position is also marked 1
     * in checkListMobile, which isEmpty() reads.
     */
    private void selectTripMobile(MobileAliasHolder viewHoulder, final @SuppressLint("RecyclerView") int pos) {
        tripsFragment = (TripsFragment) fragment;
        viewHoulder.aliasCellFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Config.selectedMobileTrip == null) {
                    viewHoulder.alias.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.check, 0);
                    tripsFragment.selectedPlate = viewHoulder.alias;
                    Group selectedGroup = Config.selectedGroupTrip;
                    tripsFragment.selectedMobileId = Config.findMobileIndexByAlias(String.valueOf(viewHoulder.alias.getText()), selectedGroup);
                } else if (Config.selectedMobileTrip != null && Config.selectedMobileTrip.getMobile() != myDataset.get(pos).getMobile()) {


                    viewHoulder.alias.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.check, 0);
                    // The previous check mark is cleared when a previous plate is recorded, and
                    // selectedPlate always moves to this row.
                    if (tripsFragment.selectedPlate != null) {
                        tripsFragment.selectedPlate.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    }
                    tripsFragment.selectedPlate = viewHoulder.alias;
                    Group selectedGroup = Config.selectedGroupTrip;
                    tripsFragment.selectedMobileId = Config.findMobileIndexByAlias(String.valueOf(viewHoulder.alias.getText()), selectedGroup);
                    // The mark is skipped for an empty array; the index written is the row's
                    // adapter position pos.
                    if (tripsFragment.checkListMobile.length > 0)
                        tripsFragment.checkListMobile[pos] = 1;

                }


                // Every click ends by pressing the trips OK button in code.
                tripsFragment.bottomViewSelectMobile.okMobileButton.callOnClick();
            }
        });
    }

    /**
     * Case-insensitive substring test on the displayed alias-and-driver text; for example, filter
     * "ab" matches "XAB-12". The stream branch of filter() uses it, and the loop branch repeats
     * the same test inline.
     */
    static boolean matchesFilter(String filter, Mobile mobile) {
        return mobile.getAliasAndDriverInfo().toLowerCase().contains(filter.toLowerCase());
    }


    /**
     * Replaces the displayed list and copyList, so a later filter() works on this update.
     */
    public void UpdateData(List<Mobile> list) {

        myDataset.clear();
        copyList.clear();
        if (list != null) {
            myDataset.addAll(list);
            copyList.addAll(list);
        }
        notifyDataSetChanged();
    }


    /**
     * Builds the visible rows from copyList. An empty string restores every row; otherwise only
     * rows containing the filter, ignoring case, are kept in copyList order. A caller holding the
     * old myDataset reference keeps the previous rows.
     */
    public void filter(String filter) {
        if (copyList == null)
            return;
        myDataset = new ArrayList<>();
        if (filter.isEmpty()) {
            myDataset.addAll(copyList);
        } else {

            // Streams need API 24 (N), so older devices take the loop.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                myDataset.addAll(copyList.stream().filter(obj -> matchesFilter(filter, obj)).collect(Collectors.toList()));

            } else {

                for (Mobile mobile : copyList) {
                    if (mobile.getAliasAndDriverInfo().toLowerCase().contains(filter.toLowerCase())) {
                        myDataset.add(mobile);
                    }
                }

            }


        }
        notifyDataSetChanged();
    }


    /**
     * Toggles selection on the matching entry of the reports fragment's mobileList, found by alias
     * through getPos, so the flag is set on that list's entry. Selecting shows OK and the
     * remove-selection control. Deselecting checks whether any entry is still selected and sets
     * isEmpty and the control to match.
     */
    private void selectReportsMobile(MobileAliasHolder viewHoulder, final @SuppressLint("RecyclerView") int pos) {
        selectionReportsFragment = ((SelectionReportsFragment) fragment);
        viewHoulder.aliasCellFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                int index = getPos(pos);
                // A row whose alias is not in mobileList ignores the click.
                if (index < 0)
                    return;
                if (!selectionReportsFragment.mobileList.get(index).isSelected()) {
                    viewHoulder.alias.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.check, 0);
                    selectionReportsFragment.mobileList.get(index).setSelected(true);
                    selectionReportsFragment.showOkMobile();
                    selectionReportsFragment.showRemoveSelection(true);
                    selectionReportsFragment.isEmpty = false;
                } else {
                    viewHoulder.alias.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    selectionReportsFragment.mobileList.get(index).setSelected(false);
                    if (isEmpty()) {
                        selectionReportsFragment.isEmpty = true;
                        selectionReportsFragment.showRemoveSelection(false);
                    } else {
                        selectionReportsFragment.isEmpty = false;
                        selectionReportsFragment.showRemoveSelection(true);

                    }
                }

            }
        });
    }

    /**
     * Returns true when nothing is selected on the first non-null host in this order: the reports
     * list's isSelected flags, then the trips checkListMobile, then the performance
     * checkListMobile entries equal to 1. If none of the three fragments is set, it returns false.
     */
    private boolean isEmpty() {
        if (selectionReportsFragment != null) {
            for (int i = 0; i < selectionReportsFragment.mobileList.size(); i++) {

                if (selectionReportsFragment.mobileList.get(i).isSelected()) {
                    return false;
                }

            }
            return true;
        } else if (tripsFragment != null) {

            for (int i = 0; i < tripsFragment.checkListMobile.length; i++) {

                if (tripsFragment.checkListMobile[i] == 1) {
                    return false;
                }

            }
            return true;
        } else if (performanceFragment != null) {
            for (int i = 0; i < performanceFragment.checkListMobile.length; i++) {

                if (performanceFragment.checkListMobile[i] == 1) {
                    return false;
                }

            }
            return true;
        }
        return false;
    }

    /**
     * Used by getPos's stream branch; compares mobileList entry i2 with dataset row i1 by alias,
     * and two null aliases count as equal.
     */
    boolean isSameAliasAt(int i1, int i2) {

        return Objects.equals(selectionReportsFragment.mobileList.get(i2).getAlias(), myDataset.get(i1).getAlias());
    }


    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return myDataset != null ? myDataset.size() : 0;
    }


    // Create new views (invoked by the layout manager)
    @Override
    public MobileAliasHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each holder is built from the alias_cell layout.
        View v = x1.b(parent, R.layout.alias_cell, parent, false);
        MobileAliasHolder viewHolder = new MobileAliasHolder(v);
        return viewHolder;
    }


}
