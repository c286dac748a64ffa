/*
 * Shows performance events as rows, each with a name, a rounded value as text and a progress bar.
 * Each bar is tinted from a fixed palette of fourteen colors. UpdateData replaces the rows.
 * onBindViewHolder writes the row position into the shared static index, and setData then reads it
 * to pick the color, so these two calls must run in that order.
 */
package com.sysabex.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sysabex.R;
import com.sysabex.model.PerformanceEvent;

import java.util.ArrayList;
import java.util.List;

import androidx.core.content.ContextCompat;

public class ProgressBarAdapter extends RecyclerView.Adapter<ProgressBarAdapter.ProgressBarHolder> {
    private Context context;
    /**
     * Static, so every instance shares one counter. The constructor resets it to -1; each bind sets
     * it to the bound position.
     */
    public static int index = -1;
    public List<PerformanceEvent> myDataset = new ArrayList<>();
    /**
     * Fourteen colors, performance1 to performance14, in that order. The bound position modulo the
     * list size picks one.
     */
    private List<Integer> colorList;

    /**
     * Resets the shared index and loads the palette from resources through the given context.
     */
    public ProgressBarAdapter(Context context) {
        this.index = -1;
        this.context = context;
        colorList = new ArrayList<>();
        colorList.add(ContextCompat.getColor(context, R.color.performance1));
        colorList.add(ContextCompat.getColor(context, R.color.performance2));
        colorList.add(ContextCompat.getColor(context, R.color.performance3));
        colorList.add(ContextCompat.getColor(context, R.color.performance4));
        colorList.add(ContextCompat.getColor(context, R.color.performance5));
        colorList.add(ContextCompat.getColor(context, R.color.performance6));
        colorList.add(ContextCompat.getColor(context, R.color.performance7));
        colorList.add(ContextCompat.getColor(context, R.color.performance8));
        colorList.add(ContextCompat.getColor(context, R.color.performance9));
        colorList.add(ContextCompat.getColor(context, R.color.performance10));
        colorList.add(ContextCompat.getColor(context, R.color.performance11));
        colorList.add(ContextCompat.getColor(context, R.color.performance12));
        colorList.add(ContextCompat.getColor(context, R.color.performance13));
        colorList.add(ContextCompat.getColor(context, R.color.performance14));
    }

    /**
     * Replaces the rows with the given events, and null leaves the list empty.
     */
    public void UpdateData(List<PerformanceEvent> selectedParameterGroups) {
        myDataset.clear();

        if (selectedParameterGroups != null)
            myDataset.addAll(selectedParameterGroups);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        if (myDataset != null)
            return myDataset.size();
        else
            return 0;
    }

    public class ProgressBarHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;
        TextView progress;
        TextView eventName;

        public ProgressBarHolder(View itemView) {
            super(itemView);
            progress = itemView.findViewById(R.id.progress);
            progressBar = itemView.findViewById(R.id.progressBar);
            eventName = itemView.findViewById(R.id.eventCodeTextView);
        }

        public void setData(PerformanceEvent data) {
            // The value is rounded to the nearest int and used both as the bar progress and as the
            // text, so 42.6 gives 43 in both places.
            int value = Math.round(data.getScm_value());

            eventName.setText(data.getEventName());

            progressBar.setProgress(value);

            progress.setText(String.valueOf(value));

            // The color index is the bound position and restarts after the last item
            if (index == myDataset.size()) {
                index = 0;
            }
            // Colors repeat every fourteen rows: position 15 gives 15 % 14 = 1, which is the
            // second color.
            progressBar.setProgressTintList(ColorStateList.valueOf(colorList.get(index % colorList.size())));
        }
    }

    @Override
    public ProgressBarHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.progress_bar_cell, parent, false);

        ProgressBarHolder holder = new ProgressBarHolder(v);
        return holder;
    }

    @SuppressLint("RecyclerView")
    @Override
    public void onBindViewHolder(ProgressBarHolder holder, final int pos) {
        // This is set from the position, so a row's color stays the same however it is rebound.
        index = pos;
        holder.setData(myDataset.get(pos));
    }
}
