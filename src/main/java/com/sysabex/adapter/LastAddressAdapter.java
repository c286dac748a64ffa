/*
 * Lists recent address strings as rows, hiding the separator under the last row, and resolves a
 * chosen name back to an Address whose coordinates come from shared preferences. UpdateData
 * replaces the contents of the public myDataset list and redraws; findAddressByStr does not use
 * that list but needs the Context passed to the constructor.
 */
package com.sysabex.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.huawei.hms.locationSdk.x1;
import com.sysabex.R;
import com.sysabex.model.Address;
import com.sysabex.util.Config;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LastAddressAdapter extends RecyclerView.Adapter<LastAddressAdapter.LastAddressHolder> {

    /**
     * Public so callers can read the shown strings; UpdateData replaces its contents while the
     * list object stays the same.
     */
    public List<String> myDataset = new ArrayList<>();
    private Context context;

    public LastAddressAdapter(Context context) {
        this.context = context;
    }

    /**
     * A null argument empties the list; the full redraw moves the hidden separator to the new last
     * row.
     */
    public void UpdateData(List<String> myDataset) {
        this.myDataset.clear();
        if (myDataset != null)
            this.myDataset.addAll(myDataset);
        notifyDataSetChanged();
    }

    @Override
    public LastAddressAdapter.LastAddressHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = x1.b(parent, R.layout.search_address_cell, parent, false);
        return new LastAddressAdapter.LastAddressHolder(v);
    }

    @Override
    public void onBindViewHolder(final LastAddressAdapter.LastAddressHolder holder, final int position) {
        holder.setData(myDataset.get(position), position);
    }

    @Override
    public int getItemCount() {
        if (myDataset != null)
            return myDataset.size();
        else
            return 0;
    }

    public class LastAddressHolder extends RecyclerView.ViewHolder {
        private TextView address;
        private View seperator;

        public LastAddressHolder(View itemView) {
            super(itemView);
            address = itemView.findViewById(R.id.address_search_map);
            seperator = itemView.findViewById(R.id.separatorAs);
        }

        public void setData(String data, int position) {

            address.setText(data);
            // Example: with 3 rows, position 2 hides the separator and positions 0 and 1 show it;
            // the else branch matters because holders are recycled between positions.
            if(position == myDataset.size() -1){
                seperator.setVisibility(View.GONE);
            }else{
                seperator.setVisibility(View.VISIBLE);
            }

        }

    }

    /**
     * Reads the "AddressesLoc" string set from the preference file named by
     * Config.getSharedPreferencesName and returns the first entry that parses for tempName, or
     * null.
     */
    public Address findAddressByStr(String tempName){

        SharedPreferences sharedPreferences = context.getSharedPreferences(Config.getSharedPreferencesName("AddressesLoc"),0);
        // The entries are copied into a HashSet, so when two stored entries would both parse for
        // the same name, which one is returned is not fixed.
        Set<String> address_set = new HashSet<>(sharedPreferences.getStringSet("AddressesLoc",new HashSet<String>()));
        Object [] arr = address_set.toArray();
        for(int i = 0 ; i < arr.length ; i++){

            // Entries are stored as "name-latitude-longitude". The name may hold "-" and either
            // coordinate may be negative, so the name is matched as a prefix and the rest is split
            // at the first "-" that follows a digit: "Home-41.0-29.0" gives 41.0, 29.0 and
            // "Home--33.9-151.2" gives -33.9, 151.2.
            String itemResult = (String)arr[i];
            if (!itemResult.startsWith(tempName + "-")) {
                continue;
            }
            String[] coords = itemResult.substring(tempName.length() + 1).split("(?<=\\d)-", 2);
            // A remainder with no digit followed by "-" splits into a single piece and the entry
            // is skipped.
            if (coords.length == 2) {
                try {
                    Address tempAd = new Address();
                    tempAd.setName(tempName);
                    tempAd.setLatitude(Float.parseFloat(coords[0]));
                    tempAd.setLongitude(Float.parseFloat(coords[1]));
                    return tempAd;
                } catch (NumberFormatException e) {
                    // a longer name that only starts with tempName; keep looking
                }
            }
        }

        // Also reached when the preference set is missing, since getStringSet then returns the
        // empty default set.
        return null;
    }
}
