/*
 * Shows a searchable list of Mobile rows, each with its alias-and-driver text and a separator that
 * is hidden on the last row. UpdateData loads both the visible list and an untouched copy. filter
 * narrows the visible list from that copy by a case-insensitive substring and refreshes the view.
 * There is no click handling.
 */
package com.sysabex.adapter;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.huawei.hms.locationSdk.x1;
import com.sysabex.R;
import com.sysabex.model.Mobile;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;

/**
 * The type Mobile search adapter.
 */
public class MobileSearchAdapter extends RecyclerView.Adapter<MobileSearchAdapter.MobileHolder> {
    /**
     * Visible rows. filter() swaps in a new list, while copyList keeps the full set from the
     * latest UpdateData.
     */
    public List<Mobile> myDataset;
    private List<Mobile> copyList;

    public MobileSearchAdapter() {
        myDataset = new ArrayList<>();
        copyList = new ArrayList<>();
    }


    public class MobileHolder extends RecyclerView.ViewHolder {

        private TextView mobileAlias;
        private View seperator;

        private FrameLayout frameLayout;

        public MobileHolder(View v) {
            super(v);
            mobileAlias = v.findViewById(R.id.mobile_search_map);
            frameLayout = v.findViewById(R.id.mobileFrameLayout);
            seperator = v.findViewById(R.id.separator25);
        }

        public void setData(Mobile mobile, int position) {
            mobileAlias.setText(mobile.getAliasAndDriverInfo());
            // Compares against the current visible size, so after filtering the separator is
            // hidden on the new last row; notifyDataSetChanged in UpdateData and filter rebinds
            // every row.
            if (position == myDataset.size() - 1) {
                seperator.setVisibility(View.GONE);
            } else {
                seperator.setVisibility(View.VISIBLE);
            }
        }

    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(MobileHolder viewHoulder, final @SuppressLint("RecyclerView") int pos) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element
        viewHoulder.setData(myDataset.get(pos), pos);
    }

    /**
     * Builds a HashSet from the list, which drops duplicates by equals and hashCode and keeps no
     * order.
     */
    public static <T> HashSet<T> convertListToSet(List<T> list) {
        return new HashSet<>(list);
    }

    /**
     * The same case-insensitive contains test as MobileAliasAdapter.matchesFilter; for example,
     * query "12" matches "AB-123".
     */
    static boolean matchesQuery(String query, Mobile item) {
        return item.getAliasAndDriverInfo().toLowerCase().contains(query.toLowerCase());
    }


    /**
     * Like MobileAliasAdapter, this method resets the filter source too, so later filters search
     * the new list.
     */
    public void UpdateData(List<Mobile> list) {
        myDataset.clear();
        copyList.clear();
        if (list != null) {
            myDataset.addAll(list);
            copyList.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * An empty query restores every row from copyList; otherwise matching rows keep copyList
     * order. Before any UpdateData call copyList is empty, so every query gives no rows.
     */
    public void filter(String query) {
        myDataset = new ArrayList<>();

        if (query.isEmpty()) {
            myDataset.addAll(copyList);
        } else {
            // Streams need API 24 (N), so older devices use the loop.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                myDataset.addAll(copyList.stream().filter(item -> matchesQuery(query, item)).collect(Collectors.toList()));
            } else {
                for (Mobile mobile : copyList) {
                    if (mobile.getAliasAndDriverInfo().toLowerCase().contains(query.toLowerCase())) {
                        myDataset.add(mobile);
                    }
                }

            }
        }
        notifyDataSetChanged();
    }


    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return myDataset != null ? myDataset.size() : 0;
    }


    // Create new views (invoked by the layout manager)
    @Override
    public MobileSearchAdapter.MobileHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = x1.b(parent, R.layout.search_mobile_cell, parent, false);
        MobileHolder viewHolder = new MobileHolder(v);
        return viewHolder;
    }

}
