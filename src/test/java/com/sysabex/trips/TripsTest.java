/*
 * Drives the trips tab end to end from the main screen. The tests choose a group, vehicle and
 * dates, list trips by day with totals, change vehicle on the result, open one trip or a whole day
 * on a map with replay, and share the map as an image. listTrips fills the tab's sheets and lists,
 * and shownTrips waits for the totals. days reads each section's trips from its adapter, while
 * routes and markers read what a Google or Huawei map view drew. sharesAnImage follows the started
 * share activity to the image file it hands the chooser. Map tests run once per map family; after
 * huawei(), the map screens opened next are the HMS ones, as the fragment class checks show.
 */
package com.sysabex.trips;

import static com.sysabex.stub.StartApp.huawei;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.sysabex.R;
import com.sysabex.adapter.TripDayAdapter;
import com.sysabex.fragment.trips.TripSelectedFragment;
import com.sysabex.fragment.trips.TripsFragment;
import com.sysabex.model.Position;
import com.sysabex.model.Positions;
import com.sysabex.model.TripData;
import com.sysabex.stub.StartApp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** The trips tab's jobs, started from the bottom navigation or the map's vehicle pop-up, on the stand-in's trips. */
public class TripsTest extends AppScreenTest {

    /**
     * Selecting the navigation item adds the fragment tagged Trips; idle runs the main looper so
     * the transaction has happened before the lookup.
     */
    TripsFragment openTripsTab() {
        main.bottomNavigationView.setSelectedItemId(R.id.action_trips);
        idle();
        return (TripsFragment) fragment("Trips");
    }

    /** Chooses the group's first or second vehicle in the trips tab's sheets, the date preset, and lists. */
    View listTrips(int group, int vehicle, int preset) throws Exception {
        // The group is tapped before the vehicle sheet is opened, so the vehicle position counts
        // within the chosen group.
        TripsFragment trips = openTripsTab();
        View screen = trips.requireView();
        screen.findViewById(R.id.spinnerGroupsTrip).performClick();
        idle();
        row(trips.recyclerViewGroups, group).findViewById(R.id.cellFrame).performClick();
        screen.findViewById(R.id.spinnerMobilesTrip).performClick();
        idle();
        row(trips.recyclerViewMobiles, vehicle).findViewById(R.id.cellFrame).performClick();
        ((Spinner) screen.findViewById(R.id.spinner2)).setSelection(preset);
        screen.findViewById(R.id.listButtonTrips).performClick();
        return shownTrips();
    }

    View shownTrips() throws Exception {
        idle();
        View list = fragment("TripSelected").requireView();
        // The visible totals layout marks the fetched trips as shown, so this waits out the fetch.
        waitFor(() -> list.findViewById(R.id.totalLayout).getVisibility() == View.VISIBLE);
        return list;
    }

    /** The day sections' trips, newest day first. */
    static List<List<TripData>> days(View list) {
        // Each outer row is one day. row() lays the outer list out so the section's holder exists,
        // and the inner TripDayAdapter's myDataset is that day's trips.
        RecyclerView days = list.findViewById(R.id.recyclerTrips);
        List<List<TripData>> out = new ArrayList<>();
        for (int d = 0; d < days.getAdapter().getItemCount(); d++)
            out.add(((TripDayAdapter) ((RecyclerView) row(days, d).findViewById(R.id.tripDayRecycler)).getAdapter()).myDataset);
        return out;
    }

