/*
 * Feeds push intents to the FCM and HMS messaging services through Robolectric service controllers
 * and checks what each leaves behind. Notification messages are posted on the default channel with
 * the app name as title, and their tap intent leads to ResultActivity. Data messages enqueue
 * InfomobilWorker and post nothing. A new FCM token lands in Config.deviceID and in shared
 * preferences. WorkManager must be reset and initialised before a data message is delivered, so
 * the enqueued work can be queried.
 */
package com.sysabex.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import com.sysabex.R;
import com.sysabex.activity.ResultActivity;
import com.sysabex.activity.TransparentActivity;
import com.sysabex.util.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private Intent push(String action) {
        // The package limits the intent to this app's own component for the action.
        return new Intent(action).setPackage(app.getPackageName());
    }

    @Test
    public void notificationMessageIsPostedOnTheChannelAndItsTapBringsTheAppToTheFront() {
        // "gcm.n.body" is the FCM extra for a notification's body, so the service handles this
        // intent as a notification message; startCommand delivers it with start id 1.
        Robolectric.buildService(InfomobilFirebaseMessagingService.class,
                push("com.google.firebase.MESSAGING_EVENT").putExtra("gcm.n.body", "34 ABC 12 left its zone")).create().startCommand(0, 1);

        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // The notification is looked up by id 0.
        Notification notification = shadowOf(manager).getNotification(0);
        String channelId = app.getString(R.string.default_notification_channel_id);
        assertEquals(channelId, notification.getChannelId());
        // The service must also create the channel, not only name it on the notification.
        assertNotNull(manager.getNotificationChannel(channelId));
        assertEquals("34 ABC 12 left its zone", shadowOf(notification).getContentText());
        assertEquals(app.getString(R.string.app_name), shadowOf(notification).getContentTitle());

        // the tap: ResultActivity closes itself and brings TransparentActivity up, which closes after 200 ms
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        // The pending intent's saved intent is replayed to start ResultActivity as a tap would.
        ResultActivity result = Robolectric.buildActivity(ResultActivity.class, tap).setup().get();
        assertTrue(result.isFinishing());
        Intent next = shadowOf(result).getNextStartedActivity();
        assertEquals(TransparentActivity.class.getName(), next.getComponent().getClassName());
        // REORDER_TO_FRONT brings an existing TransparentActivity forward instead of stacking a
        // new one.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
        TransparentActivity front = Robolectric.buildActivity(TransparentActivity.class, next).setup().get();
        // Idling 300 ms passes the 200 ms delay, so the activity's delayed finish has run.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertTrue(front.isFinishing());
    }

    @Test
    public void dataMessagesOfBothServicesEnqueueTheWorker() throws Exception {
        // WorkManager has to be ready before any data message arrives.
        startWorkManager();
        Robolectric.buildService(InfomobilFirebaseMessagingService.class,
                push("com.google.firebase.MESSAGING_EVENT").putExtra("mobile", "1001").putExtra("gcm.n.e", "1")).create().startCommand(0, 1);
        Robolectric.buildService(InfomobilHMSMessagingService.class,
                push("com.huawei.push.action.MESSAGING_EVENT").putExtra("data", "{\"mobile\":1001}")).create().startCommand(0, 1);
        // a data message alone posts nothing
        assertNull(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(0));

        // Work is tagged with the worker's class name; two entries mean one per service, FCM and
        // HMS.
        List<WorkInfo> work = WorkManager.getInstance(app).getWorkInfosByTag(InfomobilWorker.class.getName()).get();
        assertEquals(2, work.size());
        assertEquals(WorkInfo.State.ENQUEUED, work.get(0).getState());
    }

    @Test
    public void hmsNotificationMessageIsPostedOnTheSameChannel() {
        Robolectric.buildService(InfomobilHMSMessagingService.class,
                push("com.huawei.push.action.MESSAGING_EVENT").putExtra("title", "Alarm").putExtra("body", "Speed over 120 km/h")).create().startCommand(0, 1);
        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(0);
        assertEquals(app.getString(R.string.default_notification_channel_id), notification.getChannelId());
        assertEquals("Speed over 120 km/h", shadowOf(notification).getContentText());
        assertEquals(ResultActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void aNewTokenIsKeptForTheNextRegistration() {
        // onNewToken is called directly on the created service instead of going through an intent.
        Robolectric.buildService(InfomobilFirebaseMessagingService.class).create().get().onNewToken("fcm-token-2");
        assertEquals("fcm-token-2", Config.deviceID);
        // Config.deviceID is already set at this point, but the saved preference is checked only
        // after the main looper has run its pending work.
        ShadowLooper.idleMainLooper();
        assertEquals("fcm-token-2", app.getSharedPreferences("FB_TOKEN", Context.MODE_PRIVATE).getString("firebase_token", null));
    }

    /** WorkManager as the manifest's startup provider starts it; its statics outlive one test's application, so they are dropped first. */
    static void startWorkManager() throws Exception {
        // Both static instances are nulled, because WorkManager.initialize throws when an instance
        // already exists.
        for (String name : new String[]{"sDelegatedInstance", "sDefaultInstance"}) {
            Field field = WorkManagerImpl.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        WorkManager.initialize(RuntimeEnvironment.getApplication(), new Configuration.Builder().build());
    }
}
