/*
 * Shows one switch row per NotificationSettings entry. Binding first sets the label and checked
 * state with no listener attached, then attaches a listener. That listener sends each user toggle
 * to SetAlarmToUserMobilesTask as the setting key and 1 or 0. A non-null reply is shown as a
 * toast, and NotificationSettingsFragment.instance is asked to run its NotificationSettingsTask
 * again.
 */
package com.sysabex.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.huawei.hms.locationSdk.x1;
import com.sysabex.R;
import com.sysabex.fragment.menu.NotificationSettingsFragment;
import com.sysabex.model.NotificationSettings;
import com.sysabex.task.AsyncResponse;
import com.sysabex.task.SetAlarmToUserMobilesTask;
import com.sysabex.task.TaskRunner;

import java.util.ArrayList;
import java.util.List;

public class NotificationSettingsAdapter extends RecyclerView.Adapter<NotificationSettingsAdapter.NotifHolder> {
    public List<NotificationSettings> myDataset = new ArrayList<>();
    private Context context;

    public NotificationSettingsAdapter(Context context) {
        this.context = context;
    }


    /**
     * Replaces the rows with a copy of myData, and a null myData leaves the list empty.
     */
    public void UpdateData(List<NotificationSettings> myData) {
        myDataset.clear();

        if (myData != null) {
            myDataset.addAll(myData);
        }
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return myDataset != null ? myDataset.size() : 0;
    }

    @SuppressLint("RecyclerView")
    @Override
    public void onBindViewHolder(@NonNull NotifHolder holder, @SuppressLint("RecyclerView") int position) {
        // setData drops the reused row's listener and runs before setSwitch, so setting the checked
        // state fires no listener.
        holder.setData(myDataset.get(position));
        holder.setSwitch(myDataset.get(position));
    }

    @NonNull
    @Override
    public NotifHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = x1.b(parent, R.layout.switch_notification_cell, parent, false);
        return new NotifHolder(view);
    }

    @SuppressLint("SetTextI18n")
    public class NotifHolder extends RecyclerView.ViewHolder {
        TextView notification;
        Switch aSwitch;
        FrameLayout notificationFrame;

        public NotifHolder(View view) {
            super(view);
            notification = view.findViewById(R.id.setting);
            notificationFrame = view.findViewById(R.id.switchSettingFrame);
            aSwitch = view.findViewById(R.id.settingSwitch);
        }

        public void setData(NotificationSettings notificationSettings) {
            aSwitch.setOnCheckedChangeListener(null);
            // The tab indents the description inside the row.
            notification.setText("\t" + notificationSettings.getDescription());
            // Only a status of exactly 1 checks the switch, and any other value, such as 0, leaves
            // it off. getStatus must not return null here.
            if (notificationSettings.getStatus().equals("1")) {
                aSwitch.setChecked(true);
            } else {
                aSwitch.setChecked(false);
            }
        }

        /**
         * The listener is replaced on every bind, so a reused row never sends another entry's key.
         */
        public void setSwitch(NotificationSettings notificationSettings) {
            // Any check change the user makes sends the new state to the server.
            aSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The request carries the key with 1 for on and 0 for off. The switch keeps
                    // the user's choice whatever the reply is.
                    new TaskRunner().executeAsync(new SetAlarmToUserMobilesTask(context, notificationSettings.getKey(), isChecked ? 1 : 0, new AsyncResponse() {
                        @Override
                        public void processFinish(Object output) {
                            // A null reply shows nothing and skips the reload.
                            if (output == null) return;
                            Toast.makeText(context, (String) output, Toast.LENGTH_SHORT).show();
                            NotificationSettingsFragment.instance.NotificationSettingsTask();
                        }
                    }));
                }
            });
        }
    }
}
