/*
 * Handles Huawei push events the same way as the Firebase service: a non-empty data string
 * enqueues an InfomobilWorker job, and a notification payload is posted as a system notification
 * that opens ResultActivity. Unlike the Firebase service, onNewToken only delegates to the
 * superclass, so the token is stored neither in Config nor in preferences.
 */
package com.sysabex.service;

import a1.d_2;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import com.huawei.hms.push.HmsMessageService;
import com.huawei.hms.push.RemoteMessage;
import com.huawei.secure.android.common.util.f_2;
import com.sysabex.R;
import com.sysabex.activity.ResultActivity;

import r.v_2;

import y1.b0_2;
import y1.w_2;

import z1.p_2;

public class InfomobilHMSMessagingService extends HmsMessageService {

    private static final String TAG = "InfomobilHmsMsgService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // getData() returns a String here, so any non-empty payload triggers the job whatever its
        // content.
        if (remoteMessage.getData().length() > 0) {
            scheduleJob();

        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            // Only the notification body is used; the title always comes from app_name.
            sendNotification(remoteMessage.getNotification().getBody());
        }

    }

    private void scheduleJob() {

        // When p_2.V() returns null, the IllegalStateException propagates out of
        // onMessageReceived, so the notification for that message is skipped as well.
        w_2 myWorkRequest = new d_2(InfomobilWorker.class).h();

        b0_2 instance = p_2.V();
        if (instance != null) {
            instance.e(myWorkRequest)
                    .a0();
        } else {
            throw new IllegalStateException("WorkManager is not initialized properly.  The " +
                    "most likely cause is that you disabled WorkManagerInitializer in your manifest " +
                    "but forgot to call WorkManager#initialize in your Application#onCreate or a " +
                    "ContentProvider.");
        }

    }

    private void handleNow() {}

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
    }

    private void sendRegistrationToServer(String token) {
    }

    private void sendNotification(String mesageBody) {

        Intent intent = new Intent(this, ResultActivity.class);
        intent.setPackage(this.getPackageName());

        PendingIntent activity;

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
            // FLAG_IMMUTABLE is passed from API 31, where a PendingIntent must state its
            // mutability; older versions pass 0.
            activity = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        } else {
            activity = PendingIntent.getActivity(this, 0, intent, 0);
        }

        String channelId = getString(R.string.default_notification_channel_id);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        v_2 notificationBuilder =
                new v_2(this, channelId);

        notificationBuilder.s.icon = R.drawable.ic_stat_kopilot;
        notificationBuilder.e = v_2.b(getString(R.string.app_name));
        notificationBuilder.f = v_2.b(mesageBody);
        notificationBuilder.c(true);
        notificationBuilder.e(defaultSoundUri);
        notificationBuilder.g = activity;

        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            manager.createNotificationChannel(f_2.b(channelId));

        }
        // Id 0 is also used by the Firebase service, so a notification from either source replaces
        // the one currently shown.
        manager.notify(0, notificationBuilder.a());
    }
}
