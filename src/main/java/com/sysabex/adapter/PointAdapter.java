/*
 * Backs a swipeable list of customer points: each row shows a name with a type icon and a
 * distance, swiping reveals a delete action, and tapping opens the edit screen. UpdateData fills
 * two lists, the full copy and the shown list, and filter rebuilds only the shown list from the
 * copy, so an empty search brings every point back. A delete runs a background task; on success it
 * removes the row from the shown list and asks the points screen to reload. A helper keyed by
 * point id keeps each row's swipe state, and that state can be saved to and restored from a
 * Bundle.
 */
package com.sysabex.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.sysabex.R;
import com.sysabex.activity.MainActivity;
import com.sysabex.custom.swipereveal.SwipeRevealLayout;
import com.sysabex.custom.swipereveal.ViewBinderHelper;
import com.sysabex.fragment.menu.PointsFragment;
import com.sysabex.fragment.menu.UpdatePointFragment;
import com.sysabex.model.CustomerPoint;
import com.sysabex.task.AsyncResponse;
import com.sysabex.task.DeletePointTask;
import com.sysabex.task.TaskRunner;
import com.sysabex.util.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import androidx.core.content.ContextCompat;

public class PointAdapter extends RecyclerView.Adapter<PointAdapter.PointHolder> {
    private Context context;
    /**
     * Rows currently shown. filter rebuilds this list in place, so the list object itself stays
     * the same.
     */
    public List<CustomerPoint> myDataset = new ArrayList<>();
    /**
     * Full list from the last UpdateData call. filter reads it but never changes it.
     */
    public List<CustomerPoint> myDatasetCopy = new ArrayList<>();
    /**
     * Tracks swipe state per key. onBindViewHolder binds with the point id, and saveStates and
     * restoreStates move that state through a Bundle.
     */
    private final ViewBinderHelper binderHelper = new ViewBinderHelper();

    public PointAdapter(Context context) {
        this.context = context;
    }

    /**
     * Replaces both lists with the given points, and null leaves both empty. Both lists are
     * cleared first so that no old point remains, then the whole list is redrawn.
     */
    public void UpdateData(List<CustomerPoint> customerPoints) {
        myDataset.clear();
        myDatasetCopy.clear();
        if (customerPoints != null) {
            myDataset.addAll(customerPoints);
            myDatasetCopy.addAll(customerPoints);
        }

        notifyDataSetChanged();
    }

    /**
     * Shows only the points whose name contains searchValue, ignoring case; an empty value shows
     * every point. searchValue must not be null, since isEmpty is called on it. For example, "ber"
     * keeps "Berlin Depot" because both sides are lowercased before they are compared.
     */
    public void filter(String searchValue) {
        myDataset.clear();

        if (searchValue.isEmpty()) {
            myDataset.addAll(myDatasetCopy);
        } else {
            // The search value is lowercased once here. nameContains lowercases only the point
            // name.
            String lowerValue = searchValue.toLowerCase();
            // Both branches keep the copy's order. The stream form runs on Android N and newer,
            // and the loop runs on older versions.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) this.myDataset.addAll(myDatasetCopy.stream().filter(cp -> nameContains(lowerValue, cp)).collect(Collectors.toList()));
            else {
                for (CustomerPoint cp : myDatasetCopy) {
                    if (nameContains(lowerValue, cp))
                        myDataset.add(cp);
                }
            }
        }

        notifyDataSetChanged();
    }

    /**
     * True when the point's lowercased name contains searchValue, which must already be lowercase.
     * A null point or a null name gives false rather than throwing.
     */
    static boolean nameContains(String searchValue, CustomerPoint cp) {
        if (cp != null && cp.getName() != null && cp.getName().toLowerCase().contains(searchValue)) {
            return true;
        }
        return false;
    }

    @Override
    public int getItemCount() {
        if (myDataset != null)
            return myDataset.size();
        else
            return 0;
    }

    public class PointHolder extends RecyclerView.ViewHolder {
        SwipeRevealLayout swipeRevealLayout;
        View deleteLayout;
        View frontLayout;
        TextView pointName;
        TextView distance;

        public PointHolder(View itemView) {
            super(itemView);
            swipeRevealLayout = itemView.findViewById(R.id.pointFrame);
            frontLayout = itemView.findViewById(R.id.front_layout);
            deleteLayout = itemView.findViewById(R.id.delete_layout);
            pointName = itemView.findViewById(R.id.pointName);
            distance = itemView.findViewById(R.id.pointDistance);
        }

