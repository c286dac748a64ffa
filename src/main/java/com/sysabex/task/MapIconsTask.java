/*
 * Refreshes groups, mobiles and customer points in that order unless a close click was flagged,
 * then notifies the AsyncResponse with null.
 */
package com.sysabex.task;

import android.content.Context;
import android.widget.Toast;

import com.sysabex.R;
import com.sysabex.db.FetchCustomerPoints;
import com.sysabex.db.FetchGroups;
import com.sysabex.db.FetchMobiles;
import com.sysabex.util.Config;

public class MapIconsTask extends BaseTask {

    private AsyncResponse delegate;
    private Context context;

    public MapIconsTask(Context context, AsyncResponse delegate) {
        this.delegate = delegate;
        this.context = context;
    }

    @Override
    public Object call() throws Exception {
        // When Config.clickClose is set, nothing is fetched: the task waits one second and clears
        // the flag, so the next run fetches normally.
        if (Config.clickClose) {
            Thread.sleep(1000);
            Config.clickClose = false;
        } else {
            new FetchGroups(context);
            new FetchMobiles(context);
            new FetchCustomerPoints(context);
        }
        return null;
    }

    @Override
    public void onPostExecute(Object result) {
        // The toast shows only while Config.newMobileAdded is set, and the flag is cleared either
        // way, so one setting of it gives at most one toast.
        if (Config.newMobileAdded)
            Toast.makeText(context, context.getResources().getString(R.string.updating_mobiles), Toast.LENGTH_SHORT).show();
        Config.newMobileAdded = false;
        delegate.processFinish(result);
    }

}
