/*
 * Backs the inner list of one day's trips. UpdateData takes a Trip and its TripData list, sorts
 * the list by stop time with the latest first, copies it into myDataset and refreshes the view.
 * Each bound row shows the start and stop address, distance, duration, average and maximum speed,
 * and a start to stop clock range. Tapping a row stores its TripData in Config.selectedTripData
 * and opens the active-trip fragment through MainActivity.Current, using the HMS variant when
 * ServiceUtil.isHMS returns true. The constructor's context supplies every unit and label string.
 */
package com.sysabex.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.huawei.hms.locationSdk.x1;
import com.sysabex.R;
import com.sysabex.activity.MainActivity;
import com.sysabex.fragment.trips.ActiveTripFragment;
import com.sysabex.fragment.trips.ActiveTripHMSFragment;
import com.sysabex.model.Trip;
import com.sysabex.model.TripData;
import com.sysabex.util.Config;
import com.sysabex.util.FSLog;
import com.sysabex.util.ServiceUtil;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TripDayAdapter extends RecyclerView.Adapter<TripDayAdapter.MyViewHolder> {

    /**
     * Rows in the order UpdateData sorted them. The list is cleared and refilled in place, so any
     * reference to it sees later updates.
     */
    public List<TripData> myDataset = new ArrayList<>();
    /**
     * The Trip passed to the last UpdateData call. TripsAdapter's show-all-on-map button reads it.
     */
    public Trip trip;
    /**
     * Overwritten by every onCreateViewHolder call, so it refers to the most recently created
     * holder rather than to any particular row.
     */
    public MyViewHolder holder;
    public String startDate, endDate;
    private Context context;

    public TripDayAdapter(Context context) {
        this.context = context;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView stopAddress, startAddress, infoDuration, infoDistance, infoAvgSpeed, infoMaxSpeed, timeTrip;
        public RelativeLayout tripDetailFrame;

        public MyViewHolder(View v) {
            super(v);
            stopAddress = v.findViewById(R.id.stopAddress);
            startAddress = v.findViewById(R.id.startAddress);
            infoDuration = (TextView) v.findViewById(R.id.detailTripDuration);
            infoDistance = (TextView) v.findViewById(R.id.detailTripDistance);
            infoAvgSpeed = (TextView) v.findViewById(R.id.detailTripAvgSpeed);
            infoMaxSpeed = (TextView) v.findViewById(R.id.detailTripMaxSpeed);
            timeTrip = v.findViewById(R.id.timeTrip);
            tripDetailFrame = v.findViewById(R.id.tripDetailFrame);
        }

        /**
         * Builds "hh:mm" from the first four characters of a six-digit time fragment, so "143210"
         * becomes "14:32". Input that fails Config.isNotNull gives an empty string. Callers pass
         * only the six characters cut out by substring(8, 14).
         */
        private String getTimeStr(String timeStamp) {
            String timeStr = "";
            if (Config.isNotNull(timeStamp)) {
                String h = timeStamp.substring(0, 2);
                String m = timeStamp.substring(2, 4);
                timeStr = h + ":" + m;
            }
            return timeStr;
        }

        @SuppressLint("SetTextI18n")
        public void setData(TripData data) {

            // One line with a trailing ellipsis, so a long address does not wrap the cell.
            stopAddress.setMaxLines(1);
            stopAddress.setEllipsize(TextUtils.TruncateAt.END);

            startAddress.setMaxLines(1);
            startAddress.setEllipsize(TextUtils.TruncateAt.END);

            // Only the text before the first ';' is shown, with a space added after each comma.
            String[] startLocation = data.getStartLbsLocation().split(";", 2);
            startAddress.setText(startLocation[0].replace(",", ", "));

            String[] stopLocation = data.getStopLbsLocation().split(";", 2);
            stopAddress.setText(stopLocation[0].replace(",", ", "));

            final DecimalFormat df = new DecimalFormat("0.0");
            df.setRoundingMode(RoundingMode.HALF_UP);
            // Divided by 1000 and formatted to one decimal, rounding half up, before the km label
            // is added. For example, 1250 becomes "1.3".
            float dis = data.getDistanceGps() / 1000.0F;
            String distance = df.format(dis);
            // The delta is cast to int, which drops any fraction, and is passed to
            // convertMinToHour as minutes.
            int time = (int) data.getDeltaTime();

            String duration = convertMinToHour(time);

            String startTime = data.getStartPosTimeStamp();
            String stopTime = data.getStopPosTimeStamp();

            infoDistance.setText(Config.trimmedString(distance) + " " + context.getResources().getString(R.string.km));
            infoDuration.setText(duration);
            // Both speeds are rounded to the nearest whole number before the speed unit is
            // appended.
            infoAvgSpeed.setText(Config.trimmedString(Math.round(data.getSpeedAvg()) + " " + context.getResources().getString(R.string.speedUnit)));
            infoMaxSpeed.setText(Config.trimmedString(Math.round(data.getSpeedMax()) + " " + context.getResources().getString(R.string.speedUnit)));

            String sTime = "";
            String nTime = "";

            // Characters 8 to 13 of a timestamp of at least 14 characters hold hhmmss. A null or
            // shorter timestamp shows "00:00" instead.
            if (Config.isNotNull(startTime) && startTime.length() >= 14) {
                sTime = startTime.substring(8, 14);
            }

            if (Config.isNotNull(sTime)) {
                sTime = getTimeStr(sTime);
            } else {
                sTime = "00:00";
            }
            if (Config.isNotNull(stopTime) && stopTime.length() >= 14) {
                nTime = stopTime.substring(8, 14);
            }
            if (Config.isNotNull(nTime)) {
                nTime = getTimeStr(nTime);
            } else {
                nTime = "00:00";
            }
            timeTrip.setText(sTime + " - " + nTime);
        }
    }


    /**
     * Under 60 minutes gives "n <minute> ". Otherwise the value is split into hours and remaining
     * minutes, and the minutes are left out when zero. For example, 125 gives "2 <hour> 5 <minute>
     * " and 120 gives "2 <hour> ". Every result ends with a space, and negative values take the
     * under-60 branch.
     */
    private String convertMinToHour(int time) {
        String dur;
        if (time < 60) {
            dur = time + " " + context.getResources().getString(R.string.minute) + " ";
        } else {
            int hour = time / 60;
            int min = time % 60;
            if (min != 0) {
                dur = hour + " " + context.getResources().getString(R.string.hour) + " " + min + " " +
                        context.getResources().getString(R.string.minute) + " ";
            } else {
                dur = hour + " " + context.getResources().getString(R.string.hour) + " ";
            }
        }
        return dur;
    }

    /**
     * The sort key is the six hhmmss characters of the stop timestamp read as an int, so "143210"
     * gives 143210 and a later time of day gives a larger key. Any exception, such as a null,
     * short or non-numeric timestamp, yields -1.
     */
    private static int stopTimeKey(TripData data) {
        try {
            return Integer.parseInt(data.getStopPosTimeStamp().substring(8, 14));
        } catch (Exception ex) {
            FSLog.setLog(ex.getMessage());
            return -1;
        }
    }

    /**
     * Stores the trip even when the list is null, in which case the rows stay empty.
     * Collections.sort reorders the caller's own list in place.
     */
    public void UpdateData(Trip trip, List<TripData> tripDataList) {

        this.trip = trip;
        myDataset.clear();
        if (tripDataList == null) {
            notifyDataSetChanged();
            return;
        }

        // Sort Trip Data, latest stop time first
        Collections.sort(tripDataList, new Comparator<TripData>() {
            @Override
            public int compare(TripData tripData, TripData t1) {
                // A null or short timestamp is logged and sorts after valid ones rather than
                // failing the sort.
                return Integer.compare(stopTimeKey(t1), stopTimeKey(tripData));
            }
        });

        // A null list returns early above, before the sort.
        if (tripDataList != null) {
            myDataset.addAll(tripDataList);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return myDataset != null ? myDataset.size() : 0;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = x1.b(parent, R.layout.trip_date_cell, parent, false);
        MyViewHolder vh = new MyViewHolder(v);
        // Keeps a reference to the newest holder in the public field.
        holder = vh;
        return vh;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, @SuppressLint("RecyclerView") int position) {
        // The listener uses the position given to this bind. It stores that row's TripData in
        // Config.selectedTripData before asking MainActivity.Current to switch fragments.
        holder.tripDetailFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Config.selectedTripData = myDataset.get(position);
                if (ServiceUtil.isHMS(context))
                    MainActivity.Current.changeFragment(ActiveTripHMSFragment.newInstance(), "ActiveTrip", "ActiveTripFragment", null);
                else
                    MainActivity.Current.changeFragment(ActiveTripFragment.newInstance(), "ActiveTrip", "ActiveTripFragment", null);
            }
        });
        holder.setData(myDataset.get(position));
        if (getItemCount() == 0) {
            holder.tripDetailFrame.setVisibility(View.GONE);
        }
    }
}
