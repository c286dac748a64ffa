/*
 * Holds the app's session state as public static fields: the current user, mobiles, groups,
 * points, report and trip selections, map positions, UI switches and open dialogs. It also holds
 * helpers that read or reset that state. Screens write these fields directly and other screens
 * read them, so values live across activities until clearAllData clears the session part. Lookup
 * helpers search the cached mobileList, groupList and customerPointList, using streams on API 24
 * and above and an equal plain loop below it. Other helpers format and parse dates, set up date
 * pickers, manage one shared loading dialog, and set camera, margins and map type for both Google
 * and Huawei maps.
 */
package com.sysabex.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.huawei.hms.maps.HuaweiMap;
import com.sysabex.R;
import com.sysabex.adapter.StreamUtil;
import com.sysabex.dssgate.DGTheme;
import com.sysabex.model.Address;
import com.sysabex.model.CustomerPoint;
import com.sysabex.model.Event;
import com.sysabex.model.Group;
import com.sysabex.model.Mobile;
import com.sysabex.model.Notification;
import com.sysabex.model.NotificationSettings;
import com.sysabex.model.PerformanceEvent;
import com.sysabex.model.Positions;
import com.sysabex.model.Report;
import com.sysabex.model.ReportGroup;
import com.sysabex.model.Settings;
import com.sysabex.model.TotalScore;
import com.sysabex.model.Trip;
import com.sysabex.model.TripData;
import com.sysabex.model.User;
import com.sysabex.model.UserNotification;
import com.sysabex.model.UserNotificationDay;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.concurrent.TimeUnit;
import java.util.stream.IntStream;

public class Config {

    /**
     * Stays null until some caller assigns it; clearAllData does not reset it, so it outlives a
     * session clear.
     */
    public static String deviceID = null;
    public static Group selectedReportGroup;
    public static Report selectedReport;
    public static Event selectedEvent;
    public static TripData selectedTripData;
    public static Trip showTrip = null;
    /**
     * Holds the performance events for the current selection; clearAllData nulls it.
     */
    public static List<PerformanceEvent>selectedPerforamnceEventList = null;
    public static FragmentManager FragmentManager;
    public static User user;
    public static Group activeGroup;
    public static List<Group> groupList;
    public static Group filter_group = null;
    public static Group selectedGroupPerformance = null;
    public static Group selectedGroupTrip = null;
    public static CustomerPoint activePoint;
    public static CustomerPoint selectedPoint;
    public static Address activeAddress;
    public static String activeAddressStr;
    public static Mobile activeMobile;
    public static Mobile selectedMobilePerformance;
    public static Mobile selectedMobileTrip;
    public static Mobile selectedMobileReport;
    public static TotalScore selectedMobileTotalScore;
    public static Notification selectedNotification;
    /**
     * Starts at 40, and clearAllData puts it back to 40 rather than null, so the status filter
     * always has a value.
     */
    public static int filter_status_code = 40;
    public static List<TripData> showTripDaysTrips = null;
    public static List<String> dateIntervalSelectionTrips;
    public static List<String> dateIntervalSelectionPerformance;
    public static List<String> dateIntervalSelectionReports;
    public static List<String> supportList;
    public static List<Mobile> selectedMobileListReports;
    public static List<Event> events;
    public static List<Positions> allTripsPositions;
    public static ConnectionChangeReceiver connectionChangeReceiver;

