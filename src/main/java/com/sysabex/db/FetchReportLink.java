/*
 * Fetches a report link from a URL the caller supplies, running the request during construction.
 * The link and any server error text are exposed through getters. Null responses are retried until
 * ServiceConfig.call_count attempts are used, and JSON errors are logged.
 */
package com.sysabex.db;

import android.content.Context;

import com.sysabex.util.Config;
import com.sysabex.util.FSLog;

import org.json.JSONException;
import org.json.JSONObject;

public class FetchReportLink {
    private String url;
    private String errorDesc;
    private String reportLink;
    private int callcount = 0;
    private Context context;

    public FetchReportLink(Context context, String url) {
        if (ServiceConfig.call_service && !Config.appBackground) {
            this.context = context;
            this.url = url;
            call();
        }
    }

    private void call() {
        // Each null response leads to one more attempt, up to call_count in all. After that,
        // reportLink stays null.
        if (callcount >= ServiceConfig.call_count) return;
        try {
            callcount++;
            JSONObject response = new CallService(context).getService(null, "GET", url);
            if (response == null) {
                call();
            } else {
                // errorDesc is set on every non-null response, to null when the key is absent.
                setErrorDesc(response.has("errorDesc") ? response.getString("errorDesc") : null);
                if (response.has("link") && response.getString("link") != null) {
                    reportLink = response.getString("link");
                }
            }
        } catch (JSONException err) {
            FSLog.setLog(err.getMessage());
        }
    }

    public String getErrorDesc() {
        return errorDesc;
    }


    public String getReportLink() {
        return reportLink;
    }

    public void setErrorDesc(String errorDesc) {
        this.errorDesc = errorDesc;
    }
}
