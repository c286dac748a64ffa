/*
 * Lists reports by their translated names. Tapping a row stores that report in Config and switches
 * to the report selection screen. UpdateData replaces the rows, and null leaves the list empty.
 */
package com.sysabex.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sysabex.R;
import com.sysabex.activity.MainActivity;
import com.sysabex.fragment.menu.SelectionReportsFragment;
import com.sysabex.model.Report;
import com.sysabex.util.Config;

import java.util.ArrayList;
import java.util.List;

public class ReportAdapter extends RecyclerView.Adapter<ReportAdapter.ReportHolder> {
    public List<Report> myDataset = new ArrayList<>();

    public void UpdateData(List<Report> customerPoints) {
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

    public class ReportHolder extends RecyclerView.ViewHolder {
        public TextView reportName;
        public FrameLayout reportFrame;


        public ReportHolder(View itemView) {
            super(itemView);
            reportName = itemView.findViewById(R.id.reportName);
            reportFrame = itemView.findViewById(R.id.reportLayout);
        }

        public void setData(Report repos) {
            // A tab is put in front of the name to indent it.
            reportName.setText("\t" + repos.getReport_name_translated());
        }
    }

    @Override
    public ReportHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.reports_cell, parent, false);

        ReportHolder holder = new ReportHolder(v);
        return holder;
    }

    @SuppressLint("RecyclerView")
    @Override
    public void onBindViewHolder(ReportHolder holder, final int pos) {
        holder.setData(myDataset.get(pos));

        // A new listener is set on every bind and replaces the one left from the holder's previous
        // position.
        holder.reportFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // pos is the position at bind time, and the report is read from myDataset when the
                // row is tapped. It is stored in Config before the fragment is switched.
                Config.selectedReport = myDataset.get(pos);
                MainActivity.Current.changeFragment(SelectionReportsFragment.newInstance(), "SelectionReports", "SelectionReportFragment", null);
            }
        });
    }
}