    // settings
    public static String language;
    /**
     * Created lazily by getAppSettings with the first context passed in, and never cleared by
     * clearAllData.
     */
    public static AppSettings appSettings;
    public static Settings settings;
    /**
     * Fixed name of the settings file; it is final, so every caller sees the same name.
     */
    public static final String settings_file_name = "settings_v1_2";
    // point
    public static String pointUpdateRadius = null;
    public static String pointAddRadius = null;
    public static LatLng pointUpdatePosition = null;
    /**
     * Huawei twin of pointUpdatePosition; clearAllData resets the Google value but leaves this
     * one.
     */
    public static com.huawei.hms.maps.model.LatLng pointUpdatePositionHMS = null;
    public static LatLng pointAddPosition = null;
    /**
     * Huawei twin of pointAddPosition; like pointUpdatePositionHMS, it survives clearAllData.
     */
    public static com.huawei.hms.maps.model.LatLng pointAddPositionHMS = null;
    public static String namePointAdd = null;
    public static String selectedSupport = null;
    // notifications
    public static UserNotification userNotification;
    public static UserNotificationDay userNotificationDay;
    public static List<UserNotificationDay> userNotificationDayList;
    public static List<NotificationSettings> notificationSettings;
    // reports group
    public static List<ReportGroup> reportGroupList;
    // point tag
    public static Marker currentMarker;
    // analitics
    public static FirebaseAnalytics analytics;
    // mobile list
    public static List<Mobile> mobileList;
    /**
     * Kept apart from mobileList; the lookup helpers search only mobileList and never this list.
     */
    public static List<Mobile> mobileAllList;
    public static String sss_uri = "https://fleet.example/vts/faq";
    public static String user_guide_uri_tr = "https://fleet.example/docs/Mobil_Uygulama_Kullanim_Klavuzu.pdf";
    public static String user_guide_uri_en = "https://fleet.example/docs/Mobile_App_User_Manual.pdf";
    public static String device_guide_uri_tr = "https://fleet.example/docs/Cihaz_Kullanim_Kilavuzu.pdf";
    public static String device_guide_uri_en = "https://fleet.example/docs/Device_User_Manual.pdf";
    // app background flag
    public static Boolean appBackground = false;
    // customer point list for map
    public static List<CustomerPoint> customerPointList;
    // point list has changed
    public static boolean changedPointList = false;


    /**
     * Fixed locales built once; being final, they can be compared by reference wherever they are
     * handed out.
     */
    public static final Locale trlocale = new Locale("tr", "TR");
    public static final Locale enlocale = new Locale("en", "EN");

    // zoom reference
    public static float maxZoomReference = 17f;
    /**
     * Fixed centre used by googleDefaultTRZoom; the Huawei copy below holds the same coordinates
     * for HuaweiMap.
     */
    public static LatLng turkeyPosition = new LatLng(38.9637, 35.2433);
    public static com.huawei.hms.maps.model.LatLng
            turkeyHMSPosition = new com.huawei.hms.maps.model.LatLng(38.9637, 35.2433);

    // map positions for mobile
    public static LatLngBounds.Builder defaultLatLngBoundsBuilder = null;
    public static com.huawei.hms.maps.model.LatLngBounds.Builder
            defaultHMSLatLngBoundsBuilder = null;

    // my position
    public static LatLng myPosition = null;
    public static com.huawei.hms.maps.model.LatLng myHMSPosition = null;

    // selected mobile
    public static boolean mobileS = false;
    // marker switch for point
    public static Boolean is_point_switch = false;
    // marker switch for mobile tag
    public static Boolean is_mobile_tag_switch = false;
    // traffic switch for map
    public static Boolean is_traffic_switch = false;
    // marker cluster switch for mobiles
    public static Boolean is_mobile_cluster_switch = false;
    // marker cluster switch for points
    public static Boolean is_point_cluster_switch = false;

    // current dialog for options button on mobiles screen
    public static Dialog mobileOptionsDialog = null;
    // progress dialog for message loading
    public static Dialog progressDialogMessages = null;
    // directions dialog
    public static Dialog directionsDialog = null;

    public static boolean focusPoint = false;
    public static boolean focusMobile = false;
    public static boolean focusAddress = false;
    public static boolean fromMobiles = false;
    public static boolean clickClose = false;

    /**
     * Starts as an empty list rather than null, so callers can add to it at once; clearAllData
     * does not touch it.
     */
    public static List<Mobile> pointList = new ArrayList<Mobile>();