    @Test
    public void listsTheTripsOfAVehicleChosenByGroupAndPresetGroupedByDayWithTotals() throws Exception {
        View list = listTrips(0, 0, 3);   // Distribution, 34 KPF 101, last week
        assertEquals("34 KPF 101", text(list, R.id.mobileName));
        assertEquals(View.VISIBLE, list.findViewById(R.id.changeMobileFrame).getVisibility());
        // each section holds the trips that start on its day, labelled today, yesterday or dd.MM.yyyy, newest first
        RecyclerView sections = list.findViewById(R.id.recyclerTrips);
        // Days are compared as yyyyMMdd strings, the first eight characters of a start timestamp,
        // so string order is date order.
        SimpleDateFormat stamp = new SimpleDateFormat("yyyyMMdd");
        Date now = new Date();
        // previous starts above any real date, so the first section passes the newest-first check.
        String today = stamp.format(now), yesterday = stamp.format(new Date(now.getTime() - 86400000L)), previous = "99999999";
        // The screen's totals are recomputed from the listed trips: minutes and speeds as ints,
        // distance in km as a float.
        int count = 0, minutes = 0, speedSum = 0, maxSpeed = 0;
        float km = 0;
        List<List<TripData>> days = days(list);
        for (int d = 0; d < days.size(); d++) {
            String day = days.get(d).get(0).getStartPosTimeStamp().substring(0, 8);
            assertTrue(day.compareTo(previous) < 0);
            previous = day;
            // Older days read dd.MM.yyyy, rebuilt from the yyyyMMdd prefix: the day from index 6,
            // the month from 4 to 6, the year from 0 to 4.
            String label = day.equals(today) ? "Today" : day.equals(yesterday) ? "Yesterday"
                    : day.substring(6) + "." + day.substring(4, 6) + "." + day.substring(0, 4);
            assertEquals(label, text(row(sections, d), R.id.day));
            for (TripData trip : days.get(d)) {
                assertTrue(trip.getStartPosTimeStamp().startsWith(day));
                count++;
                // Each trip's duration is cut to whole minutes before it is added.
                minutes += (int) trip.getDeltaTime();
                km += trip.getDistanceGps() / 1000f;
                speedSum += trip.getSpeedAvg();
                maxSpeed = Math.max(maxSpeed, (int) trip.getSpeedMax());
            }
        }
        assertEquals(4, count);
        // Total minutes are split into hours and a remainder, so 135 minutes shows 2 and 15.
        assertEquals(String.valueOf(minutes / 60), text(list, R.id.totalTimeHour));
        assertEquals(String.valueOf(minutes % 60), text(list, R.id.totalTimeMinute));
        // The summed kilometres must match the shown distance to within 0.15.
        assertEquals(km, Float.parseFloat(text(list, R.id.totalDistance)), 0.15);
        // The average is the integer mean of the per-trip averages: 40, 50, 61 and 45 sum to 196
        // and show 49.
        assertEquals(String.valueOf(speedSum / count), text(list, R.id.averageSpeed));
        assertEquals(String.valueOf(maxSpeed), text(list, R.id.maxSpeed));
        // a trip row: addresses before ";", start and stop time, distance, duration, speeds
        TripData first = days.get(0).get(0);
        // The newest trip is the first row of the first section's inner list.
        View trip = row((RecyclerView) row(sections, 0).findViewById(R.id.tripDayRecycler), 0);
        String start = first.getStartPosTimeStamp(), stop = first.getStopPosTimeStamp();
        // A timestamp holds the hour at characters 8 to 10 and the minutes at 10 to 12, so the row
        // reads HH:mm - HH:mm.
        assertEquals(start.substring(8, 10) + ":" + start.substring(10, 12) + " - " + stop.substring(8, 10) + ":" + stop.substring(10, 12), text(trip, R.id.timeTrip));
        // Only the address part before the first ';' is shown, with a space added after each
        // comma.
        assertEquals(first.getStartLbsLocation().split(";")[0].replace(",", ", "), text(trip, R.id.startAddress));
        // Distance shows in km with one decimal, so 8460 m shows as 8.5 km.
        assertEquals(String.format("%.1f km", first.getDistanceGps() / 1000f), text(trip, R.id.detailTripDistance));
        // Max speed is rounded to the nearest whole km/h, so 95.6 shows as 96 km/h.
        assertEquals(Math.round(first.getSpeedMax()) + " km/h", text(trip, R.id.detailTripMaxSpeed));
    }

