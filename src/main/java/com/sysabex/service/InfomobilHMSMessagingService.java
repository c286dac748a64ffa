/*
 * Handles Huawei push events the same way as the Firebase service: a non-empty data string
 * enqueues an InfomobilWorker job, and a notification payload is posted as a system notification
 * that opens ResultActivity. Unlike the Firebase service, onNewToken only delegates to the
 * superclass, so the token is stored neither in Config nor in preferences.
 */
package com.sysabex.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.huawei.hms.push.HmsMessageService;
import com.huawei.hms.push.RemoteMessage;
import com.sysabex.R;
import com.sysabex.activity.ResultActivity;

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

        // When WorkManager is not initialized, the IllegalStateException propagates out of
        // onMessageReceived, so the notification for that message is skipped as well.
        OneTimeWorkRequest myWorkRequest = new OneTimeWorkRequest.Builder(InfomobilWorker.class).build();

        WorkManager instance = WorkManager.getInstance();
        if (instance != null) {
            instance.beginWith(myWorkRequest)
                    .enqueue();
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
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId);

        notificationBuilder.setSmallIcon(R.drawable.ic_stat_kopilot);
        notificationBuilder.setContentTitle(getString(R.string.app_name));
        notificationBuilder.setContentText(mesageBody);
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setSound(defaultSoundUri);
        notificationBuilder.setContentIntent(activity);

        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            manager.createNotificationChannel(new NotificationChannel(channelId,
                    getString(R.string.default_notification_channel_name), NotificationManager.IMPORTANCE_DEFAULT));

        }
        // Id 0 is also used by the Firebase service, so a notification from either source replaces
        // the one currently shown.
        manager.notify(0, notificationBuilder.build());
    }
}
