/*
 * Collects the parameters for one server report (a date range and one or more vehicles), asks the
 * server for a report link, then downloads the PDF and offers it to a viewer app. setViewRef binds
 * the views; handler resets selection flags on the shared Config lists and wires every listener.
 * Two inner bottom-sheet dialogs let the user pick a group and mobiles, writing the results into
 * Config.selectedReportGroup, Config.selectedMobileListReports, mobileList and isEmpty. The create
 * button runs createReportLink and setDates, sends the URL through FetchReportLinkTask, and hands
 * any returned link to download, which writes the file and starts a chooser. The clickGroupOk and
 * clickMobileOk flags let each dismiss listener tell an OK tap from any other dismissal.
 */
package com.sysabex.fragment.menu;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.sysabex.R;
import com.sysabex.adapter.GroupAdapter;
import com.sysabex.adapter.MobileAliasAdapter;
import com.sysabex.anaytics.event.Analytics;
import com.sysabex.anaytics.event.Name;
import com.sysabex.anaytics.event.Parameter;
import com.sysabex.db.FetchGroupMobilesAccordingToStatus;
import com.sysabex.db.FetchReportLink;
import com.sysabex.db.ServiceConfig;
import com.sysabex.fragment.BaseFragment;
import com.sysabex.model.Group;
import com.sysabex.model.Mobile;
import com.sysabex.task.AsyncResponse;
import com.sysabex.task.FetchReportLinkTask;
import com.sysabex.util.Config;
import com.sysabex.util.FSLog;
import com.sysabex.util.Utils;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okio.BufferedSink;
import okio.Okio;

/**
 * Overrides setViewRef and handler from BaseFragment; handler reads views that setViewRef binds,
 * so the binding must come first.
 */
public class SelectionReportsFragment extends BaseFragment {

    /**
     * Report row number, copied from Config.selectedReport on each create and sent as a path
     * segment of the report URL.
     */
    private int rowNo;
    private LinearLayout selectDateLayout;
    public Spinner dateSpinner;
    /**
     * Spinner labels in fixed order; setDates and setDateSpinner match them by index, and index 4
     * is the custom interval.
     */
    private String[] dateIntervals;
    private TextView startDate;
    private TextView endDate;
    /**
     * Read only by the group OK listener: a chosen group is applied only when this or groupChanged
     * is true. Both are reset in onDestroy.
     */
    public boolean groupNew = false;
    public boolean groupChanged = false;
    private TextView reportTitle;
    private ImageButton backButton;
    private FrameLayout groupFrame;
    private FrameLayout mobileFrame;
    private FrameLayout pointFrame;
    private FrameLayout dateFrame;
    private FrameLayout hourKFrame;
    private FrameLayout speedFrame;
    private FrameLayout distanceFrame;
    private FrameLayout timeFrame;
    private CheckBox distanceFlag;
    private CheckBox hourKFlag;
    private TextView minTime;
    private TextView minDistance;
    private TextView speedFilter;
    private CheckBox pointCustomerCB;
    private CheckBox pointCloseCB;
    private CheckBox speedFlag;
    private TextView createButton;
    /**
     * Mobile numbers joined with "-", sent as the mobiles query parameter; setTextViewMobile
     * pre-fills it for a fixed vehicle.
     */
    private String selectedMobilesString="";
    /**
     * These three mirror the text of their input fields through the watchers in setListeners.
     */
    private String minDistanceString="";
    private String minTimeString="";
    private String speedFilterString="";
    /**
     * Set by setDates: yyyy-MM-dd for the preset intervals, or the raw picker text for the custom
     * interval, which createReportLink recognises by its '.'.
     */
    private String startDateString="";
    private String endDateString="";
    public TextView selectedGroup;
    public TextView selectedPlate;
    public List<Group> groupList;
    public List<Mobile> mobileList;
    private FrameLayout spinnerGroupsReport;
    private FrameLayout spinnerMobilesReport;
    private TextView selectedGroupTW;
    private TextView selectedMobilesTW;
    /**
     * Both sheets are rebuilt on every tap of their spinner frame, so these refer to the most
     * recent dialog.
     */
    public MobileBottomSheetLayout mobile_bs;
    public GroupBottomSheetLayout group_bs;
    /**
     * Index into groupList of the chosen group, or -1 for none; the group OK listener uses it to
     * pick the group.
     */
    public int selectedGroupId = -1;
    /**
     * True while no mobiles are picked; the mobile OK listener then clears
     * Config.selectedMobileListReports instead of storing a selection.
     */
    public boolean isEmpty = true;
    /**
     * The OK listeners set these to true just before dismiss(); each dismiss listener then skips
     * its reset and sets its flag back to false.
     */
    private Boolean clickGroupOk=false;
    private Boolean clickMobileOk=false;
    private String file_name;
    /**
     * At most one progress dialog is tracked; each finishing path of the create flow dismisses it
     * and sets this to null.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Length in milliseconds of the pause after typing before the search term is logged.
     */
    private int waitingTime = 200;
    /**
     * Pending search-log timer. Each keystroke cancels it and starts a new one, so only the term
     * left after a 200 ms pause is logged.
     */
    private CountDownTimer cntr;

    public SelectionReportsFragment(){
        // BaseFragment receives the layout through its inherited layoutId field.
        super.layoutId = R.layout.fragment_selection_report;
    }

