/*
 * Covers today's notification list, its detail on the Google and Huawei maps, single and full
 * deletion, and the notification settings switches. Expected counts and switch states are read
 * back from the service through the app's own fetch classes, so each check compares the screen
 * with what the service holds after an action. Both map tests share openDetail. The settings test
 * identifies rows by their position among the switches.
 */
package com.sysabex.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.Switch;

import com.google.android.gms.maps.model.Marker;
import com.sysabex.R;
import com.sysabex.db.FetchNotificationSettings;
import com.sysabex.db.FetchUserNotifications;
import com.sysabex.fragment.menu.NotificationDetailFragment;
import com.sysabex.fragment.menu.NotificationDetailHMSFragment;
import com.sysabex.fragment.menu.NotificationSettingsFragment;
import com.sysabex.model.UserNotificationDay;
import com.sysabex.util.Config;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class NotificationsTest extends MenuTest {

    /** How many of today's notifications the stand-in still holds unread. */
    private int unread() {
        // Today, as yyyy-MM-dd, is used as both the start and end of the range. The size of the
        // first day's list is the count, and an empty day list gives 0.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        List<UserNotificationDay> days = new FetchUserNotifications(context, today, today).getUserNotification().getUserNotificationDayList();
        return days.isEmpty() ? 0 : days.get(0).getNotificationList().size();
    }

    private List<View> rows() {
        return all(main.findViewById(R.id.recycler_notifications), R.id.notificationDateCellFrame);
    }

    /** Opens today's notifications from the menu, then the first one's detail; returns what its sheet shows. */
    private String openDetail(boolean huawei, boolean locationRight) throws Exception {
        openMenu(huawei, 1);
        // Location is denied only after openMenu, so the main map loaded with the right and only
        // the detail screen runs without it.
        if (!locationRight)
            shadowOf(main.getApplication()).denyPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        tap(R.id.notifications);
        // Read first so the wait can require exactly as many rows as the service holds; the
        // assertion below then rules out an empty day.
        int count = unread();
        waitFor(() -> shown("Notifications") != null && rows().size() == count);
        assertTrue(count > 0);
        String day = texts(R.id.recycler_notifications);
        // texts joins visible TextViews with "|". The list must open with today's label, and a row
        // must show the alias and the event between separators. The full text is the failure
        // message.
        assertTrue(day, day.startsWith(context.getString(R.string.today) + "|") && day.contains("|34 KPF 101|Overspeed|"));
        tap(rows().get(0));
        waitFor(() -> shown("NotificationDetail") != null);
        return text(R.id.aliasEvent);
    }

    @Test
    public void todaysNotificationsOnTheMapMarkedOneThenAll() throws Exception {
        String sheet = openDetail(false, true);
        // The detail map's first marker is compared with Config.selectedNotification: its event
        // description as title, and latitude within 1e-9.
        Marker marker = NotificationDetailFragment.getGoogleMap().markers.get(0);
        assertEquals(Config.selectedNotification.getEventCodeDesc(), marker.getTitle());
        assertEquals(Config.selectedNotification.getPosLatitude(), marker.getPosition().latitude, 1e-9);
        assertEquals(Config.selectedNotification.getAlias(), sheet);
        tap(R.id.backButtonEventDetail);
        waitFor(() -> shown("Notifications") != null);

        int before = unread();
        // Deletes the first row through its delete_layout. Both the list and the service must then
        // drop by one; for example, 3 before leaves 2 rows and 2 unread.
        tap(all(main.findViewById(R.id.recycler_notifications), R.id.delete_layout).get(0));
        waitFor(() -> ShadowToast.showedToast(context.getString(R.string.notification_removed)));
        assertEquals(before - 1, rows().size());
        assertEquals(before - 1, unread());

        // After remove all, the service holds none and the remove-all button is hidden.
        tap(R.id.removeAll);
        // the map's auto refresh may show its loading dialog meanwhile: look for the message among all dialogs shown
        waitFor(() -> ShadowToast.showedToast(context.getString(R.string.all_notifications_removed)) && ShadowDialog.getShownDialogs().stream()
                .anyMatch(d -> texts(d.getWindow().getDecorView()).contains(context.getString(R.string.no_notifications_message))));
        assertEquals(0, unread());
        assertEquals(View.GONE, main.findViewById(R.id.removeAll).getVisibility());
    }

    /** Here without the location right, which the event's marker does not need. */
    @Test
    public void notificationDetailOnTheHuaweiMap() throws Exception {
        String sheet = openDetail(true, false);
        // The Huawei detail fragment's static getGoogleMap returns a map whose markers are HMS
        // Marker objects; here longitude is checked instead of latitude.
        com.huawei.hms.maps.model.Marker marker = NotificationDetailHMSFragment.getGoogleMap().markers.get(0);
        assertEquals(Config.selectedNotification.getEventCodeDesc(), marker.getTitle());
        assertEquals(Config.selectedNotification.getPosLongitude(), marker.getPosition().longitude, 1e-9);
        assertEquals(Config.selectedNotification.getAlias(), sheet);
    }

    private boolean on(String key) {
        // Finds the key in the service's current settings, where status "1" means on. A key that
        // is not found fails the test with the key as the message.
        for (com.sysabex.model.NotificationSettings s : new FetchNotificationSettings(context).getNotificationSettingsList())
            if (s.getKey().equals(key)) return s.getStatus().equals("1");
        throw new AssertionError(key);
    }

    private List<View> switches() {
        return all(main.findViewById(R.id.recyclerNotificationSettings), R.id.settingSwitch);
    }

    @Test
    public void settingsListAndToggleKeptByTheService() throws Exception {
        openMenu(false, 1);
        tap(R.id.notificationSettings);
        // Five settings are expected. The pattern fixes their order, each label preceded by a tab
        // and followed by "|".
        waitFor(() -> shown("NotificationSettings") != null && switches().size() == 5);
        assertTrue(texts(R.id.recyclerNotificationSettings).matches("\tOverspeed\\|.*\tHarsh braking\\|.*\tHarsh acceleration\\|.*\tLong idling\\|.*\tIgnition on\\|.*"));
        List<View> switches = switches();
        assertTrue(((Switch) switches.get(0)).isChecked());
        assertFalse(((Switch) switches.get(2)).isChecked());

        // Row 2, harsh acceleration, starts unchecked.
        tap(switches.get(2));   // harsh acceleration on
        // Row 2 becoming a different view object shows the list was rebuilt after the save.
        waitFor(() -> ShadowToast.showedToast("The notification setting is saved.") && switches().size() == 5 && switches().get(2) != switches.get(2));
        assertTrue(on("HARSH_ACCEL"));
        assertTrue(on("OVERSPEED"));   // no other row's key was sent

        // a setting the service does not know: status 1 and its reason, which is shown, and the switches reload as saved
        NotificationSettingsFragment.mAdapter.myDataset.get(3).setKey("UNKNOWN");
        // Kept so the wait can tell when the row's view has been replaced by the reload.
        View unknown = switches().get(3);
        tap(unknown);
        waitFor(() -> ShadowToast.showedToast("Unknown notification.") && switches().size() == 5 && switches().get(3) != unknown);
        assertFalse(((Switch) switches().get(3)).isChecked());
        assertFalse(on("IDLING"));
    }
}
