/*
 * Refreshes groups, mobiles and customer points in that order, and when mobile filtering is on
 * also fetches the filter group's mobiles by status, returning that list to the AsyncResponse.
 */
package com.sysabex.task;

import android.content.Context;

import com.sysabex.db.FetchCustomerPoints;
import com.sysabex.db.FetchGroupMobilesAccordingToStatus;
import com.sysabex.db.FetchGroups;
import com.sysabex.db.FetchMobiles;
import com.sysabex.util.Config;

public class MobilesTask extends BaseTask {

    private AsyncResponse delegate;
    private Context context;
    /**
     * Stays null until a run with filtering on assigns it.
     */
    private FetchGroupMobilesAccordingToStatus fetchGroupMobilesAccordingToStatus;

    public MobilesTask(Context context, AsyncResponse delegate) {
        this.delegate = delegate;
        this.context = context;
    }

    @Override
    public Object call() throws Exception {
        new FetchGroups(context);
        new FetchMobiles(context);
        // All three fetches run on every call, filtered or not, before the filter check; with
        // filtering on, Config.getFilterGroup() must be non-null or getGroupKey() throws.
        new FetchCustomerPoints(context);
        // The filter values are the ones the filter sheet confirmed, read at run time.
        if (Config.mobilesFiltered)
            fetchGroupMobilesAccordingToStatus = new FetchGroupMobilesAccordingToStatus(context, Config.getFilterGroup().getGroupKey(), Config.filter_status_code);
        // The delegate gets null when no filtered fetch has been made, and the status-filtered
        // mobile list otherwise.
        return (Object) (fetchGroupMobilesAccordingToStatus != null ? fetchGroupMobilesAccordingToStatus.getMobileList() : null);
    }

    @Override
    public void onPostExecute(Object result) {
        delegate.processFinish(result);
    }

}