    public static SelectionReportsFragment newInstance() {
        // The arguments bundle stays empty; the screen reads its inputs from Config instead.
        Bundle args = new Bundle();
        SelectionReportsFragment fragment = new SelectionReportsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void setViewRef(View view) {
        // Drops any vehicle selection from an earlier visit. With no list chosen, createReportLink
        // falls back to Config.selectedMobileReport.
        Config.selectedMobileListReports = null;
        // Order matters: positions 0 to 4 are mapped in setDates, and only position 4 opens the
        // date pickers.
        String[] dateIntervalItems = new String[]{
                getString(R.string.today),
                getString(R.string.yesterday),
                getString(R.string.this_week),
                getString(R.string.last_week),
                getString(R.string.date_interval)
        };
        selectDateLayout = view.findViewById(R.id.dateLayout);
        dateIntervals = dateIntervalItems;
        dateSpinner = view.findViewById(R.id.spinner2);
        selectedGroupTW = view.findViewById(R.id.selected_group);
        selectedMobilesTW = view.findViewById(R.id.selected_mobile);
        spinnerGroupsReport = view.findViewById(R.id.spinnerGroupsReport);
        spinnerMobilesReport = view.findViewById(R.id.spinnerMobilesReport);
        reportTitle = view.findViewById(R.id.reportTitleReports);
        backButton = view.findViewById(R.id.backButtonReportSelect);
        groupFrame = view.findViewById(R.id.groupSelectionFrame);
        mobileFrame = view.findViewById(R.id.mobileSelectionFrame);
        pointFrame = view.findViewById(R.id.pointSelectionFrame);
        dateFrame = view.findViewById(R.id.dateSelectionFrame);
        hourKFrame = view.findViewById(R.id.hourKFrame);
        speedFrame = view.findViewById(R.id.speedSelectionFrame);
        distanceFrame = view.findViewById(R.id.distanceSelectionFrame);
        timeFrame = view.findViewById(R.id.timeSelectionFrame);
        distanceFlag = view.findViewById(R.id.checkBoxDistance);
        createButton = view.findViewById(R.id.createButton);
        // Checked by default; together with the start of setListeners this leaves customer checked
        // and close unchecked.
        pointCustomerCB = view.findViewById(R.id.pointCustomer);pointCustomerCB.setChecked(true);
        pointCloseCB = view.findViewById(R.id.pointClose);
        minTime = view.findViewById(R.id.minTime);
        minDistance = view.findViewById(R.id.minDistance);
        startDate = view.findViewById(R.id.startDateReports);
        endDate = view.findViewById(R.id.endDateReports);
        hourKFlag = view.findViewById(R.id.hourK);
        speedFlag = view.findViewById(R.id.speedFlag);
        minDistance = view.findViewById(R.id.minDistance);
        speedFilter = view.findViewById(R.id.speedFilter);

        // Starts from the chosen group's mobiles, if any; handler later assigns mobileList again
        // from Config.mobileList.
        if (Config.selectedReportGroup != null)
            mobileList = Config.selectedReportGroup.getMobiles();
        else
            mobileList = Config.mobileList;
    }

    @Override
    public void handler() {
        // Without a selected report there is no title or row number, so no listeners are attached
        // and the screen stays inert.
        if (Config.selectedReport == null)
            return;

        // These are the same list objects Config holds, so selection flags set here or by the
        // adapters are seen through Config as well.
        groupList = Config.groupList;
        mobileList = Config.mobileList;

        // Clears selection flags left from earlier use; a null list becomes an empty one so later
        // loops and the adapters have a list to read.
        if (groupList != null)
            for (int i = 0; i < groupList.size(); i++)
                groupList.get(i).setSelected(false);
        else
            groupList = new ArrayList<>();
        if (mobileList != null)
            for (int i = 0; i < mobileList.size(); i++)
                mobileList.get(i).setSelected(false);
        else
            mobileList = new ArrayList<>();

        reportTitle.setText(Config.selectedReport.getReport_name_translated());

        setBackButtonListener();

        showSelectedFrames();

        setListeners();

        setTextViewMobile();

        // The group choice that setViewRef read is dropped here, so each visit starts without a
        // group.
        Config.selectedReportGroup =null;

        // With no cached list the mobiles are loaded here; fetchAndSetMobileList stores the result
        // in both mobileList and Config.mobileList.
        if (Config.mobileList == null) fetchAndSetMobileList();
        if (Config.mobileList != null)
            for (int i = 0; i < Config.mobileList.size(); i++)
                mobileList.get(i).setSelected(false);

        // Installs the adapter and listener; position 0 means today.
        setDateSpinner(dateSpinner, dateIntervals, startDate, endDate);
        dateSpinner.setSelection(0);
    }

    /**
     * Sets the checkbox start states, then wires the two bottom sheets, the point checkbox pair,
     * the three text watchers and the create button. The start checks run before any change
     * listener exists: with customer checked and close unchecked, the second block sets customer
     * true and close false, so neither listener fires.
     */
    private void setListeners() {
        if (!distanceFlag.isChecked()) {
            distanceFlag.setChecked(false);
        }

        if (!speedFlag.isChecked()) {
            speedFlag.setChecked(false);
        }

        if (!hourKFlag.isChecked()) {
            hourKFlag.setChecked(false);
        }

        if (!pointCustomerCB.isChecked()) {
            pointCustomerCB.setChecked(false);
            pointCloseCB.setChecked(true);
        }

        if (!pointCloseCB.isChecked()) {
            pointCloseCB.setChecked(false);
            pointCustomerCB.setChecked(true);
        }

        // Each tap builds a fresh group sheet over groupList; its selection frame, which holds the
        // remove-selection control, is visible only when a group is already chosen.
        spinnerGroupsReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                group_bs = new GroupBottomSheetLayout(getContext(), R.style.CustomBottomSheetDialogTheme);
                group_bs.init();
                if  (Config.selectedReportGroup != null)
                    group_bs.selectionFrame.setVisibility(View.VISIBLE);
                else
                    group_bs.selectionFrame.setVisibility(View.GONE);
                group_bs.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // After OK the choice is already applied; any other dismissal, such as
                        // back or a tap outside, clears every group's flag and puts the prompt
                        // text back.
                        if (getClickGroupOk()){
                            setClickGroupOk(false);
                            return;
                        }
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            groupList.stream().forEach(s -> s.setSelected(false));
                        } else {
                            for (int i = 0; i < groupList.size(); i++)
                                groupList.get(i).setSelected(false);
                        }
                        selectedGroupTW.setText(getResources().getString(R.string.selectGroup));
                        selectedGroupTW.setText(getResources().getString(R.string.selectGroup));
                    }
                });
                group_bs.show();
            }
        });

        spinnerMobilesReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap builds a fresh sheet over the current mobileList, which the group OK
                // listener may have replaced with the chosen group's mobiles.
                mobile_bs = new MobileBottomSheetLayout(getContext(), R.style.CustomBottomSheetDialogTheme);
                mobile_bs.init();
                showOkMobile();
                mobile_bs.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Any other dismissal leaves the selection flags as they were, unless the
                        // list is empty, in which case the label returns to the prompt.
                        if (getClickMobileOk()) {
                            setClickMobileOk(false);
                            return;
                        }
                        if (mobileList == null || mobileList.size() == 0) {
                            selectedMobilesTW.setText(getResources().getString(R.string.selectMobile));
                            for (int i = 0; i < mobileList.size(); i++) {
                                mobileList.get(i).setSelected(false);
                            }
                        }
                    }
                });
                mobile_bs.show();
            }
        });

        // These two listeners mirror each other so exactly one point box stays checked. Checking
        // customer unchecks close; close's listener then calls setChecked(true) on customer, which
        // is already checked, so no further event fires.
        pointCustomerCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                    getPointCloseCB().setChecked(false);
                else
                    getPointCloseCB().setChecked(true);
            }
        });

        pointCloseCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                    getPointCustomerCB().setChecked(false);
                else
                    getPointCustomerCB().setChecked(true);
            }
        });

        // Copies the text into speedFilterString and, once it is non-blank, sets the plain border
        // drawable on the field.
        speedFilter.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                setSpeedFilterString(s.toString());
                if (!getSpeedFilterString().trim().equals(""))
                    getSpeedFilter().setBackground(getContext().getResources().getDrawable(R.drawable.border));
            }
        });

        minDistance.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                setMinDistanceString(s.toString());
                if (!getMinDistanceString().trim().equals(""))
                    getMinDistance().setBackground(getContext().getResources().getDrawable(R.drawable.border));
            }
        });

        minTime.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                setMinTimeString(s.toString());
                if (!getMinTimeString().trim().equals(""))
                    getMinTime().setBackground(getContext().getResources().getDrawable(R.drawable.border));
            }
        });

        // Checks the date order, shows a blocking progress dialog, builds the URL and runs
        // FetchReportLinkTask. The result leads to an error toast, a download, or a generic error
        // toast.
        createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads both picker texts as dd.MM.yyyy; a negative day count means the end is
                // before the start, and nothing is sent.
                int result = Config.countDays(
                        String.valueOf(getStartDate().getText()),
                        String.valueOf(getEndDate().getText()),
                        new SimpleDateFormat("dd.MM.yyyy"));
                if (result < 0) {
                    Toast.makeText(getContext(),
                            getContext().getResources().getString(R.string.startDaysError),
                            Toast.LENGTH_LONG).show();
                    return;
                }
                // Closes any earlier dialog before a new one replaces the reference.
                if (mProgressDialog != null) mProgressDialog.dismiss();
                mProgressDialog = new ProgressDialog(getContext());
                mProgressDialog.setMessage(getResources().getString(R.string.creating_report));
                mProgressDialog.setIndeterminate(true);
                mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                mProgressDialog.setCancelable(false);
                mProgressDialog.show();
                String reportLink = createReportLink();
                // A blank link means createReportLink found no mobile (it has already shown a
                // toast) or could not parse a custom date; no task runs, so the dialog is closed
                // here.
                if (!Config.isNotNull(reportLink)) {
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                    return;
                }
                getRunner().executeAsync(new FetchReportLinkTask(getContext(), reportLink, new AsyncResponse() {
                    @Override
                    public void processFinish(Object output) {
                        // A null result closes the dialog without a message.
                        if (output == null) {
                            if (mProgressDialog != null) {
                                mProgressDialog.dismiss();
                                mProgressDialog = null;
                            }
                            return;
                        }
                        FetchReportLink reportLink = (FetchReportLink) output;
                        // A server error text takes priority over any link. A link goes to
                        // download, which keeps the dialog open until the file is written.
                        if (Config.isNotNull(reportLink.getErrorDesc())) {
                            if (mProgressDialog != null) mProgressDialog.dismiss();
                            mProgressDialog = null;
                            Toast.makeText(getContext(), reportLink.getErrorDesc(), Toast.LENGTH_SHORT).show();
                        } else if (Config.isNotNull(reportLink.getReportLink()))
                            download(reportLink.getReportLink());
                        else {
                            if (mProgressDialog != null) mProgressDialog.dismiss();
                            mProgressDialog = null;
                            Toast.makeText(getContext(), getResources().getString(R.string.report_download_error), Toast.LENGTH_SHORT).show();
                        }
                    }
                }));
            }
        });
    }

    /**
     * Builds SERVICE_URI/reports/{rowNo} with start_date, end_date and mobiles query parameters,
     * or returns "" when no mobile is chosen or a custom date cannot be parsed. With selected
     * mobiles 12 and 34 the mobiles parameter is "12-34".
     */
    private String createReportLink() {
        rowNo = (int) Config.selectedReport.getRowno();
        // Without chosen mobiles, the mobile fixed by the vehicle pop-up is used; with neither,
        // selectedMobilesString is blank and the red border and toast below are shown.
        this.selectedMobilesString = Config.selectedMobileListReports != null ? getListString()
                : Config.selectedMobileReport != null ? String.valueOf(Config.selectedMobileReport.getMobile()) : "";
        // Refreshes the date strings from the spinner before they are used.
        setDates(dateSpinner, startDate, endDate);

        if (selectedMobilesString == null || selectedMobilesString.trim().equals("")) {
            spinnerMobilesReport.setBackground(getContext().getResources().getDrawable(R.drawable.border_red));
            Toast.makeText(getContext(), getResources().getString(R.string.select_mobile_error), Toast.LENGTH_SHORT).show();
            return "";
        }

        HttpUrl url = null;
        String u = "";

        // A '.' marks picker text in dd.MM.yyyy, which is converted to yyyy-MM-dd; preset strings
        // come from dayStr already in that form. The 00:00:00 and 23:59:59 suffixes make both days
        // whole and inclusive.
        if (startDateString.contains(".")) {
            DateFormat inputDf = new SimpleDateFormat("dd.MM.yyyy");
            DateFormat outputDF = new SimpleDateFormat("yyyy-MM-dd");
            try {
                Date inputDate1 = inputDf.parse(startDateString);
                Date inputDate2 = inputDf.parse(endDateString);
                String outputSDate = outputDF.format(inputDate1);
                String outputEDate = outputDF.format(inputDate2);
                url = HttpUrl.parse(ServiceConfig.SERVICE_URI).newBuilder()
                        .addPathSegment("reports")
                        .addPathSegment(String.valueOf(rowNo))
                        .addQueryParameter("start_date", outputSDate + " 00:00:00")
                        .addQueryParameter("end_date", outputEDate + " 23:59:59")
                        .addQueryParameter("mobiles", selectedMobilesString)
                        .build();

                u = url.toString();
            } catch (ParseException e) {
                FSLog.setLog(e.getMessage());
            }
        } else {
            // Preset intervals: the strings are already yyyy-MM-dd.
            url = HttpUrl.parse(ServiceConfig.SERVICE_URI).newBuilder()
                    .addPathSegment("reports")
                    .addPathSegment(String.valueOf(rowNo))
                    .addQueryParameter("start_date", startDateString + " 00:00:00")
                    .addQueryParameter("end_date", endDateString + " 23:59:59")
                    .addQueryParameter("mobiles", selectedMobilesString)
                    .build();

            u = url.toString();
        }
        return u;
    }

    // Selected mobile numbers joined with "-"
    private String getListString() {
        String s = "";
        if (Config.selectedMobileListReports == null) {
            return "";
        }
        for (int i = 0; i < Config.selectedMobileListReports.size(); i++) {
            if (i != Config.selectedMobileListReports.size() - 1) {
                s = s + Config.selectedMobileListReports.get(i).getMobile() + "-";
            } else {
                s = s + Config.selectedMobileListReports.get(i).getMobile();
            }
        }
        return s;
    }

    // Selected mobile aliases joined with ", "
    private String getMobileAliasString() {
        String s = "";
        for (int i = 0; i < Config.selectedMobileListReports.size(); i++) {
            if (i != Config.selectedMobileListReports.size() - 1) {
                s = s + Config.selectedMobileListReports.get(i).getAlias() + ", ";
            } else {
                s = s + Config.selectedMobileListReports.get(i).getAlias();
            }
        }
        return s;
    }

    /** The selection test of getMobiles, one mobile at a time (SelectionMobilePredicate). */
    static boolean isMobileSelected(Mobile mobile) {
        return mobile.isSelected();
    }

    /**
     * Returns a new list of the mobileList entries whose selected flag is set, in list order. The
     * stream branch needs API 24; the loop gives the same result on older versions.
     */
    private List<Mobile> getMobiles() {
        List<Mobile> selectedMobiles = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            selectedMobiles.addAll(mobileList.stream().filter(mobile -> mobile.isSelected()).collect(Collectors.toList()));
        } else {
            for (int i = 0; i < mobileList.size(); i++) {
                if (mobileList.get(i).isSelected()) {
                    selectedMobiles.add(mobileList.get(i));
                }
            }
        }
        return selectedMobiles;
    }

    /**
     * Also publishes the labels as Config.dateIntervalSelectionReports. Choosing position 4 shows
     * the custom date row and opens a picker for the start and then for the end; any other
     * position hides the row.
     */
    public void setDateSpinner(Spinner date_spinner, String[] dateIntervals, final TextView startDate, final TextView endDate) {
        Config.dateIntervalSelectionReports = Arrays.asList(dateIntervals);
        ArrayAdapter spinnerReports = new ArrayAdapter(getContext(), android.R.layout.simple_spinner_dropdown_item, dateIntervals);
        spinnerReports.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        date_spinner.setAdapter(spinnerReports);
        date_spinner.setSelection(0);

        date_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == 4) {
                    showDateInterval(true);
                    showDatePickerDialog(startDate);
                    showDatePickerDialog(endDate);
                } else {
                    showDateInterval(false);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Maps the spinner position to the two date strings: 0 is today to today, 1 is yesterday to
     * yesterday, 2 is the first day of the current week to today, 3 is six days ago to today
     * (seven calendar days), and 4 is the raw text of the two pickers. Position 0 has its own if,
     * but it overlaps no other branch.
     */
    public void setDates(Spinner date_spinner, TextView startDate, TextView endDate) {
        if (startDate.getText() == null || endDate.getText() == null)
            return;
        if (date_spinner.getSelectedItemPosition() == 0) {
            startDateString = dayStr(new Date());
            endDateString = dayStr(new Date());
        }
        if (date_spinner.getSelectedItemPosition() == 1) {
            startDateString = dayStr(SelectionReportsFragment.dayBefore(new Date(), 1));
            endDateString = dayStr(SelectionReportsFragment.dayBefore(new Date(), 1));
        } else if (date_spinner.getSelectedItemPosition() == 2) {
            Calendar date = Calendar.getInstance();
            // Moves within the current week to its first day, which the default locale sets, for
            // example Sunday or Monday; the time of day is kept, and dayStr drops it.
            date.set(Calendar.DAY_OF_WEEK, date.getFirstDayOfWeek());
            startDateString = dayStr(date.getTime());
            endDateString = dayStr(new Date());
        } else if (date_spinner.getSelectedItemPosition() == 3) {
            startDateString = dayStr(SelectionReportsFragment.dayBefore(new Date(), 6));
            endDateString = dayStr(new Date());
        } else if (date_spinner.getSelectedItemPosition() == 4) {
            startDateString = String.valueOf(startDate.getText());
            endDateString = String.valueOf(endDate.getText());
        }
    }

    /**
     * Formats in the default time zone as yyyy-MM-dd, the form the preset path of createReportLink
     * sends unchanged.
     */
    private static String dayStr(Date d) {
        return (new SimpleDateFormat("yyyy-MM-dd")).format(d);
    }

    /**
     * Calendar.add carries across month and year ends; one day before the first of a month gives
     * the last day of the previous month.
     */
    private static Date dayBefore(Date d, int days) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(d);
        int daysBefore = -days;
        cal.add(Calendar.DAY_OF_MONTH, daysBefore);
        return cal.getTime();
    }

    /**
     * Fetches the report with a new OkHttp client and writes it to a file named after the current
     * epoch milliseconds under the app's root directory. Both callbacks run on an OkHttp worker
     * thread, so toasts go through showErrorMessage, which switches to the UI thread.
     */
    private void download(String url) {
        file_name = "report_" + String.valueOf(new Date().getTime()) + ".pdf";
        File rootPath = new File(Utils.getRootDirPath(getContext()));
        Request request = new Request.Builder()
                .url(url)
                .build();
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Connect and read timeouts of five minutes each; the client is built anew for every
        // download.
        OkHttpClient okTrustClient = builder.connectTimeout(5, TimeUnit.MINUTES)
                .readTimeout(5, TimeUnit.MINUTES)
                .build();
        okTrustClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                if (mProgressDialog != null) mProgressDialog.dismiss();
                mProgressDialog = null;
                showErrorMessage();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A non-successful response closes the progress dialog and shows the error.
                if (!response.isSuccessful()) {
                    response.close();
                    if (mProgressDialog != null) mProgressDialog.dismiss();
                    mProgressDialog = null;
                    showErrorMessage();
                } else {
                    // The analytics event is logged only for a successful response while a report
                    // is still selected.
                    if (Config.selectedReport != null) {
                        Map<String, Object> paramMap = new HashMap<>();
                        paramMap.put(Parameter.report_name, Config.selectedReport.getReport_name_translated());
                        new Analytics(getContext()).logEvent(Name.report_created, paramMap);
                    }

                    // mkdir creates only the last directory level.
                    if (!rootPath.exists()) rootPath.mkdir();
                    final File file = new File(rootPath.getPath() + "/" + file_name);
                    // Removes any file of the same name, then creates an empty one for the body.
                    if (file.exists()) {
                        file.delete();
                    }
                    file.createNewFile();

                    // Streams the whole body into the file; the finally block closes the sink and
                    // the response even if writing throws.
                    BufferedSink sink = Okio.buffer(Okio.sink(file));
                    try {
                        sink.writeAll(response.body().source());
                    } finally {
                        sink.close();
                        response.close();
                    }

                    if (mProgressDialog != null) mProgressDialog.dismiss();
                    mProgressDialog = null;
                    if (file.exists()) {
                        Intent target = new Intent(Intent.ACTION_VIEW);
                        // The FileProvider authority is the package name plus ".fileprovider" and
                        // must match the provider declared for the app; the read grant lets the
                        // chosen viewer open the content URI.
                        Uri uri = FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".fileprovider", file);
                        target.setDataAndType(uri, "application/pdf");
                        target.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        Intent intent = Intent.createChooser(target, getResources().getString(R.string.open_report));
                        getContext().startActivity(intent);
                    } else {
                        showErrorMessage();
                    }
                }
            }
        });
    }

    private void setBackButtonListener() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });
    }

    /**
     * Only the date and mobile frames are shown; every other parameter frame stays hidden.
     */
    private void showSelectedFrames() {
        hideAllFrames();

        showView(dateFrame, true);
        showView(mobileFrame, true);
    }

    private void hideAllFrames() {
        showView(groupFrame, false);
        showView(mobileFrame, false);
        showView(pointFrame, false);
        showView(dateFrame, false);
        showView(hourKFrame, false);
        showView(speedFrame, false);
        showView(distanceFrame, false);
        showView(timeFrame, false);
    }

    /**
     * GONE also removes the view from layout, so hidden frames take no space.
     */
    private void showView(View view, boolean show) {
        view.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private void showDateInterval(boolean b) {
        selectDateLayout.setVisibility(b ? View.VISIBLE : View.GONE);
    }

    private void showDatePickerDialog(TextView dateView) {
        Config.showDatePickerDialog(getContext(), false, true, dateView);
    }

    /**
     * Posts to the UI thread because it is called from the OkHttp callbacks.
     */
    private void showErrorMessage() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.report_download_error), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * When a vehicle is already fixed, its alias is shown, its number pre-fills
     * selectedMobilesString, and the mobile frame is disabled so it cannot be changed here.
     */
    private void setTextViewMobile() {
        if (Config.selectedMobileReport != null) {
            if (selectedMobilesTW == null) return;
            selectedMobilesTW.setText(Config.selectedMobileReport.getAlias());
            selectedMobilesString = String.valueOf(Config.selectedMobileReport.getMobile());
            spinnerMobilesReport.setEnabled(false);
        } else {
            selectedMobilesTW.setText(getString(R.string.selectMobile));
        }
    }

    /**
     * Uses the filter group's name (null when none is set) and Config.filter_status_code, and
     * reads the list straight from the new object. The result also replaces Config.mobileList.
     */
    private void fetchAndSetMobileList() {
        String groupName = null;
        if (Config.getFilterGroup() != null)
            groupName = Config.getFilterGroup().getGroup_Name();
        FetchGroupMobilesAccordingToStatus fetchGroupMobiles = new FetchGroupMobilesAccordingToStatus(getContext(), groupName,
                Config.filter_status_code);
        mobileList = fetchGroupMobiles.getMobileList();
        Config.mobileList = mobileList;
    }

    /**
     * Needs mobile_bs to be built and its init to have run.
     */
    public void showOkMobile() {
        mobile_bs.okMobileButton.setVisibility(View.VISIBLE);
    }

    public void showRemoveSelection(boolean visibility) {
        mobile_bs.removeSelection.setVisibility(visibility ? View.VISIBLE : View.GONE);
    }

    /**
     * Inner dialog that reads and writes the fragment's mobileList, isEmpty and cntr. Its adapter
     * receives the fragment itself, and OK copies the selection into
     * Config.selectedMobileListReports.
     */
    public class MobileBottomSheetLayout extends com.google.android.material.bottomsheet.BottomSheetDialog {
        MobileAliasAdapter mobileAdapter;
        private SearchView searchView;
        public TextView okMobileButton;
        private RecyclerView recyclerViewMobiles;
        private LinearLayout selectionsFrame;
        private FrameLayout selectionMobiles;
        private TextView selectAll;
        private TextView removeSelection;

        public MobileBottomSheetLayout(Context context) {
            super(context);
        }

        public MobileBottomSheetLayout(Context context, int theme) {
            super(context, theme);
        }

        /**
         * Inflates the sheet, binds the adapter to mobileList, shows remove-selection only if some
         * mobile is already selected, and sizes the sheet to the display height minus a top
         * margin. With a 2000 px display and a 200 px margin, the minimum height and the peek
         * height are both 1800 px, so the sheet opens at full height.
         */
        public void init() {
            view = ((LayoutInflater) getContext().getSystemService
                    (Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.bottom_sheet_select_mobile, null);
            searchView = view.findViewById(R.id.selectMobileSearch);
            recyclerViewMobiles = (RecyclerView) view.findViewById(R.id.recyclerCars);
            recyclerViewMobiles.setHasFixedSize(true);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
            recyclerViewMobiles.setLayoutManager(layoutManager);
            mobileAdapter = new MobileAliasAdapter(SelectionReportsFragment.this, mobileList);
            recyclerViewMobiles.setAdapter(mobileAdapter);
            okMobileButton = (TextView) view.findViewById(R.id.okButton);
            selectionsFrame = (LinearLayout) view.findViewById(R.id.selectionsFrame);
            selectionMobiles = (FrameLayout) view.findViewById(R.id.selectionMobiles);
            selectAll = (TextView) view.findViewById(R.id.select_all);
            removeSelection = (TextView) view.findViewById(R.id.remove_selection);
            selectionsFrame.setVisibility(View.VISIBLE);
            // Inside this class this call resolves to the inner showRemoveSelection, not the
            // fragment's.
            showRemoveSelection(false);
            for (int i = 0; i < mobileList.size(); i++) {
                if (mobileList.get(i).isSelected()) {
                    removeSelection.setVisibility(View.VISIBLE);
                    break;
                }
            }
            int displayHeight = getContext().getResources().getDisplayMetrics().heightPixels;
            int restWidth = (int) getContext().getResources().getDimension(R.dimen.bottom_sheet_top_margin);
            int dialogWindowHeight = displayHeight - restWidth;
            view.setMinimumHeight(dialogWindowHeight);
            setContentView(view);
            setSearchView();
            showSelectionMobiles();
            setRemoveSelectionListener();
            setSelectAllListener();
            setOkMobileListener();
            // The view's parent exists only after setContentView, so the behavior lookup must come
            // after it.
            BottomSheetBehavior<View> behavior = BottomSheetBehavior.from((View) view.getParent());
            behavior.setPeekHeight(dialogWindowHeight);
        }

        private void setSearchView() {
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
                    // Filtering happens at once on each change; only the analytics event waits for
                    // the pause.
                    mobileAdapter.filter(newText);
                    if (cntr != null)
                        cntr.cancel();
                    // Logs the search term once typing has paused
                    cntr = new CountDownTimer(getWaitingTime(), 2000) {
                        @Override
                        public void onTick(long millisUntilFinished) {

                        }

                        @Override
                        public void onFinish() {
                            Map<String, Object> paramMap = new HashMap<>();
                            // User id and type are logged as empty strings. The screen name is the
                            // full class name with "Activity" and "Fragment" removed, giving
                            // com.sysabex.fragment.menu.SelectionReports, because replace is
                            // case-sensitive and leaves the lowercase package part.
                            paramMap.put(Parameter.user_id, "");
                            paramMap.put(Parameter.user_type, "");
                            paramMap.put(Parameter.screen_id, SelectionReportsFragment.this.getClass().getName());
                            paramMap.put(Parameter.screen_name, SelectionReportsFragment.this.getClass().getName().replace("Activity", "").replace("Fragment", ""));
                            paramMap.put(Parameter.screen_class, SelectionReportsFragment.this.getClass().getName());
                            paramMap.put(Parameter.search_term, newText);
                            new Analytics(MobileBottomSheetLayout.this.getContext()).logEvent(Name.search, paramMap);
                        }
                    };
                    cntr.start();
                    return true;
                }
            });
        }

        /**
         * Sets clickMobileOk before dismiss() so the dismiss listener keeps the selection. With
         * isEmpty the stored selection is cleared; otherwise a snapshot from getMobiles is stored,
         * its aliases are shown on one middle-ellipsized line, and the plain border replaces the
         * red one.
         */
        private void setOkMobileListener() {
            okMobileButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setClickMobileOk(true);
                    if (isEmpty) {
                        Config.selectedMobileListReports = null;
                        selectedMobilesTW.setText(getString(R.string.choose_mobile));
                    } else {
                        Config.selectedMobileListReports = getMobiles();
                        selectedMobilesTW.setText(getMobileAliasString());
                        selectedMobilesTW.setMaxLines(1);
                        selectedMobilesTW.setEllipsize(TextUtils.TruncateAt.MIDDLE);
                        spinnerMobilesReport.setBackground(getContext().getResources().getDrawable(R.drawable.border));
                    }
                    mobileAdapter.notifyDataSetChanged();
                    dismiss();
                }
            });
        }

        /**
         * Clears the flag on every mobile in the current list and marks the selection empty; OK
         * stays visible so the clearing can be confirmed.
         */
        public void setRemoveSelectionListener() {
            removeSelection.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (int i = 0; i < mobileList.size(); i++) {
                        mobileList.get(i).setSelected(false);
                    }
                    mobileAdapter.UpdateData(mobileList);
                    isEmpty = true;
                    showRemoveSelection(false);
                    showOkMobile(true);
                }
            });
        }

        /**
         * Marks mobiles selected, resets the search text, and shows both OK and remove-selection.
         */
        public void setSelectAllListener() {
            selectAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        // Selects the adapter entries whose alias matches a mobile in the list
                        mobileList.stream().forEach(s -> mobileAdapter.myDataset.stream()
                                .filter(item -> s.getAlias().equals(item.getAlias()))
                                .peek(item -> item.setSelected(true))
                                .collect(Collectors.toList()));
                    } else {
                        // Marks each mobileList entry whose alias appears in the adapter's data.
                        // If mobileList holds A, B and C and the adapter holds only B, only B is
                        // marked.
                        for (int i = 0; i < mobileList.size(); i++) {
                            for (int j = 0; j < mobileAdapter.myDataset.size(); j++) {
                                if (mobileAdapter.myDataset.get(j).getAlias().equals(mobileList.get(i).getAlias())) {
                                    mobileList.get(i).setSelected(true);
                                    break;
                                }
                            }
                        }
                    }
                    searchView.setQuery("", false);
                    isEmpty = false;
                    showOkMobile(true);
                    mobileAdapter.UpdateData(mobileList);
                    showRemoveSelection(true);
                }
            });
        }

        public void showRemoveSelection(boolean visibility) {
            removeSelection.setVisibility(visibility ? View.VISIBLE : View.GONE);
        }

        public void showOkMobile(boolean visibility) {
            okMobileButton.setVisibility(visibility ? View.VISIBLE : View.GONE);
        }

        public void showSelectionMobiles() {
            selectionMobiles.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Inner dialog over groupList. selectedGroupId, groupChanged and groupNew decide what its OK
     * tap applies.
     */
    public class GroupBottomSheetLayout extends com.google.android.material.bottomsheet.BottomSheetDialog {
        private GroupAdapter groupAdapter;
        public TextView okGroupButton;
        private RecyclerView recyclerViewGroup;
        public LinearLayout selectionFrame;
        private View removeSelection;

        public GroupBottomSheetLayout(Context context) {
            super(context);
        }

        public GroupBottomSheetLayout(Context context, int theme) {
            super(context, theme);
        }

        /**
         * Same sizing as the mobile sheet: minimum and peek height are the display height minus
         * the top margin.
         */
        public void init() {
            view = ((LayoutInflater) getContext().getSystemService
                    (Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.bottom_sheet_select_group, null);
            recyclerViewGroup = (RecyclerView) view.findViewById(R.id.recyclerGroups);
            recyclerViewGroup.setHasFixedSize(true);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
            recyclerViewGroup.setLayoutManager(layoutManager);
            groupAdapter = new GroupAdapter(SelectionReportsFragment.this, groupList);
            recyclerViewGroup.setAdapter(groupAdapter);
            okGroupButton = view.findViewById(R.id.okGroup);
            selectionFrame = view.findViewById(R.id.selectionsFrameGroups);
            removeSelection = view.findViewById(R.id.remove_selection_group);
            int displayHeight = getContext().getResources().getDisplayMetrics().heightPixels;
            int restWidth = (int) getContext().getResources().getDimension(R.dimen.bottom_sheet_top_margin);
            int dialogWindowHeight = displayHeight - restWidth;
            view.setMinimumHeight(dialogWindowHeight);
            setContentView(view);
            setRemoveSelectionListener();
            setOkGroupListener();
            BottomSheetBehavior<View> behavior = BottomSheetBehavior.from((View) view.getParent());
            behavior.setPeekHeight(dialogWindowHeight);
        }

        /**
         * OK handles three cases. With no group (-1) it clears the group, restores the full mobile
         * list and clears the mobile choice. When a group is new or changed it stores it, switches
         * mobileList to its mobiles and clears the mobile choice. Otherwise it only dismisses, and
         * the earlier choice stays.
         */
        private void setOkGroupListener() {
            okGroupButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setClickGroupOk(true);
                    // With no mobile list this returns before dismiss(), so the sheet stays open
                    // with the flag already set.
                    if (mobileList == null)
                        return;
                    if (selectedGroupId == -1) {
                        Config.selectedReportGroup =null;
                        selectedGroupTW.setText(getString(R.string.choose_group));
                        mobileList = Config.mobileList;
                        isEmpty = true;
                        Config.selectedMobileListReports = null;
                        selectedMobilesTW.setText(getResources().getString(R.string.selectMobile));
                    } else if (groupChanged || groupNew) {
                        // selectedGroupId must be a valid index into groupList here.
                        Config.selectedReportGroup =groupList.get(selectedGroupId);
                        selectedGroupTW.setText(groupList.get(selectedGroupId).getGroupValue());
                        selectedGroupTW.setMaxLines(1);
                        selectedGroupTW.setEllipsize(TextUtils.TruncateAt.END);
                        mobileList = Config.selectedReportGroup.getMobiles();
                        isEmpty = true;
                        Config.selectedMobileListReports = null;
                        selectedMobilesTW.setText(getResources().getString(R.string.selectMobile));
                        // Clears the search text of the last mobile sheet so the next one shows
                        // the group's mobiles unfiltered.
                        if (mobile_bs != null)
                            if (mobile_bs.searchView.getQuery() != null || !mobile_bs.searchView.getQuery().equals("")) {
                                mobile_bs.searchView.setQuery("", false);
                                mobile_bs.searchView.clearFocus();
                            }
                    }
                    dismiss();
                }
            });
        }

        /**
         * Resets the group and mobile choice like the -1 path of OK. Because clickGroupOk is not
         * set, the dismiss listener then also clears every group's flag and replaces the label
         * with the selectGroup text.
         */
        private void setRemoveSelectionListener() {
            removeSelection.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedGroupId = -1;
                    Config.selectedReportGroup =null;
                    selectedGroupTW.setText(getString(R.string.choose_group));
                    mobileList = Config.mobileList;
                    isEmpty = true;
                    Config.selectedMobileListReports = null;
                    selectedMobilesTW.setText(getResources().getString(R.string.selectMobile));
                    selectionFrame.setVisibility(View.GONE);
                    dismiss();
                }
            });
        }
    }

    /**
     * Drops the view and list references and clears Config.selectedMobileListReports;
     * Config.selectedReportGroup is cleared instead in handler.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        selectedGroupTW = null;
        selectedMobilesTW = null;
        reportTitle = null;
        backButton = null;
        groupFrame = null;
        mobileFrame = null;
        pointFrame = null;
        dateFrame = null;
        hourKFrame = null;
        speedFrame = null;
        distanceFrame = null;
        timeFrame = null;
        distanceFlag = null;
        hourKFlag = null;
        minTime = null;
        minDistance = null;
        speedFilter = null;
        pointCustomerCB = null;
        pointCloseCB = null;
        speedFlag = null;
        createButton = null;
        selectDateLayout = null;
        dateSpinner = null;
        dateIntervals = null;
        startDate = null;
        endDate = null;
        Config.selectedMobileListReports = null;
        selectedMobilesString = null;
        minDistanceString = null;
        minTimeString = null;
        speedFilterString = null;
        startDateString = null;
        endDateString = null;
        selectedGroup = null;
        selectedPlate = null;
        groupList = null;
        mobileList = null;
        spinnerGroupsReport = null;
        spinnerMobilesReport = null;
        selectedGroupTW = null;
        selectedMobilesTW = null;
        mobile_bs = null;
        group_bs = null;
        // Resets both dismissal flags so a later instance starts with none pending.
        clickGroupOk = clickMobileOk = false;
        file_name = null;
        mProgressDialog = null;
        groupNew = false;
        groupChanged = false;
    }

    /**
     * The point listeners reach the paired checkbox through these getters.
     */
    public CheckBox getPointCustomerCB() {
        return pointCustomerCB;
    }

    public CheckBox getPointCloseCB() {
        return pointCloseCB;
    }

    public int getWaitingTime() {
        return waitingTime;
    }

    public TextView getStartDate() {
        return startDate;
    }

    public TextView getEndDate() {
        return endDate;
    }

    public String getSpeedFilterString() {
        return speedFilterString;
    }

    public void setSpeedFilterString(String speedFilterString) {
        this.speedFilterString = speedFilterString;
    }

    public TextView getSpeedFilter() {
        return speedFilter;
    }

    public String getMinTimeString() {
        return minTimeString;
    }

    public void setMinTimeString(String minTimeString) {
        this.minTimeString = minTimeString;
    }

    public TextView getMinTime() {
        return minTime;
    }

    public String getMinDistanceString() {
        return minDistanceString;
    }

    public void setMinDistanceString(String minDistanceString) {
        this.minDistanceString = minDistanceString;
    }

    public TextView getMinDistance() {
        return minDistance;
    }

    /**
     * The group sheet's OK listener and the dismiss listener share this flag through these
     * accessors.
     */
    public void setClickGroupOk(Boolean clickGroupOk) {
        this.clickGroupOk = clickGroupOk;
    }

    public Boolean getClickGroupOk() {
        return clickGroupOk;
    }

    public Boolean getClickMobileOk() {
        return clickMobileOk;
    }

    public void setClickMobileOk(Boolean clickMobileOk) {
        this.clickMobileOk = clickMobileOk;
    }
}
