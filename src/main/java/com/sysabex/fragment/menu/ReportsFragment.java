/*
 * Shows report groups in a list, loading them once with ReportsTask and reusing the loaded result
 * while the fragment lives. setViewRef binds the list view, and handler attaches a new adapter,
 * then fills it from the kept result or starts the fetch. When the fetch returns an error
 * description or no groups, an alert shows the error text or a no-reports message, and dismissing
 * it leaves the screen.
 */
package com.sysabex.fragment.menu;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sysabex.R;
import com.sysabex.adapter.ReportGroupAdapter;
import com.sysabex.db.FetchReportListWithGroup;
import com.sysabex.fragment.BaseFragment;
import com.sysabex.fragment.view.AlertView;
import com.sysabex.task.AsyncResponse;
import com.sysabex.task.ReportsTask;
import com.sysabex.util.Config;

public class ReportsFragment extends BaseFragment {
    /**
     * Last fetched result; it survives view rebuilds and is cleared only in onDestroy, so a
     * rebuilt view skips the fetch.
     */
    private FetchReportListWithGroup reportListWithGroup;
    private ReportGroupAdapter mAdapter;
    private RecyclerView recyclerView;

    public static ReportsFragment newInstance() {
        Bundle bundle = new Bundle();
        ReportsFragment fragment = new ReportsFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    public ReportsFragment(){
        layoutId = R.layout.fragment_reports;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        reportListWithGroup = null;
        recyclerView = null;
        mAdapter = null;
    }

    @Override
    public void setViewRef(View view) {
        recyclerView = view.findViewById(R.id.recyclerReports);
    }

    @Override
    public void handler() {
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        mAdapter = new ReportGroupAdapter(getContext());
        recyclerView.setAdapter(mAdapter);
        // Reuses a non-empty kept list; an empty or missing list triggers a fresh fetch.
        if(reportListWithGroup != null && reportListWithGroup.getReportGroupList() != null && reportListWithGroup.getReportGroupList().size() !=0){
            mAdapter.UpdateData(reportListWithGroup.getReportGroupList());
        }else {
            getRunner().executeAsync(new ReportsTask(getContext(), new AsyncResponse() {
                @Override
                public void processFinish(Object output) {
                    // Null output leaves the list empty and shows no alert.
                    if(output == null) return;
                    reportListWithGroup = (FetchReportListWithGroup)output;
                    if(reportListWithGroup == null) return;
                    // The error description takes priority over the data: when Config.isNotNull
                    // accepts it, the alert shows even if groups are present, and those groups are
                    // not displayed.
                    if(Config.isNotNull(reportListWithGroup.getErrorDesc()) || reportListWithGroup.getReportGroupList() == null || reportListWithGroup.getReportGroupList().size() ==0){
                        AlertView alertView = new AlertView(getContext(),R.style.AlertOnBaseBottomSheetDialog);
                        alertView.initView(null,Config.isNotNull(reportListWithGroup.getErrorDesc()) ? reportListWithGroup.getErrorDesc() : getContext().getResources().getString(R.string.no_reports_message));
                        alertView.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                // Dismissing the alert pops the back stack, so the user leaves the
                                // empty reports screen.
                                getFragmentManager().popBackStack();
                            }
                        });
                        alertView.show();
                    }else {
                        if(reportListWithGroup.getReportGroupList() != null){
                            mAdapter.UpdateData(reportListWithGroup.getReportGroupList());
                        }
                    }
                }
            }));
        }
    }
}
