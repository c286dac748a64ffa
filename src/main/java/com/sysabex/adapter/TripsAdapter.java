/*
 * Builds the outer trip list grouped by day. UpdateData expands a start and end date string into a
 * list of days, latest first, and loads one Trip for that span through FetchTrips. It sums that
 * trip's totals into the public speed, distance and time fields, and makes one TripDay for each
 * date on which trips start. Each bound row shows a Today, Yesterday or dd.MM.yyyy label and
 * passes the day's Trip and TripData list to its own nested TripDayAdapter. Days are compared as
 * yyyy-MM-dd strings from dayStr, and a trip belongs to a day when its start timestamp begins with
 * that day's digits.
 */
package com.sysabex.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.huawei.hms.locationSdk.x1;
import com.sysabex.R;
import com.sysabex.activity.MainActivity;
import com.sysabex.db.FetchTrips;
import com.sysabex.fragment.trips.ShowAllTripsFragment;
import com.sysabex.fragment.trips.ShowAllTripsHMSFragment;
import com.sysabex.fragment.trips.TripSelectedFragment;
import com.sysabex.model.Trip;
import com.sysabex.model.TripData;
import com.sysabex.model.TripDay;
import com.sysabex.util.Config;
import com.sysabex.util.FSLog;
import com.sysabex.util.ServiceUtil;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

public class TripsAdapter extends RecyclerView.Adapter<TripsAdapter.MyViewHolder> {

    /**
     * True once myDataset holds at least one day. UpdateData resets it and it is recomputed after
     * each day is added.
     */
    public Boolean hasItem = false;
    /**
     * Results of the last UpdateData, all zero when no trip is found. distanceTotal and timeTotal
     * come from the trip, speedMax is the trip's maximum, and averageSpeed ends as the mean of
     * each entry's average speed, so entries at 40 and 60 give 50.
     */
    public float speedMax = 0, distanceTotal = 0,
            timeTotal = 0, averageSpeed = 0;
    /**
     * Count of TripData entries in the fetched trip, used as the divisor for averageSpeed.
     */
    int totalItemCount = 0;
    private List<TripDay> myDataset = new ArrayList<>();
    /**
     * Days of the requested range, latest first, as built by setDayList.
     */
    private List<Date> dates = new ArrayList<>();
    private String startDate, endDate;
    private Context context;

    public TripsAdapter(Context context) {
        this.context = context;
    }