        /**
         * Loads the drawable and sets its bounds to its own intrinsic size. setCompoundDrawables
         * needs these bounds to size the icon.
         */
        private Drawable bitmapDescriptorFromVector(Context context, int vectorResId) {
            Drawable vectorDrawable = ContextCompat.getDrawable(context, vectorResId);
            vectorDrawable.setBounds(0, 0, vectorDrawable.getIntrinsicWidth(), vectorDrawable.getIntrinsicHeight());
            return vectorDrawable;
        }

        public void setData(CustomerPoint cp) {
            // Dragging to the delete action is locked unless the current user has the geo right.
            swipeRevealLayout.setLockDrag(!Config.getUser().getRightGeoBool());
            pointName.setText(cp.getName());

            // The type is cast to int, so a fractional type is truncated before the icon is
            // chosen.
            pointName.setCompoundDrawables(bitmapDescriptorFromVector(context, getPointIcon((int) cp.getTyp())), null, null, null);

            // Whole distances print without a decimal part: 25.0 shows as "25\tm", while 25.5
            // shows as "25.5\tm".
            if ((int) cp.getDistance() == cp.getDistance()) {
                distance.setText((int) cp.getDistance() + "\tm");
            } else {
                distance.setText(cp.getDistance() + "\tm");
            }

            deleteLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TaskRunner taskRunner = new TaskRunner();

                    // The point id is truncated to int and sent as text. The callback output is
                    // cast to boolean, and only true changes the list.
                    taskRunner.executeAsync(new DeletePointTask(context, String.valueOf((int)cp.getId()), new AsyncResponse() {
                        @Override
                        public void processFinish(Object output) {
                            if ((boolean) output) {
                                // Removal looks up the deleted point's index at callback time,
                                // and the same index is used for the notify call.
                                int index = myDataset.indexOf(cp);
                                if (index >= 0) {
                                    myDataset.remove(index);
                                    notifyItemRemoved(index);
                                }

                                // After the row is removed locally, the points screen shows its
                                // refresh indicator and reruns its point loading.
                                PointsFragment.instance.swipeRefreshLayout.setRefreshing(true);
                                PointsFragment.instance.PointTask();
                                Toast.makeText(context, context.getResources().getString(R.string.point_deleted), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }));
                }
            });

            frontLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The chosen point reaches the edit screen through Config, so it is set before
                    // the fragment change.
                    Config.selectedPoint = cp;
                    MainActivity.Current.changeFragment(UpdatePointFragment.newInstance(), "UpdatePoint", "UpdatePointFragment", null);
                }
            });
        }

        /**
         * Maps types 0 to 14 to their own icons. Any other value keeps the default, so type 20 and
         * type -1 both get cp_0.
         */
        private int getPointIcon(int pointType) {
            int res = R.drawable.cp_0;
            if (pointType == 0) {
                res = R.drawable.cp_0;
            } else if (pointType == 1) {
                res = R.drawable.cp_1;
            } else if (pointType == 2) {
                res = R.drawable.cp_2;
            } else if (pointType == 3) {
                res = R.drawable.cp_3;
            } else if (pointType == 4) {
                res = R.drawable.cp_4;
            } else if (pointType == 5) {
                res = R.drawable.cp_5;
            } else if (pointType == 6) {
                res = R.drawable.cp_6;
            } else if (pointType == 7) {
                res = R.drawable.cp_7;
            } else if (pointType == 8) {
                res = R.drawable.cp_8;
            } else if (pointType == 9) {
                res = R.drawable.cp_9;
            } else if (pointType == 10) {
                res = R.drawable.cp_10;
            } else if (pointType == 11) {
                res = R.drawable.cp_11;
            } else if (pointType == 12) {
                res = R.drawable.cp_12;
            } else if (pointType == 13) {
                res = R.drawable.cp_13;
            } else if (pointType == 14) {
                res = R.drawable.cp_14;
            }
            return res;
        }
    }

    @Override
    public PointHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.point_cell, parent, false);

        PointHolder holder = new PointHolder(v);
        return holder;
    }

    /**
     * Restores swipe states written by saveStates. Pass it the Bundle the host received.
     */
    public void restoreStates(Bundle savedInstanceState) {
        binderHelper.restoreStates(savedInstanceState);
    }

    public void saveStates(Bundle outState) {
        binderHelper.saveStates(outState);
    }

    @Override
    public void onBindViewHolder(PointHolder holder, @SuppressLint("RecyclerView") final int pos) {
        // The key is the point id rather than the position, so the stored swipe state follows the
        // point when positions shift after filtering or a delete.
        binderHelper.bind(holder.swipeRevealLayout, String.valueOf(myDataset.get(pos).getId()));

        holder.setData(myDataset.get(pos));
    }
}
