/*
 * Handles Firebase Cloud Messaging events. For an incoming message it builds a filtered data map,
 * enqueues an InfomobilWorker job when that map's c is positive, and posts a system notification
 * that opens ResultActivity when a notification payload is present. On a new registration token it
 * stores the token in Config.deviceID and in the "FB_TOKEN" preferences under "firebase_token".
 */
package com.sysabex.service;

import a1.d_2;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Build;
import android.os.Bundle;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.NotificationParams;
import com.google.firebase.messaging.RemoteMessage;
import com.huawei.secure.android.common.util.f_2;
import com.sysabex.R;
import com.sysabex.activity.ResultActivity;
import com.sysabex.util.Config;

import i.b_2;

import r.v_2;

import y1.b0_2;
import y1.w_2;

import z1.p_2;

public class InfomobilFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "InfomobilFbMsgService";
    private SharedPreferences settings;
    private SharedPreferences.Editor editor;



    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // Collect the data payload, skipping the reserved keys.
        if (remoteMessage.b == null) {
            // Keeps only String values, dropping keys that start with "google." or "gcm." and the
            // keys "from", "message_type" and "collapse_key". For example, a bundle with
            // "title"="x", "from"="y" and "gcm.x"="1" yields just "title".
            b_2 data = new b_2();
            BaseBundle bundle = remoteMessage.a;
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                if (value instanceof String) {
                    String text = (String) value;
                    if (!key.startsWith("google.") && !key.startsWith("gcm.") && !key.equals("from")
                            && !key.equals("message_type") && !key.equals("collapse_key")) {
                        data.put(key, text);
                    }
                }
            }
            // Stored back on the message so the map is built only once per message.
            remoteMessage.b = data;
        }

        if (remoteMessage.b.c > 0) {

            scheduleJob();

        }

        // Check if message contains a notification payload.
        if (remoteMessage.c == null) {
            // The notification object is built only when NotificationParams.k accepts the bundle;
            // otherwise c stays null and no notification is posted.
            Bundle bundle = remoteMessage.a;
            if (NotificationParams.k(bundle)) {
                remoteMessage.c = new RemoteMessage.Notification(new NotificationParams(bundle));
            }
        }
        RemoteMessage.Notification notification = remoteMessage.c;
        if (notification != null) {
            if (notification == null) {
                Bundle bundle = remoteMessage.a;
                if (NotificationParams.k(bundle)) {
                    remoteMessage.c = new RemoteMessage.Notification(new NotificationParams(bundle));
                }
            }
            sendNotification(remoteMessage.c.a);
        }

    }

    private void scheduleJob() {

        // Enqueues a one-off request for InfomobilWorker. When p_2.V() returns null, the exception
        // below propagates out of onMessageReceived, so the notification for that message is
        // skipped as well.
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

            // Notification channels exist only from API 26; creating a channel again with the same
            // id does not add a duplicate.
            manager.createNotificationChannel(f_2.b(channelId));

        }
        // The fixed id 0 makes each new notification replace the previous one instead of stacking.
        manager.notify(0, notificationBuilder.a());
    }
}
