/*
 * Shows the user's notifications for a single-day range in a pull-to-refresh list, and lets the
 * user delete them all at once. setViewRef binds the views, sets the range to today, and wires up
 * the list, the refresh gesture and the remove-all button. onViewCreated then fetches, unless a
 * result cached in Config can be reused. NotificationsTask runs the fetch on the base fragment's
 * runner; its callback caches the result in Config, fills the adapter, shows or hides remove-all,
 * and opens an alert that closes the screen when nothing is left. The isRefresh flag is shared by
 * the refresh gesture and the fetch, and callbacks check the view references that onDestroy nulls
 * before touching them.
 */
package com.sysabex.fragment.menu;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.sysabex.R;
import com.sysabex.adapter.NotificationAdapter;
import com.sysabex.adapter.NotificationDateAdapter;
import com.sysabex.fragment.BaseFragment;
import com.sysabex.fragment.view.AlertView;
import com.sysabex.model.UserNotification;
import com.sysabex.task.AsyncResponse;
import com.sysabex.task.NotificationRemoveAllTask;
import com.sysabex.task.NotificationsTask;
import com.sysabex.util.Config;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class NotificationsFragment extends BaseFragment {
    /**
     * Static handle to the fragment whose views were last bound; it is set in setViewRef and
     * cleared in onDestroy.
     */
    public static NotificationsFragment instance;
    private RecyclerView recyclerView;
    /**
     * Both bounds are yyyy-MM-dd strings passed to the fetch and remove-all tasks; setViewRef sets
     * them to the same day.
     */
    private String startDate;
    private String endDate;
    public SwipeRefreshLayout swipeRefreshLayout;
    private NotificationAdapter notificationAdapter;
    /**
     * True while a fetch started here is in flight; it makes the pull-to-refresh listener ignore
     * further pulls until the fetch callback resets it.
     */
    private Boolean isRefresh = false;
    private TextView removeAll;

    /**
     * The refresh argument forces a fetch in onViewCreated even when Config already holds
     * notifications.
     */
    public static NotificationsFragment newInstance(Boolean refresh) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("refresh",refresh);
        NotificationsFragment fragment = new NotificationsFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    public NotificationsFragment(){
        layoutId = R.layout.fragment_notifications;
    }

    /**
     * Tells the user there are no notifications. Dismissing the sheet pops the back stack, so the
     * empty screen closes; the fragment manager is checked because the fragment may be detached by
     * then.
     */
    private void AlertMessage() {
        AlertView alertView = new AlertView(getContext(),R.style.AlertOnBaseBottomSheetDialog);
        alertView.initView(null,getContext().getResources().getString(R.string.no_notifications_message));
        alertView.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if(getFragmentManager() != null)
                    getFragmentManager().popBackStack();
            }
        });
        alertView.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dropping view references lets late callbacks detect destruction: the fetch and
        // remove-all callbacks return early when swipeRefreshLayout is null.
        recyclerView = null;
        startDate = null;
        endDate = null;
        swipeRefreshLayout = null;
        notificationAdapter = null;
        isRefresh = false;
        removeAll = null;
        instance = null;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        setViewRef(view);
        // Fetches only when nothing is cached yet or the caller asked for a refresh; otherwise the
        // cached list set up in setRecyclerView is shown as it is.
        if(Config.userNotification == null || (getArguments() != null && getArguments().getBoolean("refresh",false)))
            NotificationsTask();
    }

    @Override
    public void setViewRef(View view) {
        instance = this;
        recyclerView = view.findViewById(R.id.recycler_notifications);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshNotifications);
        swipeRefreshLayout.setColorSchemeResources(R.color.blue);
        notificationAdapter = new NotificationAdapter(getContext());
        endDate = dayStr(new Date());
        // A count of 0 moves the date by no days, so startDate and endDate both format today's
        // date and the range covers one day.
        startDate = dayStr(dayBefore(new Date(),0));
        removeAll = view.findViewById( R.id.removeAll);
        // Hidden until a fetch shows there is something to remove.
        removeAll.setVisibility(View.GONE);
        setRecyclerView();
        setSwipeRefreshLayoutListener();
        setRemoveAllListener();
    }

    private void setRecyclerView() {
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                boolean enable = false;
                // The refresh gesture is allowed only when the first visible row's top offset is
                // 0, so pulling down mid-list scrolls instead of refreshing; an empty list
                // disables it.
                if(recyclerView != null && recyclerView.getChildCount() > 0){
                    enable = recyclerView.getChildAt(0).getTop() == 0;
                }
                swipeRefreshLayout.setEnabled(enable);
            }
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            }
        });
        recyclerView.setAdapter(notificationAdapter);
        // When Config holds a notification day value, the cached Config.userNotification is shown
        // at once, before any fetch.
        if(Config.userNotificationDay!=null){
            notificationAdapter.UpdateData(Config.userNotification);
        }
    }

    private void setRemoveAllListener() {
        removeAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletes notifications for the same single-day range that the list shows.
                getRunner().executeAsync(new NotificationRemoveAllTask(getContext(), startDate, endDate, new AsyncResponse() {
                    @Override
                    public void processFinish(Object output) {
                        // Acts only on a Boolean true result and only while the view is alive; any
                        // other output leaves the list untouched. On success the shared adapter
                        // dataset is emptied at once, and a new fetch then reloads the list.
                        if(swipeRefreshLayout != null && Boolean.TRUE.equals(output)){
                            NotificationAdapter.myDataset1.clear();
                            notificationAdapter.notifyDataSetChanged();
                            removeAll.setVisibility(View.GONE);
                            swipeRefreshLayout.setRefreshing(true);
                            NotificationsTask();
                            Toast.makeText(getContext(), getContext().getResources().getString(R.string.all_notifications_removed), Toast.LENGTH_SHORT).show();
                        }
                    }
                }));
            }
        });
    }

    private void setSwipeRefreshLayoutListener() {
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Ignores pulls while a fetch is running.
                if(isRefresh)
                    return;
                isRefresh = true;
                NotificationsTask();
            }
        });
    }

    public void NotificationsTask() {
        // Set here as well as in onRefresh, so fetches started from onViewCreated or from
        // remove-all also block pulls until the callback clears the flag.
        isRefresh = true;
        swipeRefreshLayout.setRefreshing(true);
        getRunner().executeAsync(new NotificationsTask(getContext(), startDate, endDate, new AsyncResponse() {
            @Override
            public void processFinish(Object output) {
                // A null view reference means onDestroy already ran; nothing is updated and
                // isRefresh is left as it is.
                if(swipeRefreshLayout == null) return;
                isRefresh = false;
                swipeRefreshLayout.setRefreshing(false);
                // Null output keeps whatever the adapter already shows: remove-all follows the
                // current item count, and the no-notifications alert opens only when that count is
                // zero.
                if(output == null) {
                    removeAll.setVisibility(notificationAdapter != null && notificationAdapter.getItemCount() > 0 ? View.VISIBLE : View.GONE);
                    if(notificationAdapter == null || notificationAdapter.getItemCount() == 0) {
                        AlertMessage();
                    }
                    return;
                }
                Config.userNotification = (UserNotification) output;
                notificationAdapter.UpdateData(Config.userNotification);
                notificationAdapter.notifyDataSetChanged();
                removeAll.setVisibility(notificationAdapter.getItemCount() > 0 ? View.VISIBLE : View.GONE);
                if(notificationAdapter.getItemCount() == 0) {
                    AlertMessage();
                }
                // With no notification days, notificationSize is set to 50 and handler() is not
                // called. Otherwise notificationSize is raised to at least 50 and addCount is set
                // to 50 before handler() runs; for example a notificationSize of 20 becomes 50,
                // while 120 stays 120.
                if(Config.userNotification.getUserNotificationDayList().size()==0){
                    NotificationDateAdapter.notificationSize = 50;
                }else {
                    if(NotificationDateAdapter.notificationSize<50){
                        NotificationDateAdapter.notificationSize = 50;
                    }
                    NotificationDateAdapter.addCount = 50;
                    handler();
                }
            }
        }));
    }

    /**
     * Formats the date as yyyy-MM-dd using the default locale and time zone, with a new formatter
     * on each call.
     */
    public String dayStr(Date day){
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(day);
    }

    /**
     * Returns the date dayCount calendar days earlier in the default time zone; a negative count
     * moves forward.
     */
    private static Date dayBefore(Date day,int dayCount) {
        Calendar c = Calendar.getInstance(); // this takes current date
        c.setTime(day);
        c.add(Calendar.DAY_OF_MONTH, -dayCount);
        return c.getTime();
    }

}
