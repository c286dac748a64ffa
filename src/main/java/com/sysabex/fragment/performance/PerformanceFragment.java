/*
 * Lets the user pick a vehicle group, a mobile and a date range, then fetches performance scores
 * for that range and opens the result screen. Selections live in static Config fields, so they
 * survive across instances; handler restores them, falling back to a default group, and keeps
 * group and mobile consistent. The list button validates the choices, turns the spinner choice
 * into the static startDate/endDate strings via setDates, logs an analytics event and runs
 * FetchPerformanceScoresTask, whose result goes to PerformanceSelectedFragment. Static accessors
 * taking an instance give listeners and the selection dialogs access to private views. setViewRef
 * must bind views before handler uses them, and onDestroy clears every reference.
 */
package com.sysabex.fragment.performance;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.huawei.hms.locationSdk.x1;
import com.sysabex.R;
import com.sysabex.activity.MainActivity;
import com.sysabex.adapter.GroupAdapter;
import com.sysabex.adapter.MobileAliasAdapter;
import com.sysabex.anaytics.event.Analytics;
import com.sysabex.anaytics.event.Name;
import com.sysabex.anaytics.event.Parameter;
import com.sysabex.dialog.PerformanceBottomViewSelectGroup;
import com.sysabex.dialog.PerformanceBottomViewSelectMobile;
import com.sysabex.fragment.BaseFragment;
import com.sysabex.fragment.view.AlertView;
import com.sysabex.model.DrivePerformance;
import com.sysabex.model.Group;
import com.sysabex.model.Mobile;
import com.sysabex.task.AsyncResponse;
import com.sysabex.task.FetchPerformanceScoresTask;
import com.sysabex.util.Config;
import com.sysabex.util.FSLog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class PerformanceFragment extends BaseFragment {

    /**
     * Date spinner labels; their order is significant because positions 0 to 3 are matched by
     * number in the spinner listener, the list button check and setDates.
     */
    private String[] dateIntervals;
    /**
     * Static so that the static getDateSpinner and setDates callers can reach it; it points at the
     * spinner of the most recently bound view and is nulled in onDestroy.
     */
    private static Spinner dateSpinner;
    private Spinner mobileSpinner;
    private Button listButton;
    /**
     * Range sent to the fetch task, in yyyy-MM-dd form, written only by setDates; a failed parse
     * leaves the previous values in place.
     */
    public static String startDate, endDate;
    private static AppBarLayout mobileBottomSheetLayout;//mobilBottomView
    private BottomSheetBehavior mobileBottomSheetBehavior;//mobilBottomView
    private static AppBarLayout groupBottomSheetLayout;//grupBottomView
    private BottomSheetBehavior groupBottomSheetBehavior;//grupBottomView
    /**
     * Sized to groupList when the group adapter is built; stays null when Config has no group
     * list.
     */
    public int[] checkListGroup;
    /**
     * Reallocated whenever mobileList is replaced, so its length matches the list currently in the
     * mobile adapter.
     */
    public int[] checkListMobile;
    /**
     * List backing the mobile adapter: either the selected group's mobiles or Config.mobileList
     * when no group is chosen; selectedMobileId indexes into it.
     */
    public List<Mobile> mobileList;
    public GroupAdapter mAdapter;
    public MobileAliasAdapter mobileAdapter;
    public TextView selectedGroup;
    public TextView selectedPlate;
    public TextView okGroupButton;
    public TextView okMobileButton;
    private ImageButton backButtonGroupSelect;
    private ImageButton backButtonMobileSelect;
    private FrameLayout selectedGroupConstraint;
    private SearchView searchView;
    public PerformanceBottomViewSelectGroup bottomViewSelectGroup;
    public PerformanceBottomViewSelectMobile bottomViewSelectMobile;
    public TextView selectedGroupTextView;
    public TextView selectedMobilesTextView;
    /**
     * Index into mobileList of the picked mobile, or -1 for none; the OK mobile listener turns it
     * into Config.selectedMobilePerformance, so it must be reset whenever mobileList changes.
     */
    public int selectedMobileId = -1;
    /**
     * Index into groupList of the picked group, or -1 for none; -1 makes the OK group listener
     * fall back to all mobiles.
     */
    public int selectedGroupId = -1;
    public RecyclerView recyclerViewGroups;
    public RecyclerView recyclerViewMobiles;
    /**
     * Captured from Config when the fragment is constructed, so it is null if Config had no groups
     * at that moment.
     */
    public List<Group> groupList = Config.groupList;
    /**
     * Pending search-analytics timer; each new query text cancels and replaces it.
     */
    private CountDownTimer cntr;
    private LinearLayout selectDateLayout;
    private TextView startDateTextView;
    private TextView endDateTextView;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Milliseconds of typing pause before a search term is logged.
     */
    private int waitingTime = 200;
    /**
     * Set while the view exists and cleared in onDestroy, so holders of this static reference see
     * null after destruction.
     */
    public static PerformanceFragment instance;

    public PerformanceFragment() {
        // Tells the base class which layout to inflate for this screen.
        layoutId = R.layout.fragment_performance;
    }

    @Override
    public void setViewRef(View view) {
        // Published first, before any view lookup, so the static instance is available as soon as
        // binding begins.
        instance = this;
        selectDateLayout = view.findViewById(R.id.selectDateLayout);
        startDateTextView = view.findViewById(R.id.startDateP);
        endDateTextView = view.findViewById(R.id.endDateP);
        listButton = view.findViewById(R.id.listButtonPerformance);
        mobileSpinner = view.findViewById(R.id.spinner_mobiles);
        dateSpinner = view.findViewById(R.id.spinner2);

        // Must stay in this order: position 3 is the custom range that shows the two date fields.
        dateIntervals = new String[]{getString(R.string.yesterday), getString(R.string.this_week),
                getString(R.string.last_week), getString(R.string.date_interval)};

        recyclerViewGroups = view.findViewById(R.id.recyclerGroups);
        recyclerViewGroups.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        recyclerViewGroups.setLayoutManager(layoutManager);
        // Without a group list no group adapter is attached and checkListGroup stays null.
        if (groupList != null) {
            mAdapter = new GroupAdapter(this, groupList);
            recyclerViewGroups.setAdapter(mAdapter);
            checkListGroup = new int[groupList.size()];
        }

        backButtonGroupSelect = view.findViewById(R.id.backButtonGroupSelect);
        backButtonMobileSelect = view.findViewById(R.id.backButtonMobileSelect);
        selectedMobilesTextView = view.findViewById(R.id.selected_mobile);

        okGroupButton = view.findViewById(R.id.okGroup);

        okMobileButton = view.findViewById(R.id.okButton);
        searchView = view.findViewById(R.id.selectMobileSearch);

        mobileBottomSheetLayout = view.findViewById(R.id.bottom_sheet_select_mobile);//mobilBottomView
        groupBottomSheetLayout = view.findViewById(R.id.bottom_sheet_select_group);//grupBottomView

        selectedGroupTextView = view.findViewById(R.id.selected_group);

        recyclerViewMobiles = view.findViewById(R.id.recyclerCars);
        // Only fixed size is set here; the layout manager and adapter are attached in handler once
        // the mobile list is known.
        recyclerViewMobiles.setHasFixedSize(true);

        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshPerformance);
        swipeRefreshLayout.setColorSchemeResources(R.color.blue);
        // Disabled so the pull gesture does nothing; the list button enables it only to show the
        // progress spinner while a fetch runs.
        swipeRefreshLayout.setEnabled(false);
    }

    @Override
    public void handler() {

        // Relies on recyclerViewMobiles having been bound in setViewRef.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        recyclerViewMobiles.setLayoutManager(layoutManager);

        if (Config.selectedGroupPerformance != null) {
            // The selected group has no mobile list or does not contain the selected mobile. In
            // that case the mobile's own group becomes the selection, so the two stay consistent.
            if (Config.selectedMobilePerformance != null && (Config.selectedGroupPerformance.getMobiles() == null || !Config.selectedGroupPerformance.contains(Config.selectedMobilePerformance))) {
                // The mobile's own group may itself be null, which is why the group is checked
                // again before reading its mobiles.
                Config.selectedGroupPerformance = Config.selectedMobilePerformance.getMobileGroup();
                // indexOf returns -1 if that group is not in Config.groupList, which the OK group
                // listener treats as no group.
                selectedGroupId = Config.groupList.indexOf(Config.selectedGroupPerformance);
            }
            if (Config.selectedGroupPerformance != null) {
                // When the group is null after the swap, mobileList keeps whatever it held, which
                // may be null.
                this.mobileList = Config.selectedGroupPerformance.getMobiles();
            }
        } else
            setDefaultGroup();

        if (Config.selectedMobilePerformance != null) {
            // Resolves the remembered mobile to a position within the selected group's list so
            // that OK mobile can map it back; the lookup is by alias, not by identity.
            this.selectedMobileId = Config.findMobileIndexByAlias(Config.selectedMobilePerformance.getAlias(), Config.selectedGroupPerformance);
        }
        // The adapter may receive a null list when neither a group nor the full mobile list is
        // available.
        mobileAdapter = new MobileAliasAdapter(this, this.mobileList);
        recyclerViewMobiles.setAdapter(mobileAdapter);
        // A null list yields a zero-length check array rather than failing.
        checkListMobile = new int[mobileList != null ? mobileList.size() : 0];

        selectedGroupConstraint = view.findViewById(R.id.selectGroupConstraint);
        setSearchView();
        // Clears the selected flags left by an earlier visit so both lists open with nothing
        // ticked; groupList is refreshed from Config first.
        if (groupList != null) {
            groupList = Config.groupList;
            for (int i = 0; i < groupList.size(); i++)
                groupList.get(i).setSelected(false);
        }
        if (mobileList != null) {
            for (int i = 0; i < mobileList.size(); i++)
                mobileList.get(i).setSelected(false);
        }

        // Order matters below: the bottom-sheet behaviors are created at 188 and 189 before their
        // state is set to hidden, otherwise those fields would still be null.
        setListButtonListener();
        showOkMobile(true);
        showOkGroup(true);
        setDateSpinner(dateSpinner, dateIntervals);
        showTextViews();
        setTextViewGroup();
        setTextViewMobile();
        setOkGroupListener();
        setOkMobileListener();
        setMobileBottomSheetLayout();
        setGroupBottomSheetLayout();
        groupBottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        mobileBottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        setSpinnerClickListeners();
        hideBackButtons();
        hideSelectGroupLayout();

    }

    /**
     * Shows the remembered mobile's alias or the placeholder; only the alias branch checks for a
     * missing text view.
     */
    private void setTextViewMobile() {
        if (Config.selectedMobilePerformance != null) {
            if (selectedMobilesTextView == null)
                return;
            selectedMobilesTextView.setText(Config.selectedMobilePerformance.getAlias());
        } else {
            selectedMobilesTextView.setText(getString(R.string.selectMobile));
        }
    }

    /**
     * Shows the remembered group's label or the placeholder prompting a choice.
     */
    private void setTextViewGroup() {
        if (Config.selectedGroupPerformance != null) {
            selectedGroupTextView.setText(Config.selectedGroupPerformance.getGroupValue());
        } else {
            selectedGroupTextView.setText(getString(R.string.selectGroup));
        }
    }

    /**
     * Builds both selection dialogs once per handler call, passing this fragment so they can read
     * and update its public selection fields; tapping a label opens its dialog.
     */
    private void setSpinnerClickListeners() {

        bottomViewSelectGroup = new PerformanceBottomViewSelectGroup(getContext(), R.style.CustomBottomSheetDialogTheme, this);
        bottomViewSelectGroup.init();

        bottomViewSelectMobile = new PerformanceBottomViewSelectMobile(getContext(), R.style.CustomBottomSheetDialogTheme, this);
        bottomViewSelectMobile.init();

        selectedGroupTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Click callbacks already run on the UI thread, where runOnUiThread executes the
                // runnable immediately.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        bottomViewSelectGroup.show();
                    }
                });
            }
        });

        selectedMobilesTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        bottomViewSelectMobile.show();
                    }
                });
            }
        });
    }

    /**
     * The group-selection container is hidden at start.
     */
    private void hideSelectGroupLayout() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                selectedGroupConstraint.setVisibility(View.GONE);
            }
        });

    }

    /**
     * Both back buttons start hidden.
     */
    private void hideBackButtons() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                backButtonGroupSelect.setVisibility(View.GONE);
                backButtonMobileSelect.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Obtains the behavior so its state can be set; the registered callbacks do nothing.
     */
    private void setGroupBottomSheetLayout() {
        groupBottomSheetBehavior = BottomSheetBehavior.from(groupBottomSheetLayout);
        groupBottomSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View bottomSheet, int newState) {

            }

            @Override
            public void onSlide(View bottomSheet, float slideOffset) {

            }
        });
    }

    /**
     * Same as the group sheet: the behavior is needed for setState and the callbacks are empty.
     */
    private void setMobileBottomSheetLayout() {
        mobileBottomSheetBehavior = BottomSheetBehavior.from(mobileBottomSheetLayout);

        mobileBottomSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View bottomSheet, int newState) {

            }

            @Override
            public void onSlide(View bottomSheet, float slideOffset) {

            }
        });
    }

    /**
     * Applies the group chosen in the dialog: hides the sheet, dismisses the dialog, then rebuilds
     * the mobile list. Both branches clear the mobile choice because the old index refers to the
     * previous list; for example index 3 in a group of five mobiles would point past the end of a
     * new group holding two.
     */
    private void setOkGroupListener() {
        okGroupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                groupBottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        bottomViewSelectGroup.dismiss();
                    }
                });

                // No group picked, so the selection is cleared and every mobile from
                // Config.mobileList is offered.
                if (selectedGroupId == -1) {
                    Config.selectedGroupPerformance = null;
                    selectedGroupTextView.setText(getString(R.string.selectGroup));

                    mobileList = Config.mobileList;
                    mobileAdapter = new MobileAliasAdapter(PerformanceFragment.this, mobileList);
                    recyclerViewMobiles.setAdapter(mobileAdapter);
                    selectedPlate = null;
                    selectedMobileId = -1;
                    selectedMobilesTextView.setText(getString(R.string.selectMobile));
                    checkListMobile = new int[mobileList.size()];
                    // Re-registers the search listeners after the adapter is replaced.
                    setSearchView();
                } else {
                    // selectedGroupId must be a valid index into groupList here.
                    Config.selectedGroupPerformance = groupList.get(selectedGroupId);
                    selectedGroupTextView.setText(Config.selectedGroupPerformance.getGroupValue());

                    mobileList = Config.selectedGroupPerformance.getMobiles();
                    mobileAdapter = new MobileAliasAdapter(PerformanceFragment.this, mobileList);
                    recyclerViewMobiles.setAdapter(mobileAdapter);
                    selectedPlate = null;
                    selectedMobileId = -1;
                    selectedMobilesTextView.setText(getString(R.string.selectMobile));
                    // A group with no mobile list gets a zero-length check array.
                    checkListMobile = new int[mobileList != null ? mobileList.size() : 0];
                    setSearchView();
                }
            }
        });
    }

    /**
     * Applies the mobile chosen in the dialog, mapping selectedMobileId back through the current
     * mobileList; -1 clears the remembered mobile and restores the placeholder.
     */
    private void setOkMobileListener() {
        okMobileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mobileBottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        bottomViewSelectMobile.dismiss();
                    }
                });

                if (selectedMobileId == -1) {
                    Config.selectedMobilePerformance = null;
                    selectedMobilesTextView.setText(getString(R.string.selectMobile));
                } else {
                    Config.selectedMobilePerformance = mobileList.get(selectedMobileId);
                    selectedMobilesTextView.setText(Config.selectedMobilePerformance.getAlias());
                }
            }
        });
    }

    /**
     * Both selection labels are made visible at start.
     */
    private void showTextViews() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                selectedGroupTextView.setVisibility(View.VISIBLE);

                selectedMobilesTextView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Builds spinner items with a prompt at position 0, shifting each alias up by one; with two
     * mobiles the items are prompt, alias0, alias1, and picking position 2 selects
     * mobileList.get(1).
     */
    private void setMobileSpinner(List<Mobile> mobileList) {

        String[] SpinnerMobileItems = new String[mobileList.size() + 1];

        SpinnerMobileItems[0] = getString(R.string.choose_mobile);

        for (int i = 1; i < mobileList.size() + 1; i++)
            SpinnerMobileItems[i] = mobileList.get(i - 1).getAlias();

        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, SpinnerMobileItems);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mobileSpinner.setAdapter(adapter);

        if (Config.performanceMobileSelected) {
            // indexOf gives -1 when the remembered mobile is not in this list, so adding one lands
            // on the prompt at position 0.
            mobileSpinner.setSelection(mobileList.indexOf(Config.selectedMobilePerformance) + 1);
        } else
            mobileSpinner.setSelection(0);

        mobileSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View selectedItemView, int pos, long id) {
                // Position 0 is the prompt, so it only clears the selected flag and keeps the
                // previous mobile object.
                if (pos != 0) {
                    Config.selectedMobilePerformance = mobileList.get(pos - 1);
                    Config.performanceMobileSelected = true;
                } else if (pos == 0)
                    Config.performanceMobileSelected = false;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Fills the date spinner, shares its labels through Config and starts on position 0. Choosing
     * position 3 shows the date fields and opens one date picker for the start field and one for
     * the end field; any other position hides them.
     */
    public void setDateSpinner(Spinner dateSpinner, String[] dateIntervals) {

        Config.dateIntervalSelectionPerformance = Arrays.asList(dateIntervals);

        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_dropdown_item, dateIntervals);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        dateSpinner.setAdapter(adapter);
        dateSpinner.setSelection(0);

        dateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View selectedItemView, int pos, long id) {
                if (pos == 3) {//Date Interval
                    setDateIntervalVisible(PerformanceFragment.this, true);
                    Config.showDatePickerDialog(getContext(), false, false, getStartDateTextView(PerformanceFragment.this));
                    Config.showDatePickerDialog(getContext(), false, false, getEndDateTextView(PerformanceFragment.this));
                    Config.performanceDateSelected = true;
                } else {
                    setDateIntervalVisible(PerformanceFragment.this, false);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Shows or removes the custom start and end date row.
     */
    private void showDateInterval(boolean isVisible) {
        selectDateLayout.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * Static entry point so the spinner listener and outside callers can toggle the date row of a
     * given instance.
     */
    public static void setDateIntervalVisible(PerformanceFragment instance, boolean isVisible) {
        instance.showDateInterval(isVisible);
    }

    /**
     * Validates before fetching: a mobile is required, and for a custom range both fields must be
     * filled and Config.countDays must report between 0 and 30 days. It then computes the dates,
     * logs the analytics event, shows progress and starts the fetch.
     */
    public void setListButtonListener() {
        listButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Config.selectedMobilePerformance == null) {
                    Toast.makeText(getContext(), getContext().getResources().getString(R.string.select_mobile), Toast.LENGTH_SHORT).show();
                } else {

                    if (PerformanceFragment.getDateSpinner().getSelectedItemPosition() == 3) {//Date Interval
                        // An unfilled date field has empty text, which stops the request with a
                        // prompt to pick dates.
                        if (PerformanceFragment.getStartDateTextView(PerformanceFragment.this).getText().equals("") || PerformanceFragment.getEndDateTextView(PerformanceFragment.this).getText().equals("")) {
                            Toast.makeText(getContext(), getContext().getResources().getString(R.string.select_date), Toast.LENGTH_SHORT).show();
                            return;
                        } else {
                            int numberOfDays = Config.countDays(String.valueOf(PerformanceFragment.getStartDateTextView(PerformanceFragment.this).getText()), String.valueOf(PerformanceFragment.getEndDateTextView(PerformanceFragment.this).getText()), new SimpleDateFormat("dd.MM.yyyy"));

                            // More than 30 days is rejected; a negative count means the end date
                            // is before the start date.
                            if (numberOfDays > 30) {
                                Toast.makeText(getContext(), getContext().getResources().getString(R.string.maxDaysTrip), Toast.LENGTH_LONG).show();
                                return;
                            } else if (numberOfDays < 0) {
                                Toast.makeText(getContext(), getContext().getResources().getString(R.string.startDaysError), Toast.LENGTH_LONG).show();
                                return;
                            }

                        }
                    }

                    // Recomputes the static dates before the analytics event and the fetch, so both
                    // read values that match the current spinner state.
                    setDates(PerformanceFragment.getDateSpinner(), PerformanceFragment.getStartDateTextView(PerformanceFragment.this), PerformanceFragment.getEndDateTextView(PerformanceFragment.this));
                    // Event parameters for the list action; the first group are shared screen
                    // defaults.
                    HashMap<String, Object> evntParameters = new HashMap<>();

                    //region add default parameters
                    x1.q(Parameter.user_id, evntParameters);
                    x1.x(Parameter.user_type, evntParameters);
                    evntParameters.put(Parameter.screen_id, PerformanceFragment.this.getClass().getName());
                    // Strips the substrings Activity and Fragment from the full class name; the
                    // match is case-sensitive, so
                    // com.sysabex.fragment.performance.PerformanceFragment becomes
                    // com.sysabex.fragment.performance.Performance.
                    evntParameters.put(Parameter.screen_name, PerformanceFragment.this.getClass().getName().replace("Activity", "").replace("Fragment", ""));
                    evntParameters.put(Parameter.screen_class, PerformanceFragment.this.getClass().getName());
                    //endregion

                    evntParameters.put(Parameter.list_name, "performance");
                    // Empty strings stand in when no group or mobile is selected so the map never
                    // holds null for these keys.
                    evntParameters.put(Parameter.selected_group, Config.selectedGroupPerformance != null ? Config.selectedGroupPerformance.getGroup_Name() : "");
                    // Records the range as startDate - endDate using the yyyy-MM-dd values just
                    // computed.
                    evntParameters.put(Parameter.selected_date, startDate + " - " + endDate);
                    evntParameters.put(Parameter.selected_mobile, Config.selectedMobilePerformance != null ? Config.selectedMobilePerformance.getAlias() : "");

                    Analytics analytics = new Analytics(getContext());

                    analytics.setEvent(Name.list_mobile);
                    analytics.setParameter(evntParameters);
                    analytics.logEvent();

                    // Enables the layout only to show its spinner; the very large trigger distance
                    // keeps a pull gesture from starting a refresh.
                    getSwipeRefreshLayout(PerformanceFragment.this).setEnabled(true);
                    getSwipeRefreshLayout(PerformanceFragment.this).setDistanceToTriggerSync(999999);
                    getSwipeRefreshLayout(PerformanceFragment.this).setRefreshing(true);
                    // Clears the previous result so a stale score cannot be shown if this fetch
                    // fails.
                    PerformanceSelectedFragment.drivePerformance = null;
                    getRunner().executeAsync(new FetchPerformanceScoresTask(getContext(), startDate, endDate, new AsyncResponse() {
                        @Override
                        public void processFinish(Object output) {

                            // The response can arrive after onDestroy nulled the layout; returning
                            // here avoids touching a destroyed view.
                            if (getSwipeRefreshLayout(PerformanceFragment.this) == null) {
                                return;
                            }

                            getSwipeRefreshLayout(PerformanceFragment.this).setRefreshing(false);
                            getSwipeRefreshLayout(PerformanceFragment.this).setEnabled(false);

                            // A null output means no data for the range and shows the no-trips
                            // alert; otherwise the result is stored statically for the next screen
                            // before switching to it.
                            if (output == null) {
                                triggerAlert(PerformanceFragment.this);
                            } else {
                                PerformanceSelectedFragment.drivePerformance = (DrivePerformance) output;
                                MainActivity.Current.changeFragment(PerformanceSelectedFragment.newInstance(), "PerformanceSelected", "PerformanceSelectedFragment", null);
                            }
                        }
                    }));
                }
            }
        });
    }

    /**
     * Turns the spinner choice into two dd.MM.yyyy strings, then reparses and reformats them into
     * the static yyyy-MM-dd fields. Yesterday uses the same day for both; this week runs from the
     * locale's first weekday to today; position 2 runs from six days ago to today, seven days
     * inclusive; the custom range takes the typed text. Any other position leaves both strings
     * null and changes nothing.
     */
    public static void setDates(Spinner dateSpinner, TextView startDate, TextView endDate) {
        // Returns before computing anything if either field yields null text.
        if (startDate.getText() == null || endDate.getText() == null) {
            return;
        }
        String startDateStr = null;
        String endDateStr = null;
        if (dateSpinner.getSelectedItemPosition() == 0) {//Yesterday
            startDateStr = dayStr(dayBefore(new java.util.Date(), 1));
            endDateStr = dayStr(dayBefore(new java.util.Date(), 1));
        } else if (dateSpinner.getSelectedItemPosition() == 1) {//This week
            Calendar now = Calendar.getInstance();
            // Moves the calendar within the current week to its first day, which depends on the
            // locale, so the start is that Monday or Sunday.
            now.set(Calendar.DAY_OF_WEEK, now.getFirstDayOfWeek());
            startDateStr = dayStr(now.getTime());
            endDateStr = dayStr(new java.util.Date());
        } else if (dateSpinner.getSelectedItemPosition() == 2) {//Last week
            startDateStr = dayStr(dayBefore(new java.util.Date(), 6));
            endDateStr = dayStr(new java.util.Date());
        } else if (dateSpinner.getSelectedItemPosition() == 3) {//Date Interval
            startDateStr = String.valueOf(startDate.getText());
            endDateStr = String.valueOf(endDate.getText());
        }

        if (startDateStr != null && endDateStr != null) {
            SimpleDateFormat formatterP = new SimpleDateFormat("dd.MM.yyyy");
            SimpleDateFormat formatterQ = new SimpleDateFormat("yyyy-MM-dd");

            try {
                java.util.Date startDateP = formatterP.parse(startDateStr);
                java.util.Date endDateP = formatterP.parse(endDateStr);

                PerformanceFragment.startDate = formatterQ.format(startDateP);
                PerformanceFragment.endDate = formatterQ.format(endDateP);

            } catch (ParseException e) {
                FSLog.setLog(e.getMessage());
            }
        }
    }

    /**
     * Formats a date as two-digit day, two-digit month and four-digit year separated by dots,
     * matching the form setDates parses.
     */
    private static String dayStr(java.util.Date day) {
        SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy");
        return formatter.format(day);
    }

    /**
     * Calendar.add carries across month and year boundaries, so one day before the first of a
     * month gives the last day of the previous month.
     */
    private static java.util.Date dayBefore(java.util.Date day, int daysBefore) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(day);
        cal.add(Calendar.DAY_OF_MONTH, -daysBefore);

        return cal.getTime();
    }

    /**
     * Static accessors like this one let anonymous listeners and the selection dialogs reach
     * private fields of a given instance; they fail if passed a null instance.
     */
    public static ImageButton getBackButtonGroupSelect(PerformanceFragment instance) {
        return instance.backButtonGroupSelect;
    }

    public static ImageButton getBackButtonMobileSelect(PerformanceFragment instance) {
        return instance.backButtonMobileSelect;
    }

    /**
     * Tapping the search box expands it; every text change filters the mobile adapter at once and
     * restarts a debounce timer whose finish logs the term.
     */
    public void setSearchView() {
        searchView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                getSearchView(PerformanceFragment.this).setIconified(false);
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String newText) {
                // A submit filters but does not log a search event.
                mobileAdapter.filter(newText);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                mobileAdapter.filter(newText);

                // Cancelling the pending timer means only the last change in a burst is logged;
                // typing three letters with gaps under 200 ms logs one event with all three.
                if (getCntr(PerformanceFragment.this) != null) {
                    getCntr(PerformanceFragment.this).cancel();
                }

                // The 2000 ms tick interval exceeds the 200 ms total, and onTick is empty, so only
                // onFinish matters.
                setCntr(PerformanceFragment.this, new CountDownTimer(getWaitingTime(PerformanceFragment.this), 2000L) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                    }

                    @Override
                    public void onFinish() {
                        HashMap<String, Object> evntParameters = new HashMap<>();

                        //region add default parameters
                        x1.q(Parameter.user_id, evntParameters);
                        x1.x(Parameter.user_type, evntParameters);
                        evntParameters.put(Parameter.screen_id, PerformanceFragment.this.getClass().getName());
                        evntParameters.put(Parameter.screen_name, PerformanceFragment.this.getClass().getName().replace("Activity", "").replace("Fragment", ""));
                        evntParameters.put(Parameter.screen_class, PerformanceFragment.this.getClass().getName());
                        //endregion

                        evntParameters.put(Parameter.search_term, newText);
                        x1.p(new Analytics(getContext()), Name.search, evntParameters);
                    }
                });

                getCntr(PerformanceFragment.this).start();

                return true;
            }

        });
    }

    /**
     * Creates the fragment with an empty argument bundle; no arguments are read back.
     */
    public static BaseFragment newInstance() {
        Bundle args = new Bundle();

        PerformanceFragment fragment = new PerformanceFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onDestroy() {
        // Nulls views, adapters, lists and the static fields so nothing outlives the screen; the
        // fetch callback relies on the layout becoming null to skip its UI work.
        super.onDestroy();

        dateIntervals = null;
        mobileSpinner = null;
        dateSpinner = null;
        listButton = null;
        startDate = null;
        endDate = null;
        mobileBottomSheetLayout = null;
        mobileBottomSheetBehavior = null;
        groupBottomSheetLayout = null;
        groupBottomSheetBehavior = null;
        groupList = null;
        checkListGroup = null;
        selectedGroup = null;
        selectedPlate = null;
        okGroupButton = null;
        selectedGroupTextView = null;
        mobileList = null;
        mobileAdapter = null;
        okMobileButton = null;
        backButtonGroupSelect = null;
        backButtonMobileSelect = null;
        selectedGroupConstraint = null;
        searchView = null;
        selectedMobilesTextView = null;
        recyclerViewGroups = null;
        recyclerViewMobiles = null;
        selectDateLayout = null;
        startDateTextView = null;
        endDateTextView = null;
        swipeRefreshLayout = null;
        mAdapter = null;
        bottomViewSelectGroup = null;
        bottomViewSelectMobile = null;
        instance = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Passes the performance key to the current host activity when the screen becomes visible
        // again.
        MainActivity.Current.checkedItem("performance");
    }

    public static TextView getStartDateTextView(PerformanceFragment instance) {
        return instance.startDateTextView;
    }

    public static TextView getEndDateTextView(PerformanceFragment instance) {
        return instance.endDateTextView;
    }

    /**
     * Static route to the instance's private alert, used from the fetch callback.
     */
    public static void triggerAlert(PerformanceFragment instance) {
        instance.alert();
    }

    /**
     * Bottom-sheet alert with no title and the no-trips message, shown when the fetch returns
     * nothing.
     */
    private void alert() {

        AlertView alertView = new AlertView(getContext(), R.style.AlertOnBaseBottomSheetDialog);
        alertView.initView(null, getContext().getResources().getString(R.string.no_trips_message));

        alertView.show();
    }

    public static SwipeRefreshLayout getSwipeRefreshLayout(PerformanceFragment instance) {
        return instance.swipeRefreshLayout;
    }

    public static CountDownTimer getCntr(PerformanceFragment instance) {
        return instance.cntr;
    }

    public static void setCntr(PerformanceFragment instance, CountDownTimer cntr) {
        instance.cntr = cntr;
    }

    public static SearchView getSearchView(PerformanceFragment instance) {
        return instance.searchView;
    }

    public static int getWaitingTime(PerformanceFragment instance) {
        return instance.waitingTime;
    }

    public static BottomSheetBehavior getMobileBottomSheetBehavior(PerformanceFragment instance) {//mobilBottomView
        return instance.mobileBottomSheetBehavior;
    }

    public static BottomSheetBehavior getGroupBottomSheetBehavior(PerformanceFragment instance) {//grupBottomView
        return instance.groupBottomSheetBehavior;
    }

    public static FrameLayout getSelectedGroupConstraint(PerformanceFragment instance) {
        return instance.selectedGroupConstraint;
    }

    /**
     * Picks the group named by Config.getGroupName as the default. If no such group exists, the
     * full Config mobile list is offered and no group is selected; otherwise the group's index,
     * its mobiles and the Config selection and flag are set together.
     */
    private void setDefaultGroup() {

        String group_name = Config.getGroupName();

        if (Config.findGroupByName(group_name) == null) {
            this.mobileList = Config.mobileList;
            return;
        }

        this.selectedGroupId = Config.groupList.indexOf(Config.findGroupByName(group_name));
        Config.selectedGroupPerformance = Config.findGroupByName(group_name);

        this.mobileList = Config.selectedGroupPerformance.getMobiles();
        this.mobileAdapter = new MobileAliasAdapter(PerformanceFragment.this, this.mobileList);
        this.selectedGroupConstraint = view.findViewById(R.id.selectGroupConstraint);
        Config.performanceGroupSelected=true;
    }

    /**
     * Shows the OK group button for true and removes it from layout for false; posting through
     * runOnUiThread lets callers use it from any thread.
     */
    public void showOkGroup(final boolean state) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (state)
                    okGroupButton.setVisibility(View.VISIBLE);
                else
                    okGroupButton.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Same as showOkGroup but for the OK mobile button.
     */
    public void showOkMobile(final boolean state) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (state)
                    okMobileButton.setVisibility(View.VISIBLE);
                else
                    okMobileButton.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Returns the static spinner, which is null once onDestroy has run.
     */
    public static Spinner getDateSpinner() {
        return dateSpinner;
    }

}
