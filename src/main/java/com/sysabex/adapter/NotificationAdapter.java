/*
 * Shows notifications grouped by day. UpdateData copies the day list of a UserNotification into
 * the static myDataset1, and each day row gets a heading plus its own NotificationDateAdapter
 * holding that day's notifications. The load-more button on a row raises the static
 * NotificationDateAdapter.notificationSize, which every day's nested list shares, and then refills
 * that row's nested adapter. Day headings compare each day's yyyyMMdd string against today and
 * yesterday, both formatted by dayStr.
 */
package com.sysabex.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.huawei.hms.locationSdk.x1;
import com.sysabex.R;
import com.sysabex.model.UserNotification;
import com.sysabex.model.UserNotificationDay;
import com.sysabex.util.Config;
import com.sysabex.util.FSLog;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.MyViewHolder> {
    /**
     * This list is static so the static MyViewHolder can read it at click time. All instances of
     * this adapter share it, and each UpdateData replaces its contents.
     */
    public static List<UserNotificationDay> myDataset1 = new ArrayList<>();
    private static Context context;
    public NotificationAdapter instance;

    public NotificationAdapter(Context context) {
        // Only the application context is kept in the static field, not the context passed in.
        NotificationAdapter.context = context.getApplicationContext();
        instance = this;
    }

    private static Context getContext() {
        return context;
    }

    /**
     * Steps back one calendar day through Calendar, so the month and year roll over as needed.
     */
    public static Date dayBefore(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DATE, -1);
        return calendar.getTime();
    }

    /**
     * Formats the date as day, month and year separated by spaces, in the default locale and time
     * zone. If formatting fails, the message is logged and an empty string is returned.
     */
    public static String dayStr(Date date) {
        String reportDate = "";
        DateFormat dateFormat = new SimpleDateFormat("dd MM yyyy");

        try {
            reportDate = dateFormat.format(date);
        } catch (Exception e) {
            FSLog.setLog(e.getMessage());
        }
        return reportDate;
    }

    /**
     * Hands the day's full notification list to the row's nested adapter, which limits how many of
     * them it shows.
     */
    private void setDates(@NonNull MyViewHolder holder, int position) {
        holder.notificationDateAdapter.UpdateData(myDataset1.get(position).getNotificationList());
    }


    public void UpdateData(UserNotification myData) {
        myDataset1.clear();
        if (myData != null && myData.getUserNotificationDayList() != null) {
            myDataset1.addAll(myData.getUserNotificationDayList());
        }
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return myDataset1 != null ? myDataset1.size() : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        holder.setData(myDataset1.get(position));
        // The button shows only when the day has more notifications than the shared page size.
        // With the size at 50, a day of 50 hides it and a day of 51 shows it.
        if (myDataset1.get(position).getNotificationList().size() <= NotificationDateAdapter.notificationSize) {

            holder.loadMoreButton.setVisibility(View.GONE);
        } else {
            holder.loadMoreButton.setVisibility(View.VISIBLE);
        }
        setDates(holder,position);
    }
    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = x1.b(parent, R.layout.notification_cell, parent, false);
        return new MyViewHolder(view);
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        @SuppressLint("ClickableViewAccessibility")
        private RecyclerView recyclerView;
        private TextView date;
        public NotificationDateAdapter notificationDateAdapter;
        public Button loadMoreButton;

        public MyViewHolder(View view) {
            super(view);
            recyclerView = view.findViewById(R.id.notificationDayRecycler);
            date = view.findViewById(R.id.day);
            recyclerView.setHasFixedSize(true);
            loadMoreButton = view.findViewById(R.id.load_more);
            List<UserNotificationDay> list;
            list = myDataset1;
            // Each row gets its own vertical layout manager and nested adapter, created once per
            // holder and refilled on every bind.
            RecyclerView.LayoutManager layoutManagerHistory = new LinearLayoutManager(view.getContext(), RecyclerView.VERTICAL, false);
            recyclerView.setLayoutManager(layoutManagerHistory);

            notificationDateAdapter = new NotificationDateAdapter(view.getContext());
            recyclerView.setAdapter(notificationDateAdapter);

            // Each tap grows the shared page size by addCount; the button hides once this day's
            // total is reached.
            loadMoreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Nothing happens while the nested list is empty. From 50, one tap raises the
                    // shared size to 100, so a day of 120 keeps the button; a second tap raises it
                    // to 150 and hides the button. The raise applies to every day's list, and the
                    // row is found by getAdapterPosition at tap time.
                    if (notificationDateAdapter.myDataset.size() != 0) {
                        NotificationDateAdapter.notificationSize += NotificationDateAdapter.addCount;
                        if (myDataset1.get(getAdapterPosition()).getNotificationList().size() <= NotificationDateAdapter.notificationSize) {
                            loadMoreButton.setVisibility(View.GONE);
                        } else {
                            loadMoreButton.setVisibility(View.VISIBLE);
                        }
                        notificationDateAdapter.UpdateData(myDataset1.get(getAdapterPosition()).getNotificationList());
                    }
                }
            });
        }
        @SuppressLint("SetTextI18n")
        public void setData(UserNotificationDay myData) {
            // The day string is read as yyyyMMdd: characters 0 to 3 give the year, 4 to 5 the
            // month and 6 to 7 the day. These are rearranged into the same dd MM yyyy shape that
            // dayStr produces, so the strings can be compared.
            String year = myData.getDate().substring(0, 4);
            String month = myData.getDate().substring(4, 6);
            String day = myData.getDate().substring(6, 8);
            Date today = new Date();

            Date yesterday = dayBefore(new Date());
            String todayStr = NotificationAdapter.dayStr(today);
            String dateStr = day + " " + month + " " + year;
            String yesterDayStr = NotificationAdapter.dayStr(yesterday);

            if (todayStr.equals(dateStr)) {
                date.setText(itemView.getContext().getResources().getString(R.string.today));
            } else if (dateStr.equals(yesterDayStr)) {
                date.setText(itemView.getContext().getResources().getString(R.string.yesterday));
            } else {
                // When the day is neither today nor yesterday, the month number is turned into
                // text by Config.monthString for the row's context.
                date.setText(day + " " + Config.monthString(month, itemView.getContext()) + " " + year);
            }
        }
    }
}