    // selection flags
    public static boolean groupSelected = false;
    public static boolean performanceGroupSelected = false;
    public static boolean performanceMobileSelected = false;
    public static boolean tripGroupSelected = false;
    // date picker
    public static boolean performanceDateSelected = false;
    // filter for mobile
    public static boolean mobilesFiltered = false;
    // satellite parameter for map
    public static boolean satellite = false;
    // my location parameter for map
    public static boolean myLocation = false;
    // focus on map
    public static boolean focusClickMap = false;
    public static boolean focusClickTrip = false;
    // hold the status if new device added or not
    public static  boolean newMobileAdded = false;

    // icon bitmap cache
    public static LruCache<String, BitmapDescriptor> bitmapLruCache = null;
    /**
     * Huawei twin of bitmapLruCache, keyed by the same kind of string; both start null and must be
     * created before use.
     */
    public static LruCache<String, com.huawei.hms.maps.model.BitmapDescriptor>
            bitmapLruCacheHMS = null;

    // height of action bar / toolbar
    public static int actionBarHeight = 0;

    // date picker
    static DatePickerDialog datePickerDialogStartDate;
    /**
     * Package-private; showDatePickerDialog sets both pickers, their click listeners read them
     * back, and clearAllData nulls them.
     */
    static DatePickerDialog datePickerDialogEndDate;



    /**
     * Cuts list into consecutive chunks of at most size items; e.g. 5 items with size 2 gives [2,
     * 2, 1]. Size must be above zero, since i only moves forward by size. Each chunk is copied
     * into a new ArrayList, so it is not a live view of the source.
     */
    public static <T> List<List<T>> splitList(List<T> list, int size) {
        List<List<T>> splitList = new ArrayList<>();
        for (int i = 0; i < list.size(); i += size) {
            splitList.add(new ArrayList<>(list.subList(i, Math.min(list.size(), i + size))));
        }
        return splitList;
    }

    /**
     * Drops a trailing ".0" from a numeric string: "12.0" becomes "12" while "12.5" stays. Inputs
     * that fail isNotNull (null, blank, "null", "[]") are returned unchanged.
     */
    public static String trimmedString(String str) {
        if (!isNotNull(str)) {
            return str;
        }

        String trimmedString;
        // split takes a regex, so the dot must be escaped; an unescaped "." would match every
        // character.
        String array [] = str.split("\\.");
        if(array.length > 1  && array[1].equals("0")) {
            trimmedString = array[0];
        }
        else {
            trimmedString = str;
        }
        return trimmedString;
    }

    // clear all cached session data
    public static void clearAllData() {
        // Resets only per-session selections and caches. settings, appSettings, language,
        // analytics, the bitmap caches, the map switches, mobileAllList and the Huawei point
        // positions keep their values. Dialog fields are set to null without being dismissed.
        user = null;
        mobileList = null;
        groupList = null;
        activeMobile = null;
        activeGroup = null;
        selectedMobilePerformance = null;
        groupSelected = false;
        selectedMobileTotalScore = null;
        selectedMobileTrip = null;
        selectedMobileReport = null;
        selectedTripData = null;
        filter_group = null;
        filter_status_code = 40;
        performanceGroupSelected = false;
        selectedGroupPerformance = null;
        performanceMobileSelected = false;
        tripGroupSelected = false;
        selectedGroupTrip = null;
        dateIntervalSelectionTrips = null;
        dateIntervalSelectionPerformance = null;
        supportList = null;
        performanceDateSelected = false;
        mobilesFiltered = false;
        satellite = false;
        customerPointList = null;
        activePoint = null;
        activeAddress = null;
        activeAddressStr = null;
        reportGroupList = null;
        notificationSettings = null;
        events = null;
        selectedEvent = null;
        selectedReport = null;
        selectedReportGroup = null;
        selectedMobileListReports = null;
        selectedSupport = null;
        selectedPoint = null;
        pointUpdatePosition = null;
        pointUpdateRadius = null;
        pointAddRadius = null;
        pointAddPosition = null;
        namePointAdd = null;
        myLocation = false;
        focusClickMap = false;
        focusClickTrip = false;
        directionsDialog = null;
        mobileOptionsDialog = null;
        showTripDaysTrips = null;
        dateIntervalSelectionReports = null;
        newMobileAdded = false;
        selectedPerforamnceEventList = null;
        selectedNotification = null;
        userNotificationDayList = null;
        userNotificationDay = null;
        userNotification = null;
        datePickerDialogStartDate = null;
        datePickerDialogEndDate = null;
    }

