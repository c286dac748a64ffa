/*
 * Loads notification settings through FetchNotificationSettings, replaces
 * NotificationSettingsFragment's static adapter, stores the list in Config.notificationSettings
 * and returns it to the AsyncResponse.
 */
package com.sysabex.task;

import android.content.Context;

import com.sysabex.adapter.NotificationSettingsAdapter;
import com.sysabex.db.FetchNotificationSettings;
import com.sysabex.fragment.menu.NotificationSettingsFragment;
import com.sysabex.util.Config;

public class NotificationSettingsTask extends BaseTask {

    private AsyncResponse delegate;
    private Context context;
    private FetchNotificationSettings fetchNotificationSettings;

    public NotificationSettingsTask(Context context, AsyncResponse delegate) {
        this.delegate = delegate;
        this.context = context;
    }

    @Override
    public Object call() throws Exception {
        fetchNotificationSettings = new FetchNotificationSettings(context);
        // A new adapter is put in the shared static field on every call(), before
        // Config.notificationSettings is updated on the next line.
        NotificationSettingsFragment.mAdapter = new NotificationSettingsAdapter(context);
        // The same list is both stored in Config and returned, so the delegate and Config share
        // one reference.
        return (Object) (Config.notificationSettings = fetchNotificationSettings.getNotificationSettingsList());
    }

    @Override
    public void onPostExecute(Object result) {
        delegate.processFinish(result);
    }

}
