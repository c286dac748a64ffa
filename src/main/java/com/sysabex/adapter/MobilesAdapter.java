/*
 * Backs a RecyclerView list of Mobile entries. UpdateData narrows the incoming list by
 * Config.filter_status_code into two lists: myDataset, which is what is shown, and copyList, which
 * is the base for text search. It then tallies the shown entries by status 41 to 44 into the
 * public total fields. filter rebuilds myDataset from copyList by a case-insensitive match on
 * alias and driver text, so a search never narrows an earlier search result. The inner
 * MobileHolder fills one row from a Mobile, using the adapter's context and row count, and a later
 * UpdateData discards the current search.
 */
package com.sysabex.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.recyclerview.widget.RecyclerView;

import com.huawei.hms.locationSdk.x1;
import com.sysabex.R;
import com.sysabex.model.Mobile;
import com.sysabex.util.Config;
import com.sysabex.util.Icon;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

@SuppressLint("SetTextI18n")
public class MobilesAdapter extends RecyclerView.Adapter<MobilesAdapter.MobileHolder> {
    /**
     * These are the rows that onBindViewHolder binds. filter swaps this field for a new list
     * object, so a reference to it taken earlier stops tracking the shown rows.
     */
    public List<Mobile> myDataset = new ArrayList<>();
    /**
     * Holds the status-filtered rows, untouched by text search, so clearing the search text
     * restores them all.
     */
    private List<Mobile> copyList = new ArrayList<>();

    /**
     * Every non-null UpdateData recomputes these counts over the status-filtered rows, not over
     * the text search. A null list clears the rows but leaves these counts as they were.
     */
    public long totalActive = 0;
    public long totalRolant = 0;
    public long totalPassive = 0;
    public long totalStable = 0;
    private Context context;

    public MobilesAdapter(Context context) {
        this.context = context;
    }

