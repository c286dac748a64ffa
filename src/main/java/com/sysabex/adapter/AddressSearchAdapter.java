/*
 * Recycler view adapter that lists address search results as formatted address text. UpdateData
 * replaces both backing lists and redraws every row. Rows are built from myDataset, while the
 * second list of strings decides only which row hides its separator.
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
import com.sysabex.model.Address;
import com.sysabex.util.Config;

import java.util.ArrayList;
import java.util.List;

public class AddressSearchAdapter extends RecyclerView.Adapter<AddressSearchAdapter.AddressHolder> {

    public List<Address> myDataset = new ArrayList<>();
    /**
     * Its size alone marks which row hides its separator. For example, three strings hide the
     * separator at position 2, whatever myDataset holds.
     */
    public List<String> myDataset2 = new ArrayList<>();

    public class AddressHolder extends RecyclerView.ViewHolder {
        private TextView address;
        private FrameLayout frameLayout;
        private View seperator;

        public AddressHolder(View itemView) {
            super(itemView);
            address = (TextView) itemView.findViewById(R.id.address_search_map);
            frameLayout = (FrameLayout) itemView.findViewById(R.id.addressFrameLayout);
            seperator = itemView.findViewById(R.id.separatorAs);
        }

        public void setData(Address addressObject, int position) {
            address.setText(Config.getStringAddress(addressObject));
            if (position == myDataset2.size() - 1) {
                seperator.setVisibility(View.GONE);
            } else {
                seperator.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * Both lists are cleared first, so a null argument leaves that list empty rather than keeping
     * its old entries.
     */
    public void UpdateData(List<Address> data, List<String> data2) {
        myDataset.clear();
        myDataset2.clear();
        if (data != null) {
            myDataset.addAll(data);
        }
        if(data2 != null) {
            myDataset2.addAll(data2);
        }
        notifyDataSetChanged();
    }


    @Override
    public AddressSearchAdapter.AddressHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = x1.b(parent, R.layout.search_address_cell, parent, false);
        AddressSearchAdapter.AddressHolder vh = new AddressSearchAdapter.AddressHolder(view);
        return vh;
    }

    @Override
    public void onBindViewHolder(AddressSearchAdapter.AddressHolder holder, @SuppressLint("RecyclerView") int position) {
        // Passes the adapter position so that setData can compare it with the last index of
        // myDataset2.
        holder.setData(myDataset.get(position), position);
    }

    @Override
    public int getItemCount() {
        // The row count follows myDataset only and is 0 if that field has been set to null.
        return myDataset != null ? myDataset.size() : 0;
    }
}
