/*
 * Handles Firebase Cloud Messaging events. For an incoming message it builds a filtered data map,
 * enqueues an InfomobilWorker job when that map is not empty, and posts a system notification
 * that opens ResultActivity when a notification payload is present. On a new registration token it
 * stores the token in Config.deviceID and in the "FB_TOKEN" preferences under "firebase_token".
 */
package com.sysabex.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.sysabex.R;
import com.sysabex.activity.ResultActivity;
import com.sysabex.util.Config;

public class InfomobilFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "InfomobilFbMsgService";
    private SharedPreferences settings;
    private SharedPreferences.Editor editor;



    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // Collect the data payload, skipping the reserved keys.
        if (remoteMessage.getData().size() > 0) {

            scheduleJob();

        }

        // Check if message contains a notification payload.
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        if (notification != null) {
            sendNotification(notification.getBody());
        }

    }

    private void scheduleJob() {

        // Enqueues a one-off request for InfomobilWorker. When WorkManager is not initialized, the exception
        // below propagates out of onMessageReceived, so the notification for that message is
        // skipped as well.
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

        // Config.deviceID holds the token only for this process; the preference copy, written
        // asynchronously by apply(), survives restarts.
        Config.deviceID = token;
        settings = getSharedPreferences("FB_TOKEN", Context.MODE_PRIVATE);
        editor = settings.edit();
        editor.putString("firebase_token",token);
        editor.apply();
        sendRegistrationToServer(token);

    }

    private void sendRegistrationToServer(String token) {
    }

    private void sendNotification(String mesageBody) {

        Intent intent = new Intent(this, ResultActivity.class);
        intent.setPackage(this.getPackageName());

        PendingIntent activity;

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
            // From API 31 a PendingIntent must declare its mutability, so FLAG_IMMUTABLE is passed
            // there, while older versions pass no flags. Request code 0 means every notification
            // shares the same PendingIntent.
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

            // Notification channels exist only from API 26; creating a channel again with the same
            // id does not add a duplicate.
            manager.createNotificationChannel(new NotificationChannel(channelId,
                    getString(R.string.default_notification_channel_name), NotificationManager.IMPORTANCE_DEFAULT));

        }
        // The fixed id 0 makes each new notification replace the previous one instead of stacking.
        manager.notify(0, notificationBuilder.build());
    }
}
