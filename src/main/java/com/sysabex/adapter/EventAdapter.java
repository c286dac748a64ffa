/*
 * Recycler view adapter that lists events. Each row shows the hour and minute of the event's
 * timestamp, the alias in the date view, the exception description and a location text with spaces
 * added. UpdateData replaces the list and redraws every row. onBindViewHolder hands each Event to
 * EventHolder.setData, which does all the parsing.
 */
package com.sysabex.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.huawei.hms.locationSdk.x1;
import com.sysabex.R;
import com.sysabex.model.Event;

import java.util.ArrayList;
import java.util.List;

/**
 * Suppresses the lint warning for the concatenated time string passed to setText.
 */
@SuppressLint("SetTextI18n")
public class EventAdapter extends RecyclerView.Adapter<EventAdapter.EventHolder> {
    private Context context;
    public List<Event> myDataset = new ArrayList<>();

    public EventAdapter(Context c) {
        context = c;
    }

    public void UpdateData(List<Event> data) {
        myDataset.clear();
        // A null list leaves the adapter empty.
        if (data != null) {
            myDataset.addAll(data);
        }
        notifyDataSetChanged();
    }


    public class EventHolder extends RecyclerView.ViewHolder {
        TextView eventDescription, address;
        FrameLayout eventFrame;
        public TextView date;
        private TextView time;
        private ImageButton event_icon;

        public EventHolder(View itemView) {
            super(itemView);
            eventDescription = (TextView) itemView.findViewById(R.id.eventDes);
            eventFrame = (FrameLayout) itemView.findViewById(R.id.eventFrame);
            address = (TextView) itemView.findViewById(R.id.adddressEventCell);
            date = (TextView) itemView.findViewById(R.id.date);
            time = (TextView) itemView.findViewById(R.id.time);
            event_icon = (ImageButton) itemView.findViewById(R.id.eventIcon);
        }

        public void setData(Event eventObject) {
            String[] s = eventObject.getPosTimeStamp().split(" ");
            String[] timeArray;
            // Takes the part after the first space as the time. The timestamp therefore needs a
            // space, and a value without one throws an index error here.
            String time_data = s[1];
            if (time_data != null) {
                timeArray = time_data.split(":");
            } else {
                timeArray = null;
            }
            // Keeps hours and minutes and drops seconds, so "14:32:10" becomes "14:32". A time
            // with no colon throws an index error on timeArray[1].
            if (timeArray[0] != null && timeArray[1] != null) {
                String newTime = timeArray[0] + ":" + timeArray[1];
                time.setText(newTime);
            }
            date.setText(eventObject.getAlias());
            String eventDes = eventObject.getExceptionDescription();
            eventDescription.setText(eventDes);
            String addressString_not_joined =eventObject.getLbsLocation();
            // Adds a space after every comma and semicolon, so "a,b;c" reads "a, b; c". A null
            // location throws here.
            String addressString_joined = addressString_not_joined.replace(",", ", ").replace(";", "; ");
            address.setText(addressString_joined);
        }
    }


    @Override
    public EventHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = x1.b(parent, R.layout.event_cell, parent, false);
        EventHolder vh = new EventHolder(view);
        return vh;
    }

    @Override
    public void onBindViewHolder(EventHolder holder, @SuppressLint("RecyclerView") int position) {
        holder.setData(myDataset.get(position));
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return myDataset != null ? myDataset.size() : 0;
    }
}
