/*
 * Lists customer points as search results, one name per row, with a separator under every row
 * except the last. UpdateData stores the points both in the shown list and in a copy. filter
 * rebuilds the shown list from the copy by a case-insensitive name match and then redraws every
 * row.
 */
package com.sysabex.adapter;

import android.annotation.SuppressLint;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sysabex.R;
import com.sysabex.model.CustomerPoint;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;

public class PointSearchAdapter extends RecyclerView.Adapter<PointSearchAdapter.PointHolder> {
    /**
     * Rows shown. filter assigns a new list object here rather than clearing this one.
     */
    public List<CustomerPoint> myDataset = new ArrayList<>();
    private List<CustomerPoint> copyList = new ArrayList<>();

    public PointSearchAdapter() {
    }

    public void UpdateData(List<CustomerPoint> commercialVehicleList) {
        myDataset.clear();
        copyList.clear();
        if (commercialVehicleList != null) {
            myDataset.addAll(commercialVehicleList);
            copyList.addAll(commercialVehicleList);
        }

        notifyDataSetChanged();
    }

    public void filter(String searchValue) {
        // A new list is assigned, so any outside reference to the previous myDataset keeps the
        // earlier rows.
        myDataset = new ArrayList<CustomerPoint>();

        if (copyList != null) {
            if (searchValue.isEmpty()) {
                myDataset.addAll(copyList);
            } else {
                // The search value is passed unchanged, and nameMatches lowercases both sides for
                // each point.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) this.myDataset.addAll(copyList.stream().filter(cp -> nameMatches(searchValue, cp)).collect(Collectors.toList()));
                else {
                    for (CustomerPoint cp: copyList) {
                        if (nameMatches(searchValue, cp))
                            myDataset.add(cp);
                    }
                }
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Case-insensitive substring test: "DEP" matches "North depot". cp and its name must not be
     * null, since toLowerCase is called on the name.
     */
    static boolean nameMatches(String name, CustomerPoint cp) {
        return cp.getName().toLowerCase().contains(name.toLowerCase());
    }

    /**
     * Builds a HashSet from the list, so duplicates collapse to one entry and the order is lost.
     */
    public static <T> HashSet<T> convertListToSet(List<T> list)
    {

        // create a set from the List
        return new HashSet<T>(list);
    }

    @Override
    public int getItemCount() {
        if (myDataset != null)
            return myDataset.size();
        else
            return 0;
    }

    public class PointHolder extends RecyclerView.ViewHolder {
        private TextView pointName;
        private FrameLayout frameLayout;
        private View seperator;

        public PointHolder(View itemView) {
            super(itemView);
            pointName = itemView.findViewById(R.id.point_search_map);
            frameLayout = itemView.findViewById(R.id.pointFrameLayout);
            seperator = itemView.findViewById(R.id.separatorP);
        }

        @SuppressLint("SetTextI18n")
        public void setData(CustomerPoint cp, int pos) {
            pointName.setText(cp.getName());

            // Only the last row hides its separator. pos is compared with the size of the current
            // shown list, and the full redraw after each filter rebinds every row.
            if (pos == myDataset.size() - 1) {
                seperator.setVisibility(View.GONE);
            } else {
                seperator.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public PointHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_point_cell, parent, false);

        PointHolder holder = new PointHolder(v);
        return holder;
    }

    @SuppressLint("RecyclerView")
    @Override
    public void onBindViewHolder(PointHolder holder, final int pos) {
        holder.setData(myDataset.get(pos), pos);
    }
}
