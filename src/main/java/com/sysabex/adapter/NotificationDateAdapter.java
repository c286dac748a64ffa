/*
 * Lists one day's notifications as swipeable rows. UpdateData copies the list in, and getItemCount
 * caps the visible rows at the static notificationSize. Each bound row opens the detail screen on
 * tap and can be deleted through its swipe-revealed delete view. A delete runs
 * NotificationRemoveTask in the background; on a true result it closes that row's swipe layout,
 * drops the row locally and redraws. ViewBinderHelper tracks each row's open or closed state by
 * its position string, and saveStates and restoreStates carry that state across a Bundle.
 */
package com.sysabex.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.huawei.hms.locationSdk.x1;
import com.sysabex.R;
import com.sysabex.activity.MainActivity;
import com.sysabex.custom.swipereveal.SwipeRevealLayout;
import com.sysabex.custom.swipereveal.ViewBinderHelper;
import com.sysabex.fragment.menu.NotificationDetailFragment;
import com.sysabex.fragment.menu.NotificationDetailHMSFragment;
import com.sysabex.model.Notification;
import com.sysabex.task.AsyncResponse;
import com.sysabex.task.NotificationRemoveTask;
import com.sysabex.task.TaskRunner;
import com.sysabex.util.Config;
import com.sysabex.util.ServiceUtil;

import java.util.ArrayList;
import java.util.List;

public class NotificationDateAdapter extends RecyclerView.Adapter<NotificationDateAdapter.NotificationDateHolder> {

    public List<Notification> myDataset = new ArrayList<>();
    /**
     * Both fields are static: addCount is the step and notificationSize the current row cap for
     * every instance. Raising the cap in one day's list therefore raises it in all of them.
     */
    public static int addCount = 50;
    public static int notificationSize = addCount;
    private final ViewBinderHelper binderHelper = new ViewBinderHelper();
    /**
     * Set while a delete request is pending, so further delete taps on any row of this adapter are
     * ignored until the result arrives.
     */
    private Boolean deleteData = false;
    private Context context;
    /**
     * Holds only the most recently created holder.
     */
    public NotificationDateHolder holder;

    public NotificationDateAdapter(Context context) {
        this.context = context;
    }

    /**
     * Copies myData in; the shared notificationSize is left as it is for the other days.
     */
    private void trimList(List<Notification> myData) {
        myDataset.clear();
        if (myData == null) return;
        myDataset.addAll(myData);
    }

    public void UpdateData(List<Notification> myData) {
        trimList(myData);
        this.notifyDataSetChanged();
    }


    @Override
    public int getItemCount() {
        // Shows at most notificationSize rows of this day.
        return myDataset != null ? Math.min(notificationSize, myDataset.size()) : 0;
    }

    @SuppressLint("RecyclerView")
    @Override
    public void onBindViewHolder(@NonNull NotificationDateHolder holder, @SuppressLint("RecyclerView") int position) {
        // The swipe state is keyed by the position string, which is the same key closeLayout uses
        // after a delete.
        binderHelper.bind(holder.swipeRevealLayout, String.valueOf(position));
        holder.eventFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tapped notification is passed on through Config.selectedNotification before
                // the detail fragment is shown. The HMS variant of the fragment is chosen when
                // ServiceUtil.isHMS reports true.
                Config.selectedNotification = myDataset.get(position);
                MainActivity.Current.changeFragment(ServiceUtil.isHMS(context).booleanValue() ? NotificationDetailHMSFragment.newInstance() : NotificationDetailFragment.newInstance(), "NotificationDetail", "NotificationDetailFragment", null);
            }
        });
        holder.setData(myDataset.get(position));
        if (getItemCount() == 0) {
            holder.eventFrame.setVisibility(View.GONE);
        }
    }

    @NonNull
    @Override
    public NotificationDateHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = x1.b(parent, R.layout.notification_date_cell, parent, false);
        holder = new NotificationDateHolder(view);
        return holder;
    }

    public class NotificationDateHolder extends RecyclerView.ViewHolder {
        TextView eventDescription;
        public TextView date;
        FrameLayout eventFrame;
        private TextView time;
        TextView address;
        SwipeRevealLayout swipeRevealLayout;
        View deleteLayout;

        public NotificationDateHolder(View view) {
            super(view);
            eventDescription = view.findViewById(R.id.notifDes);
            swipeRevealLayout = view.findViewById(R.id.notifFrame);
            eventFrame = view.findViewById(R.id.notificationDateCellFrame);
            address = view.findViewById(R.id.notifEventCell);
            date = view.findViewById(R.id.notifDate);
            time = view.findViewById(R.id.notifTime);
            deleteLayout = view.findViewById(R.id.delete_layout);
        }

        public void setData(Notification myData) {
            // posTimeStamp is read as 8 leading characters followed by the time. Characters 8 to 9
            // give the hour and 10 to 11 the minute, which are shown as HH:mm.
            String timeStamp = myData.getPosTimeStamp().substring(8, myData.getPosTimeStamp().length());
            String hour = timeStamp.substring(0, 2);
            String minute = timeStamp.substring(2, 4);
            time.setText(hour + ":" + minute);
            date.setText(myData.getAlias());
            eventDescription.setText(myData.getEventCodeDesc());
            // Adds a space after each comma and semicolon, so a,b;c becomes a, b; c.
            String lbsAddress = myData.getLbsLocation().replace(",", ", ").replace(";", "; ");
            address.setText(lbsAddress);
            // The row position at bind time is stored on the delete view. It is read back as the
            // index to remove once the server confirms the delete.
            deleteLayout.setTag(getAdapterPosition());
            deleteLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (deleteData) {
                        return;
                    }
                    int tag = (Integer) view.getTag();
                    deleteData = true;
                    String posTimeStamp = getPosTimeStampOfNotification(myData);

                    // The server request carries the row number and the full timestamp.
                    // processFinish clears the pending flag before checking the result, so a
                    // failed delete still lets the user try again.
                    new TaskRunner().executeAsync(new NotificationRemoveTask(context, String.valueOf(myData.getRowno()), posTimeStamp, new AsyncResponse() {
                        @Override
                        public void processFinish(Object output) {
                            deleteData = false;
                            boolean deleteUserNotificationResponse = (boolean) output;
                            if (!deleteUserNotificationResponse) return;
                            binderHelper.closeLayout(String.valueOf(tag));
                            // remove here removes by index, because tag is an int unboxed from the
                            // view's Integer tag.
                            myDataset.remove(tag);
                            notifyDataSetChanged();
                            Toast.makeText(context, context.getResources().getString(R.string.notification_removed), Toast.LENGTH_SHORT).show();
                        }
                    }));

                }
            });
        }

        private String getPosTimeStampOfNotification(Notification notification) {
            Notification selectedNotification = notification;
            return selectedNotification.getPosTimeStamp();
        }
    }

    /**
     * Reopens the rows recorded by saveStates, and should be paired with saveStates when the
     * owning screen saves its state.
     */
    public void restoreStates(Bundle savedStates) {
        binderHelper.restoreStates(savedStates);
    }

    public void saveStates(Bundle outState) {
        binderHelper.saveStates(outState);
    }

}