    public void UpdateData(List<Mobile> myData) {
        myDataset.clear();
        copyList.clear();
        if (myData == null) {
            this.notifyDataSetChanged();
            return;
        }
        // Both branches build the same lists and counts. The stream API needs API level 24 (N), so
        // older devices take the loop instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // status code 40 shows all mobiles without filtering
            if (Config.filter_status_code != 40) {
                // Collecting to a list keeps duplicate entries and input order, like the
                // loop branch below; nulls are skipped here.
                myDataset.addAll(myData.stream().filter(mobileFilterPredicate -> mobileFilterPredicate != null && mobileFilterPredicate.getMobileStatus() == Config.filter_status_code).collect(Collectors.toList()));
                copyList.addAll(myData.stream().filter(mobileFilterPredicate -> mobileFilterPredicate != null && mobileFilterPredicate.getMobileStatus() == Config.filter_status_code).collect(Collectors.toList()));
            } else {
                myDataset.addAll(myData);
                copyList.addAll(myData);
            }
            // With filter 40 and entries of status 41, 42 and 44 plus a null entry, the counts are
            // totalActive 1, totalRolant 1, totalStable 0 and totalPassive 2, because a null entry
            // counts as passive.
            totalActive = myDataset.stream().filter(mobile -> (mobile != null && mobile.getMobileStatus() == 41)).count();
            totalRolant = myDataset.stream().filter(mobile -> (mobile != null && mobile.getMobileStatus() == 42)).count();
            totalStable = myDataset.stream().filter(mobile -> (mobile != null && mobile.getMobileStatus() == 43)).count();
            totalPassive = myDataset.stream().filter(mobile -> (mobile == null || mobile.getMobileStatus() == 44)).count();
        } else {
            if (Config.filter_status_code == 40) {
                myDataset.addAll(myData);
                copyList.addAll(myData);
            } else {
                for (Mobile mobile : myData) {
                    if (mobile != null && mobile.getMobileStatus() == Config.filter_status_code) {
                        myDataset.add(mobile);
                        copyList.add(mobile);
                    }
                }
            }
            // The counts are reset here because the loop below only increments them.
            totalActive = 0;
            totalRolant = 0;
            totalStable = 0;
            totalPassive = 0;
            // Each entry lands in at most one counter, and an entry whose status is outside 41 to
            // 44 is counted nowhere.
            for (Mobile mobile : myDataset) {
                if (mobile == null) {
                    totalPassive++;
                } else {
                    if (mobile.getMobileStatus() == 41) {
                        totalActive++;
                        continue;
                    }
                    if (mobile.getMobileStatus() == 42) {
                        totalRolant++;
                        continue;
                    }
                    if (mobile.getMobileStatus() == 43) {
                        totalStable++;
                        continue;
                    }
                    if (mobile.getMobileStatus() == 44) {
                        totalPassive++;
                    }
                }
            }
        }
        this.notifyDataSetChanged();
    }

    /**
     * Matches are taken from copyList, so each call starts from the full status-filtered set. Both
     * the alias text and the search text are lower-cased before the contains test, so a search for
     * AB finds an alias of xaby.
     */
    public void filter(final String text) {
        if (copyList == null) {
            return;
        }
        myDataset = new ArrayList<>();
        if (text.isEmpty()) {
            myDataset.addAll(copyList);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

            myDataset.addAll(copyList.stream().filter(mobile -> mobile.getAliasAndDriverInfo().toLowerCase().contains(text.toLowerCase())).collect(Collectors.toList()));
        } else {
            for (Mobile mobile : copyList) {
                if (mobile.getAliasAndDriverInfo().toLowerCase().contains(text.toLowerCase())) {
                    myDataset.add(mobile);
                }
            }
        }
        notifyDataSetChanged();
    }

    /** The filters of UpdateData and filter, one mobile at a time (MobileFilterPredicate, TypedPredicate). */
    static boolean isMatchingFilterStatus(Mobile mobile) {
        return mobile != null && mobile.getMobileStatus() == Config.filter_status_code;
    }

    static boolean isMatchingFilterStatusCopy(Mobile mobile) {
        return isMatchingFilterStatus(mobile);
    }

    /**
     * These apply the same status tests as the counting in UpdateData, and isPassive alone accepts
     * a null entry.
     */
    static boolean isActive(Mobile mobile) {
        return mobile != null && mobile.getMobileStatus() == 41;
    }

    static boolean isRolant(Mobile mobile) {
        return mobile != null && mobile.getMobileStatus() == 42;
    }

    static boolean isStable(Mobile mobile) {
        return mobile != null && mobile.getMobileStatus() == 43;
    }

    static boolean isPassive(Mobile mobile) {
        return mobile == null || mobile.getMobileStatus() == 44;
    }

    /**
     * This is the case-insensitive substring test used by filter. mobile must be non-null, since
     * its text is read directly.
     */
    static boolean matchesAliasFilter(String text, Mobile mobile) {
        return mobile.getAliasAndDriverInfo().toLowerCase().contains(text.toLowerCase());
    }

    @Override
    public int getItemCount() {
        return myDataset != null ? myDataset.size() : 0;
    }

    @SuppressLint({"RestrictedApi", "RecyclerView"})
    @Override
    public void onBindViewHolder(@NonNull MobileHolder holder, @SuppressLint("RecyclerView") int position) {
        holder.setData(position, myDataset.get(position));
    }

    @NonNull
    @Override
    public MobileHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = x1.b(parent, R.layout.mobile_cell, parent, false);
        return new MobileHolder(view);
    }

    /**
     * MobileHolder is non-static, so setData can read the adapter's context and its current
     * getItemCount.
     */
    public class MobileHolder extends RecyclerView.ViewHolder {
        private TextView address;
        private TextView alias;
        private TextView speed;
        private TextView time;
        private ImageView mobileCircle;
        private View separator;

        public MobileHolder(View view) {
            super(view);
            address = view.findViewById(R.id.addr);
            alias = view.findViewById(R.id.alias);
            speed = view.findViewById(R.id.speed);
            time = view.findViewById(R.id.time);
            mobileCircle = view.findViewById(R.id.mobileCircle);
            separator = view.findViewById(R.id.separatorMobiles);
        }

        public void setData(int position, Mobile mobile) {
            // Only the last row hides its separator: with 3 rows, position 2 is GONE while
            // positions 0 and 1 are VISIBLE. Both states are set explicitly because holders are
            // reused.
            if (position == getItemCount() - 1) {
                separator.setVisibility(View.GONE);
            } else {
                separator.setVisibility(View.VISIBLE);
            }
            // The int cast truncates the speed, so 12.9 shows as 12 followed by the speedUnit
            // string.
            speed.setText((int) mobile.getPosSpeed() + " " + context.getResources().getString(R.string.speedUnit));
            time.setText(mobile.getPosTimestampStrtime());
            address.setText(mobile.getAddr2());
            alias.setText(mobile.getAliasAndDriverInfo());
            mobileCircle.setImageDrawable(AppCompatResources.getDrawable(context, Icon.getListIcon(mobile)));
        }
    }
}
