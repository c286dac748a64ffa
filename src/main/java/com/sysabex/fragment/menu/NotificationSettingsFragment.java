/*
 * Shows the notification settings in a vertical RecyclerView. onViewCreated starts a
 * NotificationSettingsTask through the runner. When it finishes with a non-null result, setViewRef
 * finds the list, attaches the shared static adapter and loads Config.notificationSettings into
 * it. The static instance and adapter are both cleared in onDestroy.
 */
package com.sysabex.fragment.menu;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sysabex.R;
import com.sysabex.adapter.NotificationSettingsAdapter;
import com.sysabex.db.FetchNotificationSettings;
import com.sysabex.fragment.BaseFragment;
import com.sysabex.task.AsyncResponse;
import com.sysabex.task.NotificationSettingsTask;
import com.sysabex.util.Config;

public class NotificationSettingsFragment extends BaseFragment {

    /**
     * Static, so it is shared by all instances; set in setViewRef and reset in onDestroy.
     */
    public static NotificationSettingsFragment instance;
    private RecyclerView recyclerView;
    /**
     * Static and never created in this class. When Config.notificationSettings is non-null, it
     * must be assigned before setViewRef runs, or UpdateData throws NullPointerException.
     */
    public static NotificationSettingsAdapter mAdapter;
    private FetchNotificationSettings fetchNotificationSettings;

    public NotificationSettingsFragment() {
        layoutId = R.layout.fragment_notification_settings;
    }

    public static NotificationSettingsFragment newInstance() {
        Bundle args = new Bundle();

        NotificationSettingsFragment fragment = new NotificationSettingsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void NotificationSettingsTask() {
        getRunner().executeAsync(new NotificationSettingsTask(getContext(), new AsyncResponse() {
            @Override
            public void processFinish(Object output) {

                // A null result leaves the list without a layout manager or adapter.
                if (output == null) {
                    return;
                }

                // Passes the fragment's own view field, not anything returned by the task.
                setViewRef(view);
            }
        }));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        recyclerView = null;
        mAdapter = null;
        fetchNotificationSettings = null;
        instance = null;


    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Each view creation reruns the task; the list is set up only when the task completes.
        NotificationSettingsTask();
    }

    @Override
    public void setViewRef(View view) {

        instance = this;

        recyclerView = view.findViewById(R.id.recyclerNotificationSettings);

        while(recyclerView==null)
        {
            recyclerView = view.findViewById(R.id.recyclerNotificationSettings);
        }

        // Fixed size lets RecyclerView skip measuring itself again when item contents change.
        recyclerView.setHasFixedSize(true);

        // Vertical list view
        LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);

        // belirlediğimiz layout manager Recycler view'imiz için ayarlıyoruz.
        recyclerView.setLayoutManager(horizontalLayoutManager);

        //Adapteri ayarlar.
        recyclerView.setAdapter(mAdapter);

        // With no settings loaded, the adapter keeps whatever data it already holds.
        if(Config.notificationSettings!= null){
            mAdapter.UpdateData(Config.notificationSettings);
        }
    }

}