    /**
     * True when myDataset already has a TripDay with the same day string, which keeps one row per
     * day. API N and later use a stream with TripPredicate code 0, and older versions use a loop.
     */
    private boolean contains(final TripDay day) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return StreamUtil.unwrapOrNull(myDataset.stream().filter(new TripPredicate(day, 0)).findFirst()) != null;
        } else {
            for (int i = 0; i < myDataset.size(); i++) {
                if (myDataset.get(i).getDay().equals(day.getDay())) {
                    return true;
                }
            }
        }
        return false;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView date, showAllOnMap;
        public FrameLayout frameLayout;
        public RecyclerView recyclerView;
        public TripDayAdapter mAdapter;

        /**
         * Each row owns one TripDayAdapter, created with the holder and refilled on every bind
         * through setDates.
         */
        public MyViewHolder(View v) {
            super(v);
            date = v.findViewById(R.id.day);
            recyclerView = v.findViewById(R.id.tripDayRecycler);
            showAllOnMap = v.findViewById(R.id.showAllonMap);
            frameLayout = v.findViewById(R.id.tripDetailFrame);
            mAdapter = new TripDayAdapter(context);
            recyclerView.setAdapter(mAdapter);
            showShowAllOnMap(false);
            showAllOnMap.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Copies the nested adapter's rows into a new list and shares that list and
                    // the trip through Config before opening the show-all fragment, using the HMS
                    // variant when ServiceUtil.isHMS returns true.
                    Config.showTripDaysTrips = new ArrayList<>(mAdapter.myDataset);
                    Config.showTrip = mAdapter.trip;
                    if (ServiceUtil.isHMS(context))
                        MainActivity.Current.changeFragment(ShowAllTripsHMSFragment.newInstance(), "ShowAllTrips", "ShowAllTripsFragment", null);
                    else
                        MainActivity.Current.changeFragment(ShowAllTripsFragment.newInstance(), "ShowAllTrips", "ShowAllTripsFragment", null);

                }
            });
        }

        private void setRecyclerView() {
            recyclerView.setHasFixedSize(true);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(linearLayoutManager);
        }

        /**
         * The visibility change is posted through MainActivity.Current.runOnUiThread rather than
         * applied directly, which needs MainActivity.Current to be set when the holder is built.
         */
        private void showShowAllOnMap(final boolean isMulti) {
            MainActivity.Current.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isMulti) {
                        showAllOnMap.setVisibility(View.VISIBLE);
                    } else {
                        showAllOnMap.setVisibility(View.GONE);
                    }
                }
            });
        }

        @SuppressLint("SetTextI18n")
        public void setData(TripDay tripDay) {
            // The day is yyyy-MM-dd from dayStr and is rearranged to dd-MM-yyyy for getDateStr.
            // Today and yesterday are found by comparing against dayStr of the current date and of
            // the day before. All three branches show the show-all link.
            String parts[] = tripDay.getDay().split("-", 3);
            String year = parts[0];
            String month = parts[1];
            String day = parts[2];
            String dns = tripDay.getDay();
            String trip = day + "-" + month + "-" + year;

            if (tripDay.getDay().equals(dayStr(new Date()))) {
                date.setText(context.getResources().getString(R.string.today));
                showShowAllOnMap(true);
            } else if (tripDay.getDay().equals(dayStr(dayBefore(new Date())))) {
                date.setText(context.getResources().getString(R.string.yesterday));
                showShowAllOnMap(true);
            } else {
                date.setText(getDateStr(trip));
                showShowAllOnMap(true);
            }
            // Sets a fixed size and a new vertical LinearLayoutManager on every bind.
            setRecyclerView();
        }
    }

    /**
     * Takes "dd-MM-yyyy" and returns "dd.MM.yyyy" from fixed positions 0-1, 3-4 and 6-9. Input
     * shorter than ten characters throws.
     */
    private String getDateStr(String day) {
        return day.substring(0, 2) + "." + day.substring(3, 5) + "." + day.substring(6, 10);
    }

    /**
     * Called for each date by TripDayConsumer. It keeps the entries whose start timestamp matches
     * the date, and adds a TripDay only when that list is non-empty and the day is not already
     * present. Collectors.toList does not return null, so only the size check decides.
     */
    void addTripDay(List<TripData> tripDataList, Trip trip, Date date) {
        List<TripData> list = tripDataList.stream().filter(new TripPredicate(date, 1)).
                collect(Collectors.toList());

        if (list != null && list.size() > 0) {
            TripDay tripDay = new TripDay();
            tripDay.setDay(dayStr(date));
            tripDay.setTrip(trip);
            tripDay.setTripDataList(list);

            try {
                if (!contains(tripDay)) {
                    myDataset.add(tripDay);
                }
            } catch (ArrayIndexOutOfBoundsException ex) {
                FSLog.setLog(ex.getMessage());
            }
        }
        hasItem = myDataset != null && myDataset.size() > 0;
    }

    /**
     * A null start timestamp never matches. Otherwise the day's yyyy-MM-dd has its dashes removed,
     * and the timestamp must begin with the resulting yyyyMMdd.
     */
    static boolean matchesStartDate(Date dateNow, TripData tripData) {
        return tripData.getStartPosTimeStamp() != null &&
                tripData.getStartPosTimeStamp().startsWith(dayStr(dateNow).replaceAll("-", ""));
    }

    static boolean sameDay(TripDay dayToCheck, TripDay it) {
        return it.getDay().equals(dayToCheck.getDay());
    }

    /**
     * Uses a Calendar in the default time zone, so month and year boundaries roll over correctly.
     */
    public static Date dayBefore(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.add(Calendar.DATE, -1);

        return c.getTime();
    }

    public static Date dayAfter(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.add(Calendar.DATE, 1);
        return c.getTime();
    }

    // date format: yyyy-MM-dd
    public static String dayStr(Date date) {
        // A new formatter is made on each call, so no formatter state is shared. Any exception,
        // for example from a null date, is logged and an empty string is returned.
        String rv = "";
        DateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        try {
            rv = simpleDateFormat.format(date);
        } catch (Exception ex) {
            FSLog.setLog(ex.getMessage());
        }
        return rv;
    }

    private void setDates(MyViewHolder myViewHolder, int position) {
        // Passes the day's Trip and TripData list to the row's nested adapter, which sorts them
        // and refreshes itself.
        myViewHolder.mAdapter.UpdateData(myDataset.get(position).getTrip(), myDataset.get(position).getTripDataList());
    }

    /**
     * Replaces myDataset with an empty list and rebuilds dates by stepping back one day from
     * endDate until dayStr equals startDate. Both strings are yyyy-MM-dd, and a three-day range
     * gives three dates with the end day first. An unparseable endDate is logged and leaves dates
     * empty.
     */
    private void setDayList() {
        myDataset = new ArrayList<>();
        dates = new ArrayList<>();

        if (TripSelectedFragment.instance.choice == 5) {
            try {
                Date date = new SimpleDateFormat("yyyy-MM-dd").parse(endDate);
                dates.add(date);
                while (!dayStr(date).equals(startDate)) {
                    date = dayBefore(date);
                    dates.add(date);
                }
            } catch (ParseException ex) {
                FSLog.setLog(ex.getMessage());
            }
        } else {
            try {
                Date date = new SimpleDateFormat("yyyy-MM-dd").parse(endDate);
                dates.add(date);
                while (!(dayStr(date).equals(startDate))) {
                    date = dayBefore(date);
                    dates.add(date);
                }
            } catch (ParseException ex) {
                FSLog.setLog(ex.getMessage());
            }
        }
    }

    /**
     * The steps must run in this order: reset the totals, build the dates, fetch the trip,
     * accumulate the totals, group by day, then average.
     */
    public void UpdateData(String startDate, String endDate) {
        this.speedMax = 0;
        this.distanceTotal = 0;
        this.timeTotal = 0;
        this.averageSpeed = 0;
        this.totalItemCount = 0;

        this.startDate = startDate;
        this.endDate = endDate;

        this.hasItem = false;
        setDayList();

        if (dates == null || dates.size() == 0)
            return;

        // The range is rewritten from the built dates: startDate becomes the earliest day (the
        // last element), and endDate becomes the day after the latest one. Both go to FetchTrips.
        this.startDate = dayStr(dates.get(dates.size() - 1));
        this.endDate = dayStr(dayAfter(dates.get(0)));
        FetchTrips fetchTrips = new FetchTrips(context, this.startDate, this.endDate);
        Trip trip = fetchTrips.getTrip();

        // A missing trip or an empty entry list returns with all totals at zero and no days.
        if (trip == null || trip.getDataTrip() == null || trip.getDataTrip().size() == 0)
            return;

        List<TripData> tripDataList = trip.getDataTrip();
        if (tripDataList == null)
            return;

        distanceTotal += trip.getDistanceTotal();
        timeTotal += trip.getTimeTotal();
        totalItemCount += tripDataList.size();
        for (TripData tripData : tripDataList) {
            averageSpeed += tripData.getSpeedAvg();
        }

        // Because speedMax was reset to 0 above, this keeps the trip's maximum whenever it is
        // positive.
        if (trip.getSpeedMax() > speedMax) {
            speedMax = trip.getSpeedMax();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Each date goes through TripDayConsumer to addTripDay, which updates myDataset and
            // hasItem.
            dates.stream().forEach(new TripDayConsumer(this, tripDataList, trip));
        } else {
            // Inline loop for versions before API N. It matches each entry's start timestamp
            // against the date's yyyyMMdd and skips days that are already present.
            for (int i = 0; i < dates.size(); i++) {
                String dateNow = dayStr(dates.get(i));

                ArrayList<TripData> dTrips = new ArrayList<>();
                for (TripData tripData : tripDataList) {
                    if (tripData.getStartPosTimeStamp().startsWith(dateNow.replaceAll("-", ""))) {
                        dTrips.add(tripData);
                    }
                }
                if (dTrips.size() > 0) {
                    TripDay tripDay = new TripDay();
                    tripDay.setDay(dateNow);
                    tripDay.setTrip(trip);
                    tripDay.setTripDataList(dTrips);
                    try {
                        if (!contains(tripDay)) {
                            myDataset.add(tripDay);
                        }
                    } catch (ArrayIndexOutOfBoundsException ex) {
                        FSLog.setLog(ex.getMessage());
                    }
                }
                hasItem = myDataset != null && myDataset.size() > 0;
            }
        }
        // totalItemCount is at least 1 here because an empty list returned earlier. For example, a
        // sum of 150 over 3 entries gives 50.
        averageSpeed = averageSpeed / totalItemCount;
    }

    @Override
    public int getItemCount() {
        return myDataset != null ? myDataset.size() : 0;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = x1.b(parent, R.layout.trip_cell, parent, false);
        MyViewHolder vh = new MyViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Sets the label first, then fills the nested list for this day.
        holder.setData(myDataset.get(position));
        setDates(holder, position);
    }
}