    @Test
    public void opensOnTheMapsFilterGroupAndCapsTheCustomRangeAtSevenDays() throws Exception {
        com.sysabex.util.Config.filter_group = com.sysabex.util.Config.groupList.get(1);   // the map shows Service
        TripsFragment trips = openTripsTab();
        View screen = trips.requireView();
        assertEquals("Service", text(screen, R.id.selected_group));
        screen.findViewById(R.id.spinnerMobilesTrip).performClick();
        idle();
        // Service lists three vehicles; position 1 is 34 KPF 103, which the final listing asserts.
        assertEquals(3, trips.recyclerViewMobiles.getAdapter().getItemCount());
        row(trips.recyclerViewMobiles, 1).findViewById(R.id.cellFrame).performClick();
        ((Spinner) screen.findViewById(R.id.spinner2)).setSelection(4);   // date interval
        idle();
        // The date fields appear only for the date-interval choice, index 4 here, against index 3
        // on the performance tab.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.selectDateLayout).getVisibility());
        SimpleDateFormat shown = new SimpleDateFormat("dd.MM.yyyy");
        long day = 86400000L, now = System.currentTimeMillis();
        TextView start = screen.findViewById(R.id.startDate), end = screen.findViewById(R.id.endDate);
        // The default range here starts seven days back, against thirty on the performance tab.
        assertEquals(shown.format(new Date(now - 7 * day)), start.getText().toString());   // the picker's default start
        // Eight days back exceeds the seven-day cap, so listing must be refused with a toast.
        start.setText(shown.format(new Date(now - 8 * day)));
        screen.findViewById(R.id.listButtonTrips).performClick();
        idle();
        assertEquals("The date interval is too long", ShadowToast.getTextOfLatestToast());
        start.setText(shown.format(new Date(now)));
        end.setText(shown.format(new Date(now - day)));
        screen.findViewById(R.id.listButtonTrips).performClick();
        idle();
        assertEquals("The start date must be before the end date", ShadowToast.getTextOfLatestToast());
        // Neither refusal may open the result screen.
        assertEquals(null, fragment("TripSelected"));
        // Exactly seven days is accepted, so the cap includes its limit.
        start.setText(shown.format(new Date(now - 7 * day)));
        end.setText(shown.format(new Date(now)));
        screen.findViewById(R.id.listButtonTrips).performClick();
        assertEquals("34 KPF 103", text(shownTrips(), R.id.mobileName));
    }

    @Test
    public void changingGroupAndVehicleOnTheResultFetchesAgain() throws Exception {
        View list = listTrips(0, 0, 3);
        // The chooser opens on the group the list was made from.
        list.findViewById(R.id.changeMobile).performClick();
        idle();
        View select = fragment("SelectMobileTrips").requireView();
        assertEquals("Distribution", text(select, R.id.selectGroup));
        // selectGroup2 opens the group chooser on top; okGroup returns to the vehicle chooser,
        // which now lists the new group's vehicles.
        select.findViewById(R.id.selectGroup2).performClick();
        idle();
        View groups = fragment("SelectGroupTrips").requireView();
        row(groups.findViewById(R.id.recyclerGroups), 1).findViewById(R.id.cellFrame).performClick();   // Service
        groups.findViewById(R.id.okGroup).performClick();
        idle();
        select = fragment("SelectMobileTrips").requireView();
        assertEquals("Service", text(select, R.id.selectGroup));
        RecyclerView vehicles = select.findViewById(R.id.recyclerCars);
        assertEquals(3, vehicles.getAdapter().getItemCount());
        row(vehicles, 1).findViewById(R.id.cellFrame).performClick();   // 34 KPF 103
        select.findViewById(R.id.okButton).performClick();
        // Confirming the vehicle fetches again, so every trip listed afterwards belongs to the new
        // vehicle.
        list = shownTrips();
        assertEquals("34 KPF 103", text(list, R.id.mobileName));
        for (List<TripData> day : days(list))
            for (TripData trip : day) assertEquals("34 KPF 103", trip.getAlias());
    }

    /** The points of each route a map view shows, as {latitude, longitude}, and its marker count in [0][0][0]. */
    static List<List<double[]>> routes(View mapView) {
        // Each polyline on the map becomes one list of {latitude, longitude} pairs, in the order
        // the map holds them.
        List<List<double[]>> out = new ArrayList<>();
        // The view's class decides which map API is read; anything that is not a Google MapView is
        // treated as a Huawei one.
        if (mapView instanceof com.google.android.gms.maps.MapView) {
            com.google.android.gms.maps.GoogleMap[] map = {null};
            ((com.google.android.gms.maps.MapView) mapView).getMapAsync(m -> map[0] = m);
            // idle lets the getMapAsync callback run and fill map[0] before the polylines are
            // read.
            idle();
            for (com.google.android.gms.maps.model.Polyline line : map[0].polylines) {
                List<double[]> points = new ArrayList<>();
                for (com.google.android.gms.maps.model.LatLng p : line.getPoints()) points.add(new double[]{p.latitude, p.longitude});
                out.add(points);
            }
        } else {
            com.huawei.hms.maps.HuaweiMap[] map = {null};
            ((com.huawei.hms.maps.MapView) mapView).getMapAsync(m -> map[0] = m);
            idle();
            for (com.huawei.hms.maps.model.Polyline line : map[0].polylines) {
                List<double[]> points = new ArrayList<>();
                for (com.huawei.hms.maps.model.LatLng p : line.getPoints()) points.add(new double[]{p.latitude, p.longitude});
                out.add(points);
            }
        }
        return out;
    }

