/*
 * Runs the event, alarm and notification tasks and checks their results and the data they change.
 * The notifications helper flattens the NotificationsTask days for the last five days into one
 * list, so tests can count notifications before and after changing a setting or marking them read.
 * Two tests both expect 8 notifications before changing anything, so each test relies on the same
 * starting data.
 */
package com.sysabex.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sysabex.db.FetchAlarm;
import com.sysabex.db.FetchNotificationSettings;
import com.sysabex.db.RemoveAlarm;
import com.sysabex.db.SetAlarm;
import com.sysabex.model.Event;
import com.sysabex.model.Notification;
import com.sysabex.model.UserNotification;
import com.sysabex.model.UserNotificationDay;

import org.junit.Test;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

public class EventTasksTest extends StubTest {

    /**
     * Both dates use LocalDate's ISO form, yyyy-MM-dd, covering the five days up to today.
     */
    private final String from = LocalDate.now().minusDays(5).toString(), to = LocalDate.now().toString();

    private List<Notification> notifications() throws InterruptedException {
        List<Notification> all = new ArrayList<>();
        // Notifications from every day are appended in day order into one list.
        for (UserNotificationDay day : ((UserNotification) run(d -> new NotificationsTask(context, from, to, d))).getUserNotificationDayList())
            all.addAll(day.getNotificationList());
        return all;
    }

    @SuppressWarnings("unchecked")
    @Test
    public void fetchesLatestTwoEventsOfEachMobile() throws Exception {
        List<Event> events = (List<Event>) run(d -> new EventTask(context, d));
        // All events come back as one flat list across mobiles, with mobile 101's overspeed event
        // first.
        assertEquals(6, events.size());
        assertEquals("Overspeed", events.get(0).getExceptionDescription());
        assertEquals("101", events.get(0).getMobile());
    }

    @Test
    public void setsFetchesAndRemovesLeaveLocationAlarm() throws Exception {
        // Mobile 103 already has a leave-location alarm of 500 m.
        assertEquals(500, ((FetchAlarm) run(d -> new FetchAlarmTask(context, "0", "1", "103", "LEAVELOCATION_ALARM", d))).getAlarm().getDistance(), 0);
        assertEquals("The alarm is set.", ((SetAlarm) run(d -> new SetAlarmTask(context, "800", "29.1", "40.9", "LEAVELOCATION_ALARM", "101", d))).getErrorDesc());
        // The alarm just set for mobile 101 reads back with its distance of 800.
        assertEquals(800, ((FetchAlarm) run(d -> new FetchAlarmTask(context, "0", "1", "101", "LEAVELOCATION_ALARM", d))).getAlarm().getDistance(), 0);
        assertEquals("The alarm is removed.", ((RemoveAlarm) run(d -> new RemoveAlarmTask(context, "LEAVELOCATION_ALARM", "101", d))).getErrorDesc());
        // After removal, the fetch returns no alarm at all instead of one with distance 0.
        assertNull(((FetchAlarm) run(d -> new FetchAlarmTask(context, "0", "1", "101", "LEAVELOCATION_ALARM", d))).getAlarm());
    }

    @Test
    public void switchesNotificationTypeOn() throws Exception {
        // The setting at index 2 is the one the HARSH_ACCEL switch changes, from "0" to "1".
        assertEquals("0", new FetchNotificationSettings(context).getNotificationSettingsList().get(2).getStatus());
        assertEquals(8, notifications().size());
        assertEquals("The notification setting is saved.", run(d -> new SetAlarmToUserMobilesTask(context, "HARSH_ACCEL", 1, d)));
        assertEquals("1", new FetchNotificationSettings(context).getNotificationSettingsList().get(2).getStatus());
        // Turning the type on brings one more notification into the range: 8 becomes 9.
        assertEquals(9, notifications().size());
    }

    @Test
    public void marksOneThenAllNotificationsRead() throws Exception {
        Notification first = notifications().get(0);
        // One notification is removed by its row number and timestamp, leaving 7 of 8; removing
        // all in the range then leaves 0.
        assertTrue((Boolean) run(d -> new NotificationRemoveTask(context, String.valueOf(first.getRowno()), first.getPosTimeStamp(), d)));
        assertEquals(7, notifications().size());
        assertTrue((Boolean) run(d -> new NotificationRemoveAllTask(context, from, to, d)));
        assertEquals(0, notifications().size());
    }
}