    /**
     * Compares the mobile at index i exactly, without trimming, against both its alias and its
     * alias-plus-driver text; an index outside the list throws.
     */
    public static boolean isMobileAliasAt(List<Mobile> mm, String alias, int i) {
        return (mm.get(i).getAliasAndDriverInfo().equals(alias) ||
                mm.get(i).getAlias().equals(alias));
    }

    /**
     * Trims both sides before comparing, so "  Van 1 " matches an alias "Van 1"; alias must not be
     * null.
     */
    public static boolean isMobileAliasMatch(String alias, Mobile mobile) {
        return (mobile.getAliasAndDriverInfo().trim().equals(alias.trim()) ||
                mobile.getAlias().trim().equals(alias.trim()));
    }

    /**
     * Returns the position of the first mobile whose alias or alias-plus-driver text equals alias,
     * or -1. A null group means the global mobileList is searched. An empty or missing list
     * returns -1 early.
     */
    public static int findMobileIndexByAlias(String alias, Group group) {
        List<Mobile> mobiles = group == null ?
                mobileList : group.getMobiles();
        if (mobiles == null || mobiles.size() == 0) {
            return -1;
        }

        // java.util.stream exists only from API 24 (N), so older devices take the loop, which
        // gives the same first-match result.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            IntStream stream = IntStream.range(0, mobiles.size());
            return (stream.filter(i -> isMobileAliasAt(mobiles, alias, i))
                    .findFirst()
                    .orElse(-1));
        }
        else {
            for (int i = 0; i < mobiles.size(); i++) {
                if (mobiles.get(i).getAlias().equals(alias) ||
                        mobiles.get(i).getAliasAndDriverInfo().equals(alias))
                    return i;
            }
        }

