/*
 * Shows recent mobile alias strings as rows, with the separator hidden under the last row.
 * UpdateData replaces the contents of the public myDataset list and redraws every row; each bind
 * sets the text directly and sets the separator through MainActivity.Current.runOnUiThread.
 */
package com.sysabex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.huawei.hms.locationSdk.x1;
import com.sysabex.R;
import com.sysabex.activity.MainActivity;

import java.util.ArrayList;
import java.util.List;

public class LastMobileAdapter extends RecyclerView.Adapter<LastMobileAdapter.LastMobileHolder> {

    /**
     * Its contents are replaced by UpdateData; the list object itself stays the same.
     */
    public List<String> myDataset = new ArrayList<>();
    private final Context context;

    public LastMobileAdapter(Context context) {
        this.context = context;
    }

    /**
     * A null argument empties the list; redrawing every row leaves only the new last row without a
     * separator.
     */
    public void UpdateData(List<String> myDataset) {
        this.myDataset.clear();
        if (myDataset != null)
            this.myDataset.addAll(myDataset);
        notifyDataSetChanged();
    }

    @Override
    public LastMobileAdapter.LastMobileHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = x1.b(parent, R.layout.search_mobile_cell, parent, false);
        return new LastMobileAdapter.LastMobileHolder(v);
    }

    @Override
    public void onBindViewHolder(final LastMobileAdapter.LastMobileHolder holder, final int position) {
        holder.setData(myDataset.get(position), position);
    }

    @Override
    public int getItemCount() {
        if (myDataset != null)
            return myDataset.size();
        else
            return 0;
    }

    public class LastMobileHolder extends RecyclerView.ViewHolder {
        private TextView mobileAlias;
        private View seperator;


        public LastMobileHolder(View itemView) {
            super(itemView);
            mobileAlias = itemView.findViewById(R.id.mobile_search_map);
            seperator = itemView.findViewById(R.id.separator25);
        }

        public void setData(String data, int position) {
            mobileAlias.setText(data);

            // Binding already runs on the UI thread, where runOnUiThread runs the action at once,
            // so the list size is read at bind time. Example: with 4 rows only position 3 hides
            // the separator. This needs MainActivity.Current to be set.
            MainActivity.Current.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (position == myDataset.size() - 1) {
                        seperator.setVisibility(View.GONE);
                    } else {
                        seperator.setVisibility(View.VISIBLE);
                    }
                }
            });

        }
    }


}
