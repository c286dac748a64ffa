/*
 * Runs the trip search screen, where the user picks a group, a mobile from that group and a date
 * range, then opens TripSelectedFragment for that mobile and period. The selection lives in static
 * Config fields (selectedGroupTrip, selectedMobileTrip, mobileS), so it outlives this fragment and
 * is shared with other screens. The public index, check-list and adapter fields are shared with
 * the group and mobile adapters and the two bottom-sheet dialogs, which receive this fragment in
 * their constructors. setViewRef must bind the views before handler runs, because handler derives
 * the mobile list, resets selection flags and wires every listener. The OK buttons turn the
 * pending index into the Config selection.
 */
package com.sysabex.fragment.trips;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import com.sysabex.dialog.TripBottomViewSelectGroup;
import com.sysabex.dialog.TripBottomViewSelectMobile;
import com.sysabex.fragment.BaseFragment;
import com.sysabex.model.Group;
import com.sysabex.model.Mobile;
import com.sysabex.task.AsyncResponse;
import com.sysabex.task.MapIconsTask;
import com.sysabex.util.Config;
import com.sysabex.util.FSLog;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class TripsFragment extends BaseFragment {

    //Hiçbir şey seçilmediğinde default grup bilgisi için
    public int selectedMobileId = -1;
    /**
     * -1 means no group is picked; any other value is a position in groupList. The group OK button
     * reads it with groupList.get, and setDefaultGroup and handler fill it from
     * Config.groupList.indexOf.
     */
    public int selectedGroupId = -1;
    public SearchView searchView;
    public TextView okGroupButton, okMobileButton, selectedGroupTextView, selectedMobilesTextView;


    /**
     * Read from Config.groupList when the instance is created. handler copies Config.groupList in
     * again only while this field is non-null, and onDestroy sets it to null.
     */
    public List<Group> groupList = Config.groupList;
    public List<Mobile> mobileList;
    public GroupAdapter mAdapter;
    public MobileAliasAdapter mobileAdapter;
    /**
     * Per-item arrays for the group and mobile lists. checkListGroup is sized in setViewRef.
     * checkListMobile is created again, all zeros, each time mobileList changes.
     */
    public int[] checkListGroup, checkListMobile;
    public FrameLayout spinnerGroupFrame;

    /**
     * Static, so it is shared by every instance of this fragment. onDestroy sets both static sheet
     * layouts back to null.
     */
    public static AppBarLayout mobileBottomSheetLayout;
    private static AppBarLayout groupBottomSheetLayout;
    private BottomSheetBehavior mobileBottomSheetBehavior, groupBottomSheetBehavior;
    private FrameLayout selectedGroupConstraint, spinnerMobilesFrame;
    /**
     * Holds five spinner labels. Position 0 to 4 means today, yesterday, this week, last week and
     * a custom interval. The number 4 is checked directly in setDates, the spinner listener and
     * the list button.
     */
    private String[] dateIntervals;
    public Spinner dateSpinner;
    private Button listButton;

    private LinearLayout selectDateLayout;
    private TextView startDate, endDate, groupT, exp;
    private ImageView arrow;
    private ImageButton backButtonGroupSelect, backButtonMobileSelect;
    /**
     * The spinner position as copied by setDates. It is sent to TripSelectedFragment under the
     * "choice" key.
     */
    private int selectedChoice;
    private String selectedStartDate, selectedEndDate;
    /**
     * Milliseconds of typing pause before a search analytics event is sent. Because it is shorter
     * than the 2000 ms tick interval, the timer finishes without doing any tick work.
     */
    private int waitingTime = 200;
    /**
     * The pending search timer. Each query change cancels it and replaces it, so at most one is
     * running.
     */
    private CountDownTimer cntr;
    public RecyclerView recyclerViewMobiles, recyclerViewGroups;
    public TextView selectedGroup;
    public TextView selectedPlate;
    public TripBottomViewSelectGroup bottomViewSelectGroup;
    public TripBottomViewSelectMobile bottomViewSelectMobile;

    /**
     * Static accessors that take the instance explicitly. The anonymous listeners below read and
     * write private state through them instead of touching the fields directly.
     */
    private static ImageButton getBackButtonGroupSelect(TripsFragment f) {
        return f.backButtonGroupSelect;
    }

    private static ImageButton getBackButtonMobileSelect(TripsFragment f) {
        return f.backButtonMobileSelect;
    }

    private static FrameLayout getSelectedGroupConstraint(TripsFragment f) {
        return f.selectedGroupConstraint;
    }

    private static FrameLayout getSpinnerMobilesFrame(TripsFragment f) {
        return f.spinnerMobilesFrame;
    }

    private static BottomSheetBehavior getMobileBottomSheetBehavior(TripsFragment f) {
        return f.mobileBottomSheetBehavior;
    }

    private static BottomSheetBehavior getGroupBottomSheetBehavior(TripsFragment f) {
        return f.groupBottomSheetBehavior;
    }

    private static TextView getExp(TripsFragment f) {
        return f.exp;
    }

    private static ImageView getArrow(TripsFragment f) {
        return f.arrow;
    }

    private static TextView getStartDate(TripsFragment f) {
        return f.startDate;
    }

    private static int getSelectedChoice(TripsFragment f) {
        return f.selectedChoice;
    }

    private static String getSelectedStartDate(TripsFragment f) {
        return f.selectedStartDate;
    }

    private static String getSelectedEndDate(TripsFragment f) {
        return f.selectedEndDate;
    }

    private static int getWaitingTime(TripsFragment f) {
        return f.waitingTime;
    }

    private static CountDownTimer getCntr(TripsFragment f) {
        return f.cntr;
    }

    private static void setCntr(TripsFragment f, CountDownTimer cntr) {
        f.cntr = cntr;
    }

    private static void setDateIntervalVisible(TripsFragment f, boolean visible) {
        f.showDateInterval(visible);
    }

    private static TextView getEndDate(TripsFragment f) {
        return f.endDate;
    }

    private static TextView getGroupT(TripsFragment f) {
        return f.groupT;
    }

    /**
     * Sets the inherited layoutId so the base fragment inflates fragment_trip.
     */
    public TripsFragment() {
        layoutId = R.layout.fragment_trip;
    }

    public static BaseFragment newInstance() {
        return new TripsFragment();
    }

    /**
     * Moves back count calendar days and keeps the time of day. Calendar.add handles month and
     * year rollover, so six days before the 3rd of a month lands near the end of the previous
     * month.
     */
    private static Date dayBefore(Date from, int count) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(from);
        cal.add(Calendar.DAY_OF_MONTH, -count);
        return cal.getTime();
    }

    /**
     * Formats as dd.MM.yyyy in the default locale and time zone. The list button parses this same
     * pattern back, and it is also the pattern passed to Config.countDays.
     */
    private static String dayStr(Date date) {
        return new SimpleDateFormat("dd.MM.yyyy").format(date);
    }

    /**
     * Posts to the UI thread through getActivity(), so it needs the fragment to be attached.
     */
    private void hideBackButtons() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getBackButtonGroupSelect(TripsFragment.this).setVisibility(View.GONE);
                getBackButtonMobileSelect(TripsFragment.this).setVisibility(View.GONE);
            }
        });
    }

    private void hideSelectGroupLayout() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getSelectedGroupConstraint(TripsFragment.this).setVisibility(View.GONE);
            }
        });
    }

    /**
     * If Config.getGroupName has no matching group, only the full mobile list is used; otherwise
     * that group becomes the trip group, selectedGroupId becomes its index in Config.groupList and
     * the group's mobiles become the list.
     */
    private void setDefaultGroup() {
        String defaultGroupName = Config.getGroupName();
        if (Config.findGroupByName(defaultGroupName)==null){
            // When no group matches, the full Config.mobileList is used. Config.selectedGroupTrip
            // and selectedGroupId are left as they were.
            mobileList = Config.mobileList;
        }else {
            Config.selectedGroupTrip = Config.findGroupByName(defaultGroupName);
            Config.tripGroupSelected = true;

            // This index is taken in Config.groupList. It matches positions in the groupList field
            // because handler copies Config.groupList into that field.
            selectedGroupId = Config.groupList.indexOf(Config.findGroupByName(defaultGroupName));
            Config.selectedGroupTrip = Config.findGroupByName(defaultGroupName);
            mobileList = Config.selectedGroupTrip.getMobiles();

            // handler builds a new adapter straight after this method returns, so this one is
            // replaced at once.
            mobileAdapter = new MobileAliasAdapter(this, mobileList);

            selectedGroupConstraint = (FrameLayout) view.findViewById(R.id.selectGroupConstraint);
        }
    }

    /**
     * Both callbacks are empty. The behavior is kept so that handler can hide this sheet and the
     * mobile sheet callback can resize and expand it.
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

    private void setListButtonListener() {
        listButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {


                // First rule: a mobile must be committed through the mobile OK button. Otherwise a
                // toast is shown and nothing else happens.
                if(Config.selectedMobileTrip==null){
                    Toast.makeText(getContext(), getContext().getResources().getString(R.string.select_mobile), Toast.LENGTH_SHORT).show();
                    return;
                }

                // Only the custom interval needs checks. Both date fields must have text, and the
                // span returned by Config.countDays must be 0 to 7. Above 7 shows maxDaysTrip;
                // below 0 shows startDaysError.
                if(dateSpinner.getSelectedItemPosition()==4){
                    // Sets choice 4 on an already existing TripSelectedFragment instance, if there
                    // is one, before a new instance is created below.
                    if(TripSelectedFragment.instance!=null){
                        TripSelectedFragment.instance.choice=4;
                    }

                    if(getStartDate(TripsFragment.this).getText().equals("") ||
                            getEndDate(TripsFragment.this).getText().equals("")){
                        Toast.makeText(getContext(), getContext().getResources().getString(R.string.select_date), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    int valDays = Config.countDays(String.valueOf(getStartDate(TripsFragment.this).getText()), String.valueOf(getEndDate(TripsFragment.this).getText()), new SimpleDateFormat("dd.MM.yyyy"));
                    if(valDays>7){
                        Toast.makeText(getContext(), getContext().getResources().getString(R.string.maxDaysTrip), Toast.LENGTH_LONG).show();
                        return;
                    }

                    if(valDays<0){
                        Toast.makeText(getContext(), getContext().getResources().getString(R.string.startDaysError), Toast.LENGTH_LONG).show();
                        return;
                    }
                }

                //liste butonu tıklandı
                HashMap eventData = new HashMap<>();

                x1.q(Parameter.user_id, eventData);
                x1.x(Parameter.user_type, eventData);
                eventData.put(Parameter.screen_id, TripsFragment.this.getClass().getName());
                // Removes "Activity" and "Fragment" from the full class name, so
                // com.sysabex.fragment.trips.TripsFragment becomes
                // com.sysabex.fragment.trips.Trips. The lowercase package word "fragment" is left
                // unchanged.
                eventData.put(Parameter.screen_name, TripsFragment.this.getClass().getName().replace("Activity", "").replace("Fragment", ""));
                eventData.put(Parameter.screen_class, TripsFragment.this.getClass().getName());
                eventData.put(Parameter.list_name, "trip");

                //Seçim yapılınca sadece bu parametreyi gönderiyoruz
                if (Config.selectedGroupTrip != null) {
                    eventData.put(Parameter.selected_group, Config.selectedGroupTrip.getGroup_Name());
                }

                // setDates fills selectedChoice, selectedStartDate and selectedEndDate from the
                // current spinner position, before they go into the event and the bundle below.
                setDates(dateSpinner, startDate, endDate);
                // Both values are null only if setDates left them unset, because it skips all work
                // when either text is null.
                if( getSelectedStartDate(TripsFragment.this) != null && getSelectedEndDate(TripsFragment.this) != null) {
                    eventData.put(Parameter.selected_date, getSelectedStartDate(TripsFragment.this)+" - "+ getSelectedEndDate(TripsFragment.this));
                }
                if (Config.selectedMobileTrip.getAlias() != null) {
                    eventData.put(Parameter.selected_mobile, Config.selectedMobileTrip.getAlias());
                }

                Analytics analytics = new Analytics(getContext());
                x1.p(analytics, Name.list_mobile, eventData);

                Bundle b = new Bundle();
                // A value from 0 to 4 that matches the spinner position.
                b.putInt("choice", getSelectedChoice(TripsFragment.this));
                // Changes the dd.MM.yyyy strings made by setDates into yyyy-MM-dd for the bundle.
                // The same day, month and year are written in a different order.
                DateFormat oldFormat = new SimpleDateFormat("dd.MM.yyyy");
                DateFormat newFormat = new SimpleDateFormat("yyyy-MM-dd");
                Date dStart, dEnd;
                try {
                    dStart = oldFormat.parse(getSelectedStartDate(TripsFragment.this));
                    dEnd = oldFormat.parse(getSelectedEndDate(TripsFragment.this));
                    b.putString("startDate", newFormat.format(dStart));
                    b.putString("endDate", newFormat.format(dEnd));
                } catch (ParseException e) {
                    FSLog.setLog(e.getMessage());
                }

                // Replaces this screen with TripSelectedFragment, passing the choice and dates
                // bundle.
                MainActivity.Current.changeFragment(TripSelectedFragment.newInstance(),"TripSelected","TripSelectedFragment", b);
            }
        });
    }

    private void setMobileBottomSheetLayout() {
        mobileBottomSheetBehavior = BottomSheetBehavior.from(mobileBottomSheetLayout);

        mobileBottomSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View bottomSheet, int newState) {

                // Computes usable height as screen height minus bottom_sheet_top_margin. For
                // example, 2000 px minus a 100 px margin gives 1900 px. This runs on every state
                // change of the mobile sheet.
                int fullHeight = getContext().getResources().getDisplayMetrics().heightPixels - (int) getContext().getResources().getDimension(R.dimen.bottom_sheet_top_margin);

                view.setMinimumHeight(fullHeight);
                // Needs groupBottomSheetBehavior to be set. handler calls
                // setGroupBottomSheetLayout right after this method, so it is set before any
                // callback can fire.
                getGroupBottomSheetBehavior(TripsFragment.this).setPeekHeight(fullHeight);

                //When the mobile sheet collapses, expand the group selection sheet
                if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    getGroupBottomSheetBehavior(TripsFragment.this).setState(BottomSheetBehavior.STATE_EXPANDED);
                }


            }

            @Override
            public void onSlide(View bottomSheet, float slideOffset) {

            }
        });
    }

    private void setOkGroupListener() {
        okGroupButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Hides the group sheet, then closes the dialog on the UI thread, then commits the
                // pending group index.
                getGroupBottomSheetBehavior(TripsFragment.this).setState(BottomSheetBehavior.STATE_HIDDEN);

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        bottomViewSelectGroup.dismiss();
                    }
                });
                //If user select nothing
                if (selectedGroupId == -1) {

                    Config.selectedGroupTrip = null;
                    selectedGroupTextView.setText(getString(R.string.selectGroup));
                    mobileList = Config.mobileList;
                    mobileAdapter = new MobileAliasAdapter(TripsFragment.this, mobileList);
                    recyclerViewMobiles.setAdapter(mobileAdapter);

                    //Reset selected mobile also
                    selectedPlate = null;
                    selectedMobileId = -1;
                    selectedMobilesTextView.setText(getString(R.string.selectMobile));
                    // A fresh, zeroed check list sized to the new list.
                    checkListMobile = new int[mobileList.size()];

                    // Registers the search listeners again after the adapter swap.
                    setSearchView();
                    Config.selectedMobileTrip = null;

                } else {

                    // selectedGroupId indexes groupList, which matches Config.groupList positions,
                    // as noted in setDefaultGroup.
                    Config.selectedGroupTrip = groupList.get(selectedGroupId);

                    //Set text view as selected group name
                    selectedGroupTextView.setText(Config.selectedGroupTrip.getGroupValue());

                    mobileList = Config.selectedGroupTrip.getMobiles();

                    mobileAdapter = new MobileAliasAdapter(TripsFragment.this, mobileList);


                    recyclerViewMobiles.setAdapter(mobileAdapter);

                    //Reset selected mobile also
                    selectedPlate = null;
                    selectedMobileId = -1;
                    selectedMobilesTextView.setText(getString(R.string.selectMobile));
                    // As in the no-group branch, the mobile check list and selection start over
                    // for the new group's mobiles.
                    checkListMobile = new int[mobileList.size()];

                    setSearchView();
                    Config.selectedMobileTrip = null;
                }
            }
        });
    }

    private void setOkMobileListener() {
        okMobileButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                getMobileBottomSheetBehavior(TripsFragment.this).setState(BottomSheetBehavior.STATE_HIDDEN);
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        bottomViewSelectMobile.dismiss();
                    }
                });
                if (selectedMobileId == -1) {
                    Config.selectedMobileTrip = null;
                    selectedMobilesTextView.setText(getString(R.string.selectMobile));
                } else {
                    // selectedMobileId is an index into the mobileList that is current now. The
                    // group OK button resets it to -1 whenever that list changes.
                    Config.selectedMobileTrip = mobileList.get(selectedMobileId);

                    //Set text view as selected mobile
                    selectedMobilesTextView.setText(Config.selectedMobileTrip.getAlias());
                }

            }
        });
    }

    private void setPreviousDates() {
        // Returns to position 0 (today), which also makes the spinner listener hide the custom
        // date layout.
        dateSpinner.setSelection(0);
    }

    private void setSpinnerClickListeners() {
        // Both dialogs are built again on every handler call and receive this fragment. They only
        // open when the user taps the group or mobile frame.
        bottomViewSelectGroup = new TripBottomViewSelectGroup(getContext(), R.style.CustomBottomSheetDialogTheme, this);
        bottomViewSelectGroup.init();

        bottomViewSelectMobile = new TripBottomViewSelectMobile(getContext(), R.style.CustomBottomSheetDialogTheme, this);
        bottomViewSelectMobile.init();

        spinnerGroupFrame.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        bottomViewSelectGroup.show();
                    }
                });
            }
        });

        spinnerMobilesFrame.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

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
     * Makes the label match the Config selection that survives across screens. The group label
     * uses getGroupValue.
     */
    private void setTextViewGroup() {
        if (Config.selectedGroupTrip != null) {
            selectedGroupTextView.setText(Config.selectedGroupTrip.getGroupValue());
        } else {
            selectedGroupTextView.setText(getString(R.string.selectGroup));
        }
    }

    /**
     * Same as the group label, but shows the mobile's alias, or the select-mobile prompt when none
     * is committed.
     */
    private void setTextViewMobile() {
        if (Config.selectedMobileTrip != null) {
            selectedMobilesTextView.setText(Config.selectedMobileTrip.getAlias());
        } else {
            selectedMobilesTextView.setText(getString(R.string.selectMobile));
        }
    }

    private void showDateInterval(boolean showInterval) {
        if (showInterval) {
            selectDateLayout.setVisibility(View.VISIBLE);
        } else {
            selectDateLayout.setVisibility(View.GONE);
        }
    }

    /**
     * true is group mode: the group picker is shown and the mobile frame can be tapped. false is
     * single-mobile mode: the group picker and mobile sheet are hidden, the mobile frame is not
     * clickable, and a different explanation text is shown.
     */
    private void showGroupSpinner(boolean isTripWithGroups) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isTripWithGroups) {
                    spinnerGroupFrame.setVisibility(View.VISIBLE);
                    getGroupT(TripsFragment.this).setVisibility(View.VISIBLE);
                    getArrow(TripsFragment.this).setVisibility(View.VISIBLE);
                    getSpinnerMobilesFrame(TripsFragment.this).setClickable(true);
                    mobileBottomSheetLayout.setVisibility(View.VISIBLE);
                    String noActive = getString(R.string.select_date_mobile_trip);
                    getExp(TripsFragment.this).setText(noActive);

                } else {


                    spinnerGroupFrame.setVisibility(View.GONE);
                    getGroupT(TripsFragment.this).setVisibility(View.GONE);
                    getArrow(TripsFragment.this).setVisibility(View.GONE);
                    getSpinnerMobilesFrame(TripsFragment.this).setClickable(false);
                    mobileBottomSheetLayout.setVisibility(View.GONE);
                    String txt = getString(R.string.select_date_trip);
                    getExp(TripsFragment.this).setText(txt);

                }
            }
        });

    }

    /**
     * Shows both selection labels, on the UI thread.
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

    @Override
    public void handler() {
        // When a group is kept from earlier, the list comes from it. If the group's mobiles are
        // null and the selected mobile is not in it, the mobile's own group and index take over.
        if (Config.selectedGroupTrip != null) {
            if(Config.selectedGroupTrip.getMobiles()==null && (Config.selectedMobileTrip!=null)) {
                if(!Config.selectedGroupTrip.contains(Config.selectedMobileTrip)){
                    Config.selectedGroupTrip = Config.selectedMobileTrip.getMobileGroup();
                    selectedGroupId = Config.groupList.indexOf(Config.selectedGroupTrip);
                }
            }
            // Guards against the group becoming null after the switch above, in which case the
            // list is empty.
            mobileList = Config.selectedGroupTrip != null ? Config.selectedGroupTrip.getMobiles() : new ArrayList<>();
        } else {
            //Fall back to the default group
            setDefaultGroup();
        }
        mobileAdapter = new MobileAliasAdapter(TripsFragment.this, mobileList);
        recyclerViewMobiles.setAdapter(mobileAdapter);
        // A null list means the mobiles are not loaded yet. MapIconsTask runs, and when it
        // finishes handler runs again, provided Config.mobileList is then set and the fragment is
        // still attached.
        if (mobileList == null) {
            getRunner().executeAsync(new MapIconsTask(getContext(), new AsyncResponse() {
                @Override
                public void processFinish(Object output) {
                    if (Config.mobileList != null && isAdded()) handler();
                }
            }));
        }
        // Sized 0 while the list is still null, so later code has an array to use.
        checkListMobile = new int[mobileList != null ? mobileList.size() : 0];
        selectedGroupConstraint = (FrameLayout) view.findViewById(R.id.selectGroupConstraint);
        setSearchView();

        // Clears the selected flag on every group and mobile, so the lists open with nothing
        // ticked.
        if (groupList != null) {
            groupList = Config.groupList;
            for (int i = 0; i < groupList.size(); i++) {
                groupList.get(i).setSelected(false);
            }

        }
        if (mobileList != null)
            for (int i = 0; i < mobileList.size(); i++) {
                mobileList.get(i).setSelected(false);
            }

        // The tag "TripsMobile" opens the screen for one mobile. Config.mobileS records this so
        // the next normal opening knows to clear that selection.
        if (this.getTag().equals("TripsMobile")) { // Opened for a single mobile: hide group selection
            showGroupSpinner(false);
            Config.mobileS = true;

        } else {

            // Coming back from single-mobile mode clears both Config selections and the date
            // choice, then clears the flag so this happens only once.
            if (Config.mobileS) {
                showGroupSpinner(true);
                Config.selectedMobileTrip = null;
                Config.selectedGroupTrip = null;
                dateSpinner.setSelection(0);
                Config.mobileS = false;
            }

        }

        setListButtonListener();
        showOkMobile(true);
        showOkGroup(true);

        // Installs the adapter and listener first; setPreviousDates then forces position 0.
        setDateSpinner(dateSpinner, dateIntervals, startDate, endDate);
        setPreviousDates();
        showTextViews();
        setTextViewGroup();
        setTextViewMobile();
        setOkGroupListener();
        setOkMobileListener();
        // Both behaviors must exist before the setState calls below, or those calls would fail on
        // a null behavior.
        setMobileBottomSheetLayout();
        setGroupBottomSheetLayout();

        // Starts with both sheets hidden; the dialogs below are what the frames open.
        groupBottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        mobileBottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);

        setSpinnerClickListeners();
        hideBackButtons();
        hideSelectGroupLayout();

    }

    @Override
    public void setViewRef(View view) {
        // Binds every view that handler and the listeners use, so it must run before handler.
        groupT = view.findViewById(R.id.groupT);
        listButton = (Button) view.findViewById(R.id.listButtonTrips);

        spinnerGroupFrame = (FrameLayout) view.findViewById(R.id.spinnerGroupsTrip);
        spinnerMobilesFrame = (FrameLayout) view.findViewById(R.id.spinnerMobilesTrip);

        dateSpinner = (Spinner) view.findViewById(R.id.spinner2);
        selectDateLayout = (LinearLayout) view.findViewById(R.id.selectDateLayout);
        startDate = (TextView) view.findViewById(R.id.startDate);
        endDate = (TextView) view.findViewById(R.id.endDate);

        // Order matters: array positions 0 to 4 are the choice codes used by setDates and the list
        // button.
        dateIntervals = new String[]{
                getString(R.string.today), getString(R.string.yesterday), getString(R.string.this_week), getString(R.string.last_week), getString(R.string.date_interval)
        };


        recyclerViewGroups = (RecyclerView) view.findViewById(R.id.recyclerGroups);
        recyclerViewGroups.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerViewGroups.setLayoutManager(layoutManager);

        // Without group data, no group adapter is set and checkListGroup stays null.
        if (groupList != null) {
            mAdapter = new GroupAdapter(this, groupList);
            recyclerViewGroups.setAdapter(mAdapter);
            checkListGroup = new int[groupList.size()];
        }

        backButtonGroupSelect = view.findViewById(R.id.backButtonGroupSelect);
        backButtonMobileSelect = view.findViewById(R.id.backButtonMobileSelect);
        selectedMobilesTextView = (TextView) view.findViewById(R.id.selected_mobile);
        okGroupButton = (TextView) view.findViewById(R.id.okGroup);
        okMobileButton = (TextView) view.findViewById(R.id.okButton);
        searchView = (SearchView) view.findViewById(R.id.selectMobileSearch);
        // Assigns the static fields, so the most recently bound fragment's layouts replace those
        // of any earlier instance.
        mobileBottomSheetLayout = (AppBarLayout) view.findViewById(R.id.bottom_sheet_select_mobile);
        groupBottomSheetLayout = (AppBarLayout) view.findViewById(R.id.bottom_sheet_select_group);

        selectedGroupTextView = (TextView) view.findViewById(R.id.selected_group);


        recyclerViewMobiles = (RecyclerView) view.findViewById(R.id.recyclerCars);
        recyclerViewMobiles.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager1 = new LinearLayoutManager(getContext());
        recyclerViewMobiles.setLayoutManager(layoutManager1);
        arrow = (ImageView) view.findViewById(R.id.arrow_down);

        exp = view.findViewById(R.id.tripExp);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Marks "trips" as the checked item in MainActivity.
        MainActivity.Current.checkedItem("trips");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the single-mobile flag so the next opening of the screen does not run the reset
        // branch in handler.
        Config.mobileS = false;
        dateSpinner = null;
        listButton = null;
        selectDateLayout = null;
        startDate = null;
        endDate = null;
        dateIntervals = null;
        // Also clears the static sheet layouts, which would otherwise keep holding this fragment's
        // views.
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
        checkListMobile = null;
        backButtonGroupSelect = null;
        backButtonMobileSelect = null;
        selectedGroupConstraint = null;
        searchView = null;
        selectedMobilesTextView = null;
        recyclerViewGroups = null;
        recyclerViewMobiles = null;
        groupT = null;
        spinnerGroupFrame = null;
        spinnerMobilesFrame = null;
        arrow = null;
        mAdapter = null;
        exp = null;
        selectedStartDate = null;
        selectedEndDate = null;
        bottomViewSelectGroup = null;
        bottomViewSelectMobile = null;

    }

    public void setDateSpinner(Spinner spinner, String[] selections, TextView start, TextView end) {
        // Publishes the labels through Config.dateIntervalSelectionTrips before binding them to
        // the spinner.
        Config.dateIntervalSelectionTrips = Arrays.asList(selections);
        ArrayAdapter<String> dateAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_dropdown_item, selections);
        dateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(dateAdapter);
        // Selects position 0 before the listener is attached.
        spinner.setSelection(0);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Choosing the custom interval shows the range layout and opens a date picker for
                // the start field and one for the end field.
                if (i == 4) {
                    setDateIntervalVisible(TripsFragment.this, true);

                    Config.showDatePickerDialog(getContext(), true, false, start);
                    Config.showDatePickerDialog(getContext(), true, false, end);

                } else {
                    setDateIntervalVisible(TripsFragment.this, false);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

    }

    /**
     * Fills selectedChoice and both date strings from the spinner position. Position 0 gives today
     * to today, 1 yesterday to yesterday, 2 the locale's first day of this week to today, 3 six
     * days back to today (seven days counting both ends), and 4 copies the two date fields.
     */
    public void setDates(Spinner spinner, TextView start, TextView end) {
        if(start.getText()!=null && end.getText()!=null) {
            if (spinner.getSelectedItemPosition() == 0) {
                selectedChoice = 0;
                selectedStartDate = dayStr(new Date());
                selectedEndDate = dayStr(new Date());
            }
            // Position 0 matches none of the branches in this chain, so its values from the check
            // above stay.
            if (spinner.getSelectedItemPosition() == 1) {
                selectedChoice = 1;
                selectedStartDate = dayStr(dayBefore(new Date(), 1));
                selectedEndDate = dayStr(dayBefore(new Date(), 1));
            } else if (spinner.getSelectedItemPosition() == 2) {
                selectedChoice = 2;
                // Setting DAY_OF_WEEK to the first day of the week stays within the current week.
                // For a Monday-start locale on a Thursday, the range runs Monday to Thursday.
                Calendar c = Calendar.getInstance();
                c.set(Calendar.DAY_OF_WEEK, c.getFirstDayOfWeek());
                selectedStartDate = dayStr(c.getTime());
                selectedEndDate = dayStr(new Date());
            } else if (spinner.getSelectedItemPosition() == 3) {
                selectedChoice = 3;
                // On a Thursday this gives the previous Friday to Thursday.
                selectedStartDate = dayStr(dayBefore(new Date(), 6));
                selectedEndDate = dayStr(new Date());
            } else if (spinner.getSelectedItemPosition() == 4) {

                selectedChoice = 4;
                selectedStartDate = String.valueOf(start.getText());
                selectedEndDate = String.valueOf(end.getText());

            }
        }
    }

    /**
     * Tapping the search view expands it. Submitting and editing both filter the current
     * mobileAdapter.
     */
    public void setSearchView(){
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchView.setIconified(false);
            }
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                mobileAdapter.filter(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Filtering happens on every keystroke. Only the analytics event is delayed.
                mobileAdapter.filter(newText);
                if (getCntr(TripsFragment.this) != null) {
                    getCntr(TripsFragment.this).cancel();
                }
                // Debounce the search analytics event
                setCntr(TripsFragment.this, new CountDownTimer(getWaitingTime(TripsFragment.this), 2000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                    }



                    @Override
                    public void onFinish() {
                        HashMap eventData = new HashMap<>();
                        x1.q(Parameter.user_id, eventData);
                        x1.x(Parameter.user_type, eventData);
                        eventData.put(Parameter.screen_id, TripsFragment.this.getClass().getName());
                        eventData.put(Parameter.screen_name, TripsFragment.this.getClass().getName().replace("Activity", "").replace("Fragment", ""));
                        eventData.put(Parameter.screen_class, TripsFragment.this.getClass().getName());
                        eventData.put(Parameter.search_term, newText);
                        Analytics analytics = new Analytics(getContext());
                        x1.p(analytics, Name.search, eventData);
                    }
                });
                getCntr(TripsFragment.this).start();
                return true;
            }
        });

    }
    /**
     * Shows or hides the group OK button on the UI thread.
     */
    public void showOkGroup(boolean show) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (show) {
                    okGroupButton.setVisibility(View.VISIBLE);
                } else {
                    okGroupButton.setVisibility(View.GONE);
                }
            }
        });

    }

    /**
     * Shows or hides the mobile OK button on the UI thread.
     */
    public void showOkMobile(boolean show) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (show) {
                    okMobileButton.setVisibility(View.VISIBLE);
                } else {
                    okMobileButton.setVisibility(View.GONE);
                }
            }
        });

    }



}