    /**
     * Only visible markers are counted, so a hidden marker does not add to the total.
     */
    static int markers(View mapView) {
        if (mapView instanceof com.google.android.gms.maps.MapView) {
            com.google.android.gms.maps.GoogleMap[] map = {null};
            ((com.google.android.gms.maps.MapView) mapView).getMapAsync(m -> map[0] = m);
            idle();
            return (int) map[0].markers.stream().filter(com.google.android.gms.maps.model.Marker::isVisible).count();
        }
        com.huawei.hms.maps.HuaweiMap[] map = {null};
        ((com.huawei.hms.maps.MapView) mapView).getMapAsync(m -> map[0] = m);
        idle();
        return (int) map[0].markers.stream().filter(com.huawei.hms.maps.model.Marker::isVisible).count();
    }

    /** The image the share screen started by the map screen hands to the chooser, through the FileProvider. */
    Activity sharesAnImage(String screen, Class<? extends Activity> expected) throws Exception {
        // The map screen started the share activity with an intent; the activity is built from
        // that same intent and run through setup.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(expected.getName(), started.getComponent().getClassName());
        Activity share = Robolectric.buildActivity(expected, started).setup().get();
        Intent chooser = null;
        // Each round waits through StartApp.waitFor, runs the looper and checks whether the share
        // screen has started its chooser, for at most 400 rounds.
        for (int i = 0; i < 400 && chooser == null; i++) {
            StartApp.waitFor(() -> true);
            idle();
            chooser = shadowOf(share).getNextStartedActivity();
        }
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream must come from the app's FileProvider authority; screen only labels the
        // failure message.
        assertEquals(screen, "com.sysabex.fileprovider", image.getAuthority());
        // The URI's last path segment names the file in the activity's external Pictures folder,
        // which must decode to a bitmap with a width.
        File file = new File(share.getExternalFilesDir(Environment.DIRECTORY_PICTURES), image.getLastPathSegment());
        assertTrue(BitmapFactory.decodeFile(file.getPath()).getWidth() > 0);
        // Once the image is handed off, the share activity has finished itself.
        assertTrue(share.isFinishing());
        return share;
    }

    /** A group tapped in the trips tab's sheet takes the check mark from the group chosen before. */
    @Test
    public void aTappedGroupTakesTheCheckMark() throws Exception {
        // The first pass taps Distribution so that it holds the check mark; the sheet is then
        // opened again and Service is tapped.
        TripsFragment trips = openTripsTab();
        View screen = trips.requireView();
        screen.findViewById(R.id.spinnerGroupsTrip).performClick();
        idle();
        row(trips.recyclerViewGroups, 0).findViewById(R.id.cellFrame).performClick();
        screen.findViewById(R.id.spinnerGroupsTrip).performClick();
        idle();
        // Both rows are read before the tap, so each one's drawable can be checked after it.
        View distribution = row(trips.recyclerViewGroups, 0), service = row(trips.recyclerViewGroups, 1);
        service.findViewById(R.id.cellFrame).performClick();
        assertNotNull(checkMark(service));
        assertNull(checkMark(distribution));
    }

