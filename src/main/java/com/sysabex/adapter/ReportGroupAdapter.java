/*
 * Shows report groups, each as a titled row that holds its own nested vertical list of reports.
 * Each holder creates one ReportAdapter when it is made and keeps it across recycling. On each
 * bind the holder sets the title and sets up the nested list's layout, then setDates hands the
 * group's reports to the nested adapter, which redraws them.
 */
package com.sysabex.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sysabex.R;
import com.sysabex.model.ReportGroup;

import java.util.ArrayList;
import java.util.List;

public class ReportGroupAdapter extends RecyclerView.Adapter<ReportGroupAdapter.MyViewHolder> {
    private Context context;
    private List<ReportGroup> myDataset = new ArrayList<>();

    public ReportGroupAdapter(Context context) {
        this.context = context;
    }

    public void UpdateData(List<ReportGroup> customerPoints) {
        myDataset.clear();

        if (customerPoints != null)
            myDataset.addAll(customerPoints);

        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        if (myDataset != null)
            return myDataset.size();
        else
            return 0;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public FrameLayout frameLayout;
        private TextView rgName;
        public RecyclerView recyclerView;
        /**
         * Created once per holder in its constructor and reused. setDates replaces its rows on
         * every bind.
         */
        public ReportAdapter mAdapter;

        public MyViewHolder(View itemView) {
            super(itemView);
            rgName = itemView.findViewById(R.id.rgName);
            recyclerView = itemView.findViewById(R.id.reports_rw);
            frameLayout = itemView.findViewById(R.id.reportGroupFrameLayout);
            mAdapter = new ReportAdapter();
            recyclerView.setAdapter(mAdapter);
        }

        /**
         * Runs on every bind and installs a new LinearLayoutManager each time. Orientation 1 is
         * vertical, and false keeps the normal item order.
         */
        private void setRecyclerView() {
            recyclerView.setHasFixedSize(true);

            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(context, 1, false);
            recyclerView.setLayoutManager(mLayoutManager);
        }

        @SuppressLint("SetTextI18n")
        public void setData(ReportGroup reportGroup, int pos) {
            rgName.setText(reportGroup.getRg_name_translated());
            setRecyclerView();
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.report_group_cell, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int pos) {
        holder.setData(myDataset.get(pos), pos);
        setDates(holder, pos);
    }

    /**
     * Pushes the bound group's report list into the row's nested adapter. A null list leaves that
     * adapter empty, because its UpdateData checks for null.
     */
    private void setDates(MyViewHolder holder, int pos) {
        holder.mAdapter.UpdateData(myDataset.get(pos).getReport());
    }
}
