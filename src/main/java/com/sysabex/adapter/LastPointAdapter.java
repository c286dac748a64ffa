/*
 * Shows recent point names as rows with the separator hidden under the last row, and on each bind
 * looks up the matching CustomerPoint by name through Config. UpdateData replaces the contents of
 * the public myDataset list and redraws every row.
 */
package com.sysabex.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.huawei.hms.locationSdk.x1;
import com.sysabex.R;
import com.sysabex.model.CustomerPoint;
import com.sysabex.util.Config;

import java.util.ArrayList;
import java.util.List;

public class LastPointAdapter extends RecyclerView.Adapter<LastPointAdapter.LastPointHolder> {

    public List<String> myDataset = new ArrayList<>();

    /**
     * A null argument empties the list; redrawing every row is what moves the hidden separator to
     * the new last row.
     */
    public void UpdateData(List<String> myDataset) {
        this.myDataset.clear();
        if (myDataset != null)
            this.myDataset.addAll(myDataset);
        notifyDataSetChanged();
    }

    @Override
    public LastPointAdapter.LastPointHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = x1.b(parent, R.layout.search_point_cell, parent, false);
        return new LastPointAdapter.LastPointHolder(v);
    }

    @Override
    public void onBindViewHolder(final LastPointAdapter.LastPointHolder holder, final int position) {
        holder.setData(myDataset.get(position),position);
    }

    @Override
    public int getItemCount() {
        if (myDataset != null)
            return myDataset.size();
        else
            return 0;
    }

    public class LastPointHolder extends RecyclerView.ViewHolder {

        private TextView pointName ;
        private FrameLayout frameLayout;
        /**
         * Set on each bind from Config.findPointByName for the shown name, so it changes whenever
         * a recycled holder is bound to another row.
         */
        private CustomerPoint point;
        private View seperator;
        public LastPointHolder(View itemView) {
            super(itemView);
            pointName = itemView.findViewById(R.id.point_search_map);
            frameLayout = itemView.findViewById(R.id.pointFrameLayout);
            seperator = itemView.findViewById(R.id.separatorP);
        }

        public void setData(String data,int position){
            pointName.setText(data);
            point = Config.findPointByName(data);
            // Example: with 2 rows, position 1 hides the separator and position 0 shows it; the
            // else branch restores it on a recycled holder.
            if(position == myDataset.size() -1){
                seperator.setVisibility(View.GONE);
            }else{
                seperator.setVisibility(View.VISIBLE);
            }

        }
    }


}