    /** A trip row opens the trip on the map: route, start and stop, replay controls; then its share. */
    void showsOneTripAndReplaysIt(boolean hms) throws Exception {
        View list = listTrips(0, 0, 3);
        // huawei() is called after the list is built, so only the trip map that opens next is the
        // HMS one.
        if (hms) huawei();
        TripData trip = days(list).get(0).get(0);
        // Opens the newest trip, the first row of the first day section.
        row((RecyclerView) row(list.findViewById(R.id.recyclerTrips), 0).findViewById(R.id.tripDayRecycler), 0)
                .findViewById(R.id.tripDetailFrame).performClick();
        idle();
        Fragment active = fragment("ActiveTrip");
        assertEquals(hms ? "ActiveTripHMSFragment" : "ActiveTripFragment", active.getClass().getSimpleName());
        View screen = active.requireView(), map = screen.findViewById(R.id.mapViewTrip);
        // The route is drawn after the trip's positions arrive, so the test waits until a polyline
        // exists.
        waitFor(() -> !routes(map).isEmpty());
        assertEquals("34 KPF 101", text(screen, R.id.aliasTrip));
        List<double[]> route = routes(map).get(0);
        assertTrue(route.size() > 1);
        assertEquals(2, markers(map));   // start and stop
        // Animations advance with the test's clock, so the replay is seen while it runs.
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
        screen.findViewById(R.id.btn_play_pause).performClick();
        assertTrue(screen.findViewById(R.id.btn_state_play_pause).isSelected());
        assertTrue(screen.findViewById(R.id.focusButtonTrip).isSelected());   // the camera follows the car
        waitFor(() -> text(screen, R.id.focusText).equals("Vehicle focus on"));
        // One tap on the speed button moves the replay to 2x.
        screen.findViewById(R.id.btn_animation_speed).performClick();
        assertEquals("2x", text(screen, R.id.txt_animation_speed));
        // The position panel shows once the replay has started, with the speed ending in km/h.
        waitFor(() -> screen.findViewById(R.id.lyt_pos_info).getVisibility() == View.VISIBLE && text(screen, R.id.pos_speed).endsWith("km/h"));
        assertEquals(3, markers(map));   // the car
        screen.findViewById(R.id.btn_play_pause).performClick();   // pause
        assertFalse(screen.findViewById(R.id.btn_state_play_pause).isSelected());
        org.robolectric.shadows.ShadowChoreographer.setPaused(false);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));   // the frame asked for while paused
        // Stop ends the replay, drops the vehicle focus and removes the car marker, which leaves
        // the start and stop markers.
        screen.findViewById(R.id.btn_stop).performClick();
        assertFalse(screen.findViewById(R.id.focusButtonTrip).isSelected());
        assertEquals(2, markers(map));
        screen.findViewById(R.id.btn_play_pause).performClick();   // a replay left to its end stops by itself
        // Left to play, the replay reaches its end and clears the play state by itself, hiding the
        // position panel.
        waitFor(() -> !screen.findViewById(R.id.btn_state_play_pause).isSelected());
        assertEquals(View.GONE, screen.findViewById(R.id.lyt_pos_info).getVisibility());
        assertEquals(2, markers(map));
        screen.findViewById(R.id.shareButton).performClick();
        // The trip's start timestamp only labels the share check's failure message.
        sharesAnImage(trip.getStartPosTimeStamp(), hms ? com.sysabex.activity.ShareTripHMSActivity.class : com.sysabex.activity.ShareTripActivity.class);
    }

    @Test
    public void showsOneTripOnGoogleMaps() throws Exception {
        showsOneTripAndReplaysIt(false);
    }

    @Test
    public void showsOneTripOnHuaweiMaps() throws Exception {
        showsOneTripAndReplaysIt(true);
    }

    /** A day's trips, oldest first, one coloured route each joined end to end, numbered markers; then its share. */
    void showsAllTripsOfADay(boolean hms) throws Exception {
        // The list is built as in the one-trip test; then the busiest day's section opens all of
        // its trips on one map.
        View list = listTrips(0, 0, 3);
        if (hms) huawei();
        List<List<TripData>> days = days(list);
        int busiest = 0;
        // Only a strictly larger day replaces the current pick, so on a tie the newer day, which
        // comes first, wins.
        for (int d = 1; d < days.size(); d++) if (days.get(d).size() > days.get(busiest).size()) busiest = d;
        // This copy is compared after the map opens, to check that the list screen's order is left
        // as it was.
        List<TripData> before = new ArrayList<>(days.get(busiest));
        row(list.findViewById(R.id.recyclerTrips), busiest).findViewById(R.id.showAllonMap).performClick();
        idle();
        Fragment all = fragment("ShowAllTrips");
        assertEquals(hms ? "ShowAllTripsHMSFragment" : "ShowAllTripsFragment", all.getClass().getSimpleName());
        View screen = all.requireView(), map = screen.findViewById(R.id.mapView2);
        // Waits until the map has drawn one polyline per trip of the day.
        waitFor(() -> routes(map).size() == before.size());
        assertEquals(before, days.get(busiest));   // the list screen keeps its order
        // Adjoining route ends are compared on longitude only, to within 1e-6 degrees.
        List<List<double[]>> routes = routes(map);
        for (int i = 1; i < routes.size(); i++)   // each route starts where the one before ended
            assertEquals(routes.get(i - 1).get(routes.get(i - 1).size() - 1)[1], routes.get(i).get(0)[1], 1e-6);
        // For three trips the count is 3 + 1 + 2 = 6.
        assertEquals(before.size() + 1 + 2, markers(map));   // numbered ends, start, stop
        screen.findViewById(R.id.btn_play_pause).performClick();
        // Playing shows the position panel, and stopping leaves the map still before the share.
        waitFor(() -> screen.findViewById(R.id.lyt_pos_info).getVisibility() == View.VISIBLE);
        screen.findViewById(R.id.btn_stop).performClick();
        screen.findViewById(R.id.shareButton).performClick();
        Class<? extends Activity> share = hms ? com.sysabex.activity.ShareTripAllHMSActivity.class : com.sysabex.activity.ShareTripAllActivity.class;
        Robolectric.buildActivity(share, shadowOf(main).peekNextStartedActivity()).create().start().resume().pause().stop().destroy();   // back before the map has loaded
        idle();
        // Three odd entries are added to the shared static list before the next share screen draws
        // it: a single point, an empty list, and a list holding only null.
        Position point = new Position();
        point.setLatitude(41.01f);
        point.setLongitude(29.01f);
        List<Position> nothing = new ArrayList<>();
        nothing.add(null);
        List<Positions> trips = com.sysabex.util.Config.allTripsPositions;   // a one-point trip, then an empty one and one of a lost point
        trips.add(new Positions(new ArrayList<>(List.of(point))));
        trips.add(new Positions(new ArrayList<>()));
        trips.add(new Positions(nothing));
        // The share screen built from the same started intent must still write a decodable image
        // with those entries present.
        sharesAnImage("all", share);
    }

    @Test
    public void showsAllTripsOfADayOnGoogleMaps() throws Exception {
        showsAllTripsOfADay(false);
    }

    @Test
    public void showsAllTripsOfADayOnHuaweiMaps() throws Exception {
        showsAllTripsOfADay(true);
    }

    @Test
    public void aTripPastMidnightEndsOnItsStopDateOnTheMapAndInTheShareInBothVariants() throws Exception {
        View list = listTrips(0, 0, 3);
        List<List<TripData>> days = days(list);
        // today is the newest trip of the first section; earlier is the newest trip of the section
        // before it in time.
        TripData today = days.get(0).get(0), earlier = days.get(1).get(0);
        earlier.setStopPosTimeStamp(today.getStopPosTimeStamp());   // a trip from an earlier day that ends today
        double[] stand = {41.0230, 29.0650};   // where today's trip (the seed's fifth point of its route) ends
        // The same list serves both map families; from the second pass on, huawei() makes the trip
        // screen the HMS one.
        for (boolean hms : new boolean[]{false, true}) {
            if (hms) huawei();
            // Opens the earlier trip, the first row of the second section.
            row((RecyclerView) row(list.findViewById(R.id.recyclerTrips), 1).findViewById(R.id.tripDayRecycler), 0)
                    .findViewById(R.id.tripDetailFrame).performClick();
            idle();
            View screen = fragment("ActiveTrip").requireView(), map = screen.findViewById(R.id.mapViewTrip);
            waitFor(() -> !routes(map).isEmpty());
            List<double[]> route = routes(map).get(0);
            // The route's last point must be today's stop point to within 1e-5 degrees, so the
            // route runs on to its stop date.
            assertArrayEquals(stand, route.get(route.size() - 1), 1e-5);
            screen.findViewById(R.id.shareButton).performClick();
            // The share screen draws the same route, and its map view is read after the image is
            // handed off.
            route = routes(sharesAnImage("share", hms ? com.sysabex.activity.ShareTripHMSActivity.class
                    : com.sysabex.activity.ShareTripActivity.class).findViewById(R.id.mapViewTrip)).get(0);
            assertArrayEquals(stand, route.get(route.size() - 1), 1e-5);
            // Cancelling closes the trip map, so the list is on screen again for the next pass.
            screen.findViewById(R.id.cancelButtonTrip).performClick();
            idle();
        }
    }

    /** The map's pop-up for a vehicle, opened by tapping its marker twice, opens trips for that vehicle alone. */
    void thePopupOpensTripsForThatVehicleAlone(boolean hms) throws Exception {
        com.sysabex.util.Config.is_mobile_cluster_switch = false;   // the map's vehicle clustering off, and the map again
        openTripsTab();
        if (hms) {   // with the location given: the Huawei map asks for it again on every refusal
            huawei();
            shadowOf(main.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        // Moving from the trips tab to the map tab.
        main.bottomNavigationView.setSelectedItemId(R.id.action_map);
        if (hms) {
            // The HMS map is reached through the fragment's static instance; the wait lasts until
            // that map exists and carries the 34 KPF 103 marker.
            waitFor(() -> com.sysabex.fragment.map.HMSMapFragment.instance != null && com.sysabex.fragment.map.HMSMapFragment.getHuaweiMap(com.sysabex.fragment.map.HMSMapFragment.instance) != null
                    && com.sysabex.fragment.map.HMSMapFragment.getHuaweiMap(com.sysabex.fragment.map.HMSMapFragment.instance).markers.stream().anyMatch(m -> "34 KPF 103".equals(m.getTitle())));
            com.huawei.hms.maps.HuaweiMap map = com.sysabex.fragment.map.HMSMapFragment.getHuaweiMap(com.sysabex.fragment.map.HMSMapFragment.instance);
            com.huawei.hms.maps.model.Marker marker = map.markers.stream().filter(m -> "34 KPF 103".equals(m.getTitle())).findFirst().get();
            map.clickMarker(marker);   // focuses the vehicle
            idle();
            map.clickMarker(marker);   // opens its pop-up
        } else {
            // On Google Maps the markers are read through StartApp.markers().
            waitFor(() -> StartApp.markers().stream().anyMatch(m -> "34 KPF 103".equals(m.getTitle())));
            com.google.android.gms.maps.model.Marker marker = StartApp.markers().stream()
                    .filter(m -> "34 KPF 103".equals(m.getTitle())).findFirst().get();
            com.google.android.gms.maps.GoogleMap map = com.sysabex.fragment.map.MapFragment.getGoogleMap(com.sysabex.fragment.map.MapFragment.instance);
            // As on the Huawei map, the first tap focuses the vehicle and the second opens its
            // pop-up.
            map.clickMarker(marker);
            idle();
            map.clickMarker(marker);
        }
        idle();
        // The pop-up is reached through the static Config.mobileOptionsDialog; its trips button
        // opens the screen tagged TripsMobile.
        com.sysabex.util.Config.mobileOptionsDialog.findViewById(R.id.tripsButton).performClick();
        idle();
        View screen = fragment("TripsMobile").requireView();
        // The group chooser is hidden and the vehicle is fixed, since this screen serves one
        // vehicle.
        assertEquals(View.GONE, screen.findViewById(R.id.spinnerGroupsTrip).getVisibility());
        assertEquals("34 KPF 103", text(screen, R.id.selected_mobile));
        screen.findViewById(R.id.listButtonTrips).performClick();   // today
        View list = shownTrips();
        assertEquals("34 KPF 103", text(list, R.id.mobileName));
        // For a single-vehicle list, the result screen hides the change-vehicle frame.
        assertEquals(View.GONE, list.findViewById(R.id.changeMobileFrame).getVisibility());
    }

    @Test
    public void theGoogleMapsPopupOpensTripsForThatVehicleAlone() throws Exception {
        thePopupOpensTripsForThatVehicleAlone(false);
    }

    @Test
    public void theHuaweiMapsPopupOpensTripsForThatVehicleAlone() throws Exception {
        thePopupOpensTripsForThatVehicleAlone(true);
    }
}
