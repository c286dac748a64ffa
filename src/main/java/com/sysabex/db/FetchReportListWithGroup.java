/*
 * Fetches the report group list and turns it into ReportGroup objects, each carrying its own list
 * of Report objects. The constructor runs the request. call reads the reportGroup array,
 * setReportGroup maps each group object, and setReports with createReportList maps the report
 * array nested in it. The fields reportGroupObject, reportGroup, reportArray and reportList act as
 * shared cursors for the group being processed, so these helpers only work in this order. The
 * finished list is also published to Config.reportGroupList.
 */
package com.sysabex.db;

import android.content.Context;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sysabex.model.Report;
import com.sysabex.model.ReportGroup;
import com.sysabex.util.Config;
import com.sysabex.util.FSLog;

import java.util.ArrayList;
import java.util.List;

import okhttp3.HttpUrl;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FetchReportListWithGroup {
    private String url;
    private String errorDesc;
    private JSONArray reportGroupArray;
    private JSONObject reportGroupObject;
    private JSONArray reportArray;
    /**
     * Stays empty when the request is skipped or fails.
     */
    private List<ReportGroup> reportGroupList = new ArrayList<>();
    /**
     * Points at the most recently parsed group. After the loop, this is the last object in the
     * array.
     */
    private ReportGroup reportGroup;
    private List<Report> reportList = new ArrayList<>();
    private int callCount = 0;
    private Context context;

    public FetchReportListWithGroup(Context context) {

        if (ServiceConfig.call_service && !Config.appBackground) {
            this.context = context;
            HttpUrl.Builder builder = HttpUrl.parse(ServiceConfig.SERVICE_URI).newBuilder();
            builder.addPathSegment("reports")
                    .addPathSegment("grouplist")
                    .build();
            url = builder.toString();
            call();
        }
    }

    private void call() {
        if (callCount >= ServiceConfig.call_count) return;
        try {
            callCount++;
            JSONObject response = new CallService(context).getService(null, "GET", url);
            if (response == null) {
                call();
            } else {
                // Set from each non-null response, or to null when the key is absent.
                errorDesc = response.has("errorDesc") ? response.getString("errorDesc") : null;
                if (response.has("reportGroup") && response.getJSONArray("reportGroup") != null) {
                    reportGroupArray = response.getJSONArray("reportGroup");
                }
                // Without a reportGroup array nothing is parsed, and Config.reportGroupList keeps
                // its earlier value.
                if (reportGroupArray == null) return;
                setReportGroup();
                // Both following steps act on the last group from the loop, because
                // reportGroupObject and reportGroup still point at it. An array holding no objects
                // leaves reportGroup null and ends here.
                if (reportGroup == null) return;
                setReports();
                reportGroup.setReport(reportList);
            }
        } catch (JSONException err) {
            FSLog.setLog(err.getMessage());
        }
    }

    /**
     * Appends each object of reportArray to reportList, which setReports has just replaced with a
     * new list, and returns that same list. Entries that are not objects are skipped, and a
     * mapping error is rethrown unchecked.
     */
    private List<Report> createReportList() {
        for (int i = 0; i < reportArray.length(); i++) {
            JSONObject jsonObject = reportArray.optJSONObject(i);
            if (jsonObject != null) {
                Report report;
                ObjectMapper mapper = new ObjectMapper();
                mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
                try {
                    report = mapper.readValue(jsonObject.toString(), Report.class);
                    reportList.add(report);
                } catch (JsonProcessingException e) {
                    throw new RuntimeException(e);
                }
            }
        }
        return reportList;
    }

    private void setReportGroup() {
        for (int i = 0; i < reportGroupArray.length(); i++) {
            // optJSONObject gives null for entries that are not JSON objects, so those entries are
            // skipped.
            reportGroupObject = reportGroupArray.optJSONObject(i);
            if (reportGroupObject != null) {
                ObjectMapper mapper = new ObjectMapper();
                mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
                try {
                    reportGroup = mapper.readValue(reportGroupObject.toString(), ReportGroup.class);
                    // Runs after reportGroup and reportGroupObject are set for this entry, since
                    // setReports reads both.
                    setReports();
                    reportGroupList.add(reportGroup);
                } catch (JsonProcessingException e) {
                    throw new RuntimeException(e);
                }
            }
        }
        Config.reportGroupList = reportGroupList;
    }

    private void setReports() {
        try {
            // A fresh list per group keeps each group's reports apart. When a group has no report
            // key, the list stays empty and is not attached here.
            reportList = new ArrayList<>();
            if (reportGroupObject.has("report") && reportGroupObject.getJSONArray("report") != null) {
                reportArray = reportGroupObject.getJSONArray("report");
                reportList = createReportList();
                reportGroup.setReport(reportList);
            }
        } catch (JSONException err) {
            FSLog.setLog(err.getMessage());
        }
    }

    public String getErrorDesc() {
        return errorDesc;
    }

    public List<ReportGroup> getReportGroupList() {
        return reportGroupList;
    }
}