        return -1;
    }

    /**
     * Matches on getGroupValue, not on the group's name or key, and returns the first match from
     * groupList or null when the list is empty or nothing matches.
     */
    public static Group findGroupByName(String groupName) {
        Group found = null;
        if (groupList == null || groupList.size() == 0) {
            return found;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Optional<Group> group = groupList.stream()
                    .filter(p -> p.getGroupValue().equals(groupName))
                    .findFirst();

            // The Optional is passed to StreamUtil.unwrapOrNull, so this branch hands back the
            // same kind of result as the loop below.
            return StreamUtil.unwrapOrNull(group);
        }
        else {
            for (Group group: groupList) {
                if (group.getGroupValue().equals(groupName)) {
                    found = group;
                    break;
                }
            }
        }

        return found;
    }

    /**
     * Searches only the global mobileList, comparing trimmed text through isMobileAliasMatch,
     * unlike findMobileIndexByAlias, which compares untrimmed. Returns null on an empty list or no
     * match.
     */
    public static Mobile findMobileByAlias(String alias) {
        Mobile found = null;
        if (mobileList == null || mobileList.size() == 0) {
            return found;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Optional<Mobile> group = mobileList.stream()
                    .filter(p -> isMobileAliasMatch(alias, p))
                    .findFirst();

            return StreamUtil.unwrapOrNull(group);
        }
        else {
            for (Mobile mobile: mobileList) {
                if (mobile.getAlias().trim().equals(alias.trim()) ||
                        mobile.getAliasAndDriverInfo().trim().equals(alias.trim())) {
                    found = mobile;
                    break;
                }
            }
        }

        return found;
    }

    /**
     * Returns the first customer point whose name equals pointName exactly, or null when
     * customerPointList is null, empty or has no match.
     */
    public static CustomerPoint findPointByName(String pointName) {
        CustomerPoint found = null;
        if (customerPointList == null || customerPointList.size() == 0) {
            return found;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Optional<CustomerPoint> point = customerPointList.stream()
                    .filter(p -> p.getName().equals(pointName))
                    .findFirst();

            return StreamUtil.unwrapOrNull(point);
        }
        else {
            for (CustomerPoint point : customerPointList) {
                if (point.getName().equals(pointName)) {
                    found = point;
                    break;
                }
            }
        }

        return found;
    }

    /**
     * Resolves the theme's actionBarSize once and caches it in actionBarHeight; 0 means not yet
     * resolved, so a theme that resolves to 0 is looked up again on every call.
     */
    public static int getActionBarHeight(Context context) {
        if (actionBarHeight == 0) {
            actionBarHeight = (int) context.getTheme()
                    .obtainStyledAttributes(new int[]{android.R.attr.actionBarSize})
                    .getDimension(0, 0f);
        }
        return actionBarHeight;
    }

    /**
     * Lazy singleton: the first call builds AppSettings with its context, and later calls return
     * that same object whatever context they pass.
     */
    public static AppSettings getAppSettings(Context context) {
        if(appSettings == null )
            appSettings = new AppSettings(context);

        return appSettings;
    }


    /**
     * Reloads when either cached object is missing. The AppSettings call must leave
     * Config.settings non-null, because the next step reads its language and would throw on null.
     * language is then cached beside it.
     */
    public static Settings getSettings(Context context) {
        if(settings == null || appSettings == null) {
            getAppSettings(context);
            getAppSettings(context).getSettings();

            language = settings.getLanguage();
        }
        return settings;
    }

    /**
     * Prefixes name with the current username so each account gets its own preferences key; with
     * no user set, getUser supplies a blank User instead of null.
     */
    public static String getSharedPreferencesName(String name) {
        return getUser().getUsername() + name;
    }

    /**
     * Treats null, whitespace-only, the literal "null" and the empty-list text "[]" all as
     * missing, checking each after trimming.
     */
    public static boolean isNotNull( String str ) {
        return str != null && !str.trim().equals("") && !str.trim().equals("null")
                && !str.trim().equals("[]");
    }

    public static boolean isGroupNamed(String name, Group group) {
        return group.getGroupValue().equals(name);
    }

    public static boolean isPointNamed(String name, CustomerPoint point) {
        return point.getName().equals(name);
    }

    /**
     * Calendar.add handles month and year rollover, so 30 days before the 10th lands in the
     * previous month.
     */
    private static Date dayBefore(Date date, int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DATE, -days);
        return calendar.getTime();
    }

    /**
     * Writes dd.MM.yyyy from a zero-based month. Day 5, month 3, year Y gives "05.04.Y". Month 9
     * gives "10" without padding, because only months 0 to 8 need a leading zero after the +1.
     */
    private static void setStringDateToEditText(int day, int monthOfYear, int year,
                                                TextView editText) {
        StringBuffer stringBuffer = new StringBuffer();
        if(String.valueOf(day).length() == 1) {
            stringBuffer.append("0");
        }
        stringBuffer.append(day).append(".");
        if(String.valueOf(monthOfYear).length() == 1 && monthOfYear < 9) {
            stringBuffer.append("0");
        }
        stringBuffer.append(monthOfYear + 1).append(".").append(year);
        editText.setText(stringBuffer.toString());
    }

    /**
     * Public entry to the formatter, used by the picker callback to write the chosen date into the
     * field.
     */
    public static void setDateText(int day, int monthOfYear, int year, TextView editText) {
        setStringDateToEditText(day, monthOfYear, year, editText);
    }

    /**
     * The field's hint picks the role. A start-date field defaults to 7 days ago when
     * is_point_switch is true, else 1 day when is_mobile_switch is true, else 30 days. An end-date
     * field defaults to today. Both Boolean arguments must be non-null because they are unboxed. A
     * hint matching neither string leaves the field untouched.
     */
    public static void showDatePickerDialog(Context context, Boolean is_point_switch,
                                            Boolean is_mobile_switch, TextView editText) {
        DatePickerDialog.OnDateSetListener dateFragment = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view,int year, int monthOfYear, int dayOfMonth) {
                Config.setDateText(dayOfMonth, monthOfYear, year, editText);
            }
        };
        if(editText.getHint().equals(context.getResources().getString(R.string.start_date))) {
            int last_days = is_point_switch ? 7 : is_mobile_switch ? 1 : 30;
            Date date = dayBefore(new Date(), last_days);
            Calendar calendar = Calendar.getInstance();

            calendar.setTime(date);
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);

            // The picker is stored in the static field so the click listener below shows this same
            // instance each time, keeping the last chosen date.
            datePickerDialogStartDate = new DatePickerDialog(context, R.style.DatePicker,
                    dateFragment, year, month, day);
            // Capping at now stops users from choosing a future date.
            datePickerDialogStartDate.getDatePicker().setMaxDate(new Date().getTime());

            // show the initial date in the TextView
            setStringDateToEditText(day, month, year, editText);

            editText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    datePickerDialogStartDate.show();
                }
            });
        }
        else if(editText.getHint().equals(context.getResources().getString(R.string.end_date))) {
            Calendar calendar = Calendar.getInstance();
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);

            // set current date to TextView
            setStringDateToEditText(day, month, year, editText);

            // Built after the text is set; both pickers share one listener that writes back into
            // the same editText.
            datePickerDialogEndDate = new DatePickerDialog(context, R.style.DatePicker, dateFragment,
                    year, month, day);
            datePickerDialogEndDate.getDatePicker().setMaxDate(new Date().getTime());

            editText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    datePickerDialogEndDate.show();
                }
            });
        }
    }

    /**
     * Never returns null: with no logged-in user it returns a new empty User each call, so changes
     * to that object are not kept.
     */
    public static User getUser() {
        return (user != null ? user : new User());
    }

    /**
     * Falls back to a new group with empty name, key and value when no filter is set, so callers
     * can read its fields without a null check.
     */
    public static Group getFilterGroup() {
        if(Config.filter_group != null) {
            return Config.filter_group;
        }

        Group group = new Group();
        group.setGroupName("");
        group.setGroupKey("");
        group.setGroupValue("");

        return group;
    }

    public static String getGroupName() {
        return getFilterGroup().getGroupValue();
    }

    /**
     * Output uses day-first dotted form, which differs from the ISO-like pattern stringToDate
     * parses, so the two are not inverses.
     */
    public static String dateToString(Date date){
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
        String strDate = dateFormat.format(date);
        return strDate;
    }

    /**
     * Parses with the default locale and time zone; a string not in yyyy-MM-dd HH:mm:ss form is
     * logged and gives null.
     */
    public static Date stringToDate(String str){
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date date = dateFormat.parse(str);
            System.out.println("Date: " + date);
            return  date;
        } catch (ParseException e) {
            FSLog.setLog(e.getMessage());
            return null;
        }
    }

    /**
     * Returns whole days from start to end, rounded toward zero by TimeUnit.convert, so 36 hours
     * gives 1 and -36 hours gives -1. An end before start is negative. A parse failure is logged
     * and gives 0.
     */
    public static int countDays(String start, String end, SimpleDateFormat dateFormat) {
        Date date1;
        String dateStart = start;
        String dateStop = end;

        int days = 0;

        try {
            date1 = dateFormat.parse(dateStart);
            Date d2 = dateFormat.parse(dateStop);

            //in milliseconds
            long diff = d2.getTime() - date1.getTime();
            days = (int) TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
        } catch (ParseException e) {
            FSLog.setLog(e.getMessage());
        }

        return days;
    }

    /**
     * Slices a four-digit year, two-digit month and two-digit day at the given offsets; for
     * yyyy-MM-dd text the offsets are 0, 5 and 8. The result is "day monthName year". Offsets past
     * the string's end throw.
     */
    public static String getDateStr(Activity context, String date,
                                    int startIndex, int monthIndex, int endIndex) {

        String year = date.substring(startIndex, startIndex + 4);
        String monthNumber = date.substring(monthIndex, monthIndex + 2);
        String day = date.substring(endIndex, endIndex + 2);

        return (day + " " + monthString(monthNumber, context) + " " + year);
    }

    /**
     * Maps "01" to "12" to localized month names; any other text, including unpadded "1", gives an
     * empty string.
     */
    public static String monthString(String monthNumber, Context context) {
        String month = "";
        switch (monthNumber) {
            case "01":
                month = context.getResources().getString(R.string.january);
                break;
            case "02":
                month = context.getResources().getString(R.string.february);
                break;
            case "03":
                month = context.getResources().getString(R.string.march);
                break;
            case "04":
                month = context.getResources().getString(R.string.april);
                break;
            case "05":
                month = context.getResources().getString(R.string.may);
                break;
            case "06":
                month = context.getResources().getString(R.string.june);
                break;
            case "07":
                month = context.getResources().getString(R.string.july);
                break;
            case "08":
                month = context.getResources().getString(R.string.august);
                break;
            case "09":
                month = context.getResources().getString(R.string.september);
                break;
            case "10":
                month = context.getResources().getString(R.string.october);
                break;
            case "11":
                month = context.getResources().getString(R.string.november);
                break;
            case "12":
                month = context.getResources().getString(R.string.december);
                break;
        }
        return month;
    }

    /**
     * Controls one shared loading dialog. A title failing isNotNull dismisses the current one. Any
     * non-null title then shows a new non-cancelable loader if none is open, so an empty title
     * dismisses and reopens, while null only dismisses. Exceptions, e.g. from a finished activity,
     * are caught and ignored.
     */
    public static void progressDialogMessage(Context context, String title) {
        try {
            if(progressDialogMessages != null && !isNotNull(title)) {
                progressDialogMessages.dismiss();
                progressDialogMessages = null;
            }
            if(context != null && progressDialogMessages == null && title != null) {
                progressDialogMessages = new Dialog(context);
                progressDialogMessages.setContentView(R.layout.loader);
                progressDialogMessages.getWindow().setBackgroundDrawableResource(
                        android.R.color.transparent);
                progressDialogMessages.setCancelable(false);
                progressDialogMessages.show();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Builds a DGTheme from fixed platform and app colour and drawable resources; the lint
     * suppression covers passing colour resource ids to these setters.
     */
    @SuppressLint("ResourceType")
    public static DGTheme getDigitalGateTheme() {
        return new DGTheme.Builder()
                .setPopUpBottomColor(android.R.color.black)
                .setPopUpTopColor(R.color.default_membership_bg)
                .setPopupTitleLabelColor(R.color.black)
                .setPopupDescriptionTextColor(android.R.color.holo_red_dark)
                .setRoundedFillButtonBackgroundColor(android.R.color.holo_green_dark)
                .setRoundedFillButtonTextColor(android.R.color.black)
                .setRoundedTransparentButtonBorderColor(android.R.color.black)
                .setRoundedTransparentButtonTextColor(android.R.color.holo_red_light)
                .setBackgroundColor(R.color.default_membership_bg)
                .setTitleLabelColor(android.R.color.holo_red_dark)
                .setDescriptionTextColor(android.R.color.holo_orange_dark)
                .setCheckBoxPassiveIcon(R.drawable.dg_checkbox_normal)
                .setPositiveButtonBackgroundColor(android.R.color.darker_gray)
                .setPositiveButtonTextColor(android.R.color.black)
                .setRegisterIcon(R.drawable.dg_icon_bin)
                .build();
    }

    /**
     * Uses only the address name; a name failing isNotNull yields an empty string rather than
     * null.
     */
    public static String getStringAddress(Address address) {
        StringBuilder addressBuilder = new StringBuilder();

        if (isNotNull(address.getName())) {
            addressBuilder.append(address.getName());
        }

        return addressBuilder.toString();
    }

    /**
     * Moves the Huawei camera at once, without animation, to the fixed turkeyHMSPosition at a zoom
     * chosen by screen width.
     */
    public static void huaweiDefaultTRZoom(Context context, HuaweiMap hMap) {
        float zoom =  getDefaultZoomForDevice(context);
        hMap.moveCamera(com.huawei.hms.maps.CameraUpdateFactory
                .newLatLngZoom(turkeyHMSPosition, zoom));
    }


    /**
     * Google-map counterpart of huaweiDefaultTRZoom, using turkeyPosition and the same width-based
     * zoom.
     */
    public static void googleDefaultTRZoom(Context context, GoogleMap gMap) {
        float zoom =  getDefaultZoomForDevice(context);
        gMap.moveCamera(CameraUpdateFactory
                .newLatLngZoom(turkeyPosition, zoom));
    }

    /**
     * Despite its name, density holds the display width in pixels. Below 480 gives 2.7, below 720
     * gives 3.2, otherwise 4.2; e.g. width 600 gives 3.2.
     */
    public static float getDefaultZoomForDevice(Context context) {
        float zoom_turkey = 4.2f;
        int density = ((WindowManager) context.getApplicationContext()
                .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
        if(density < 480) {
            zoom_turkey = 2.7f;
        }
        else if(density < 720) {
            zoom_turkey = 3.2f;
        }

        return zoom_turkey;
    }

    /**
     * Applies margins only when the view's layout params support them; otherwise it does nothing.
     * requestLayout is needed for the new margins to take effect.
     */
    public static void setMapMargins(View view, int left, int top, int right, int bottom) {
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p =
                    (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            p.setMargins(left, top, right, bottom);
            view.requestLayout();
        }
    }


    /**
     * Check if pdf file could be opened.
     * @param context the application context.
     * @return true if it could be read.
     */
    public static boolean canDisplayPdf(Context context) {
        // True when at least one installed activity accepts a default ACTION_VIEW for the
        // application/pdf MIME type.
        PackageManager packageManager = context.getPackageManager();
        Intent testIntent = new Intent(Intent.ACTION_VIEW);
        testIntent.setType("application/pdf");
        List list = packageManager.queryIntentActivities(testIntent,
                PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }

    /**
     * Duplicates collapse into one entry and list order is not kept; list must not be null.
     */
    public static <T> HashSet<T> convertListToSet(List<T> list) {
        return  new HashSet<>(list);
    }

    /**
     * Codes 4 and 1 are GoogleMap.MAP_TYPE_HYBRID and MAP_TYPE_NORMAL; checking the current type
     * first skips setting a type the map already shows.
     */
    public static void setMapType(GoogleMap mGMap) {
        if(satellite) {
            if(mGMap.getMapType() != 4) {
                mGMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
            }
        } else if(mGMap.getMapType() != 1) {
            mGMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        }
    }

    /**
     * Same satellite-driven choice as setMapType, applied to a HuaweiMap with the same numeric
     * type checks.
     */
    public static void setHMSMapType(HuaweiMap mMap) {
        if(Config.satellite) {
            if(mMap.getMapType() != 4) {
                mMap.setMapType(HuaweiMap.MAP_TYPE_HYBRID);
            }
        } else if(mMap.getMapType() != 1){
            mMap.setMapType(HuaweiMap.MAP_TYPE_NORMAL);
        }
    }

}
