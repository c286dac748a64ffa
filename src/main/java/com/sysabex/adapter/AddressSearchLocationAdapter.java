/*
 * Recycler view adapter that shows each address search result by its name alone. UpdateData
 * replaces both backing lists and redraws all rows. Each row's text comes from the matching
 * myDataset entry through getStringAddress.
 */
package com.sysabex.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.huawei.hms.locationSdk.x1;
import com.sysabex.R;
import com.sysabex.model.Address;

import java.util.ArrayList;
import java.util.List;

public class AddressSearchLocationAdapter extends RecyclerView.Adapter<AddressSearchLocationAdapter.AddressHolder> {

    public List<Address> myDataset = new ArrayList<>();
    public List<String> myDataset2 = new ArrayList<>();

    public class AddressHolder extends RecyclerView.ViewHolder {
        private TextView address;
        private FrameLayout frameLayout;

        public AddressHolder(View itemView) {
            super(itemView);
            address = (TextView) itemView.findViewById(R.id.address_search_map);
            frameLayout = (FrameLayout) itemView.findViewById(R.id.addressFrameLayout);
        }

        public void setData(Address s) {
            address.setText(getStringAddress(s));

        }
    }

    /**
     * Treats both a real null and the literal text "null" as missing, so a name of "null" is never
     * shown.
     */
    private static boolean checkNull(String s) {
        return (s == null || s.equals("null"));
    }

    /**
     * Yields the name, or an empty string when checkNull rejects it, which leaves the row blank.
     * For example, a name of "null" gives "".
     */
    public String getStringAddress(Address addressObject) {
        StringBuilder sb = new StringBuilder();
        if (!checkNull(addressObject.getName())) {
            sb.append(addressObject.getName());
        }
        return sb.toString();
    }

    public void UpdateData(List<Address> data, List<String> data2) {
        myDataset.clear();
        myDataset2.clear();
        // A null argument leaves the cleared list empty rather than keeping its old entries.
        if (data != null) {
            myDataset.addAll(data);
        }
        if(data2 != null){
            myDataset2.addAll(data2);
        }
        notifyDataSetChanged();
    }


    @Override
    public AddressHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = x1.b(parent, R.layout.search_address_cell, parent, false);
        AddressHolder vh = new AddressHolder(view);
        return vh;
    }

    @Override
    public void onBindViewHolder(AddressHolder holder, int position) {
        holder.setData(myDataset.get(position));
    }

    @Override
    public int getItemCount() {
        // Counts myDataset only and returns 0 if the field has been set to null.
        return myDataset != null ? myDataset.size() : 0;
    }
}
