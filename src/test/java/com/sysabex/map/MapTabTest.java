/*
 * Exercises the main screen's map tab twice, once with the Google map fragment and once with the
 * Huawei one. The constructor picks the variant and `openMainScreen` applies it through `StartApp`
 * before building MainActivity. Every test reads the map through `shown()`, which formats each
 * visible marker as title@lat,lng. Replies come from the test server on background threads while
 * the screen's timers run on the main looper, so tests poll with `waitFor` or advance the clock
 * with `settle`. Switches, taps, list rows and dialogs are driven as a user would, and assertions
 * read the map camera, the `Config` statics the screens share, toasts, started intents and the
 * alarms the server kept.
 */
package com.sysabex.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.maps.GoogleMap;
import com.huawei.hms.maps.HuaweiMap;
import com.sysabex.R;
import com.sysabex.activity.MainActivity;
import com.sysabex.fragment.map.HMSMapFragment;
import com.sysabex.fragment.map.MapFragment;
import com.sysabex.service.LocationBroadcastReceiver;
import com.sysabex.stub.StartApp;
import com.sysabex.task.StubTest;
import com.sysabex.util.Config;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

/**
 * Each test runs once for each entry of `variants`, named by its string so that reports show
 * google or huawei.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class MapTabTest extends StubTest {
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static List<Object[]> variants() {
        return List.of(new Object[]{"google"}, new Object[]{"huawei"});
    }

    private final boolean hms;
    private MainActivity main;

    public MapTabTest(String variant) {
        // Any string other than huawei selects the Google map.
        hms = variant.equals("huawei");
    }

    @Before
    public void openMainScreen() throws Exception {
        Config.is_point_switch = false;   // a static the app start leaves as the last test set it
        // The device kind is set before MainActivity is built below, so the screen starts with the
        // chosen map.
        if (hms) StartApp.huawei();
        else StartApp.device();
        // Location access is granted and GPS is on from the start, so the screen and its location
        // helper can use the device's position.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(context.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // `setup` returns once the screen has resumed, but markers appear only after the vehicles
        // are fetched, so the test waits for the first one.
        waitFor(() -> !shown().isEmpty());
    }

    /** Title and position of each marker the map shows. */
    private List<String> shown() {
        // Left empty while the fragment or its map is not ready, so `waitFor` can poll it from the
        // start. `Locale.ROOT` keeps the decimal separator a dot whatever the default locale, so
        // 41.06, 28.987 always prints as @41.0600,28.9870.
        List<String> out = new ArrayList<>();
        if (hms) {
            // Only visible markers are listed, so markers hidden by a filter or merged into a
            // cluster drop out.
            if (HMSMapFragment.instance != null && HMSMapFragment.getHuaweiMap(HMSMapFragment.instance) != null)
                for (com.huawei.hms.maps.model.Marker m : HMSMapFragment.getHuaweiMap(HMSMapFragment.instance).markers)
                    if (m.isVisible()) out.add(String.format(Locale.ROOT, "%s@%.4f,%.4f", m.getTitle(), m.getPosition().latitude, m.getPosition().longitude));
        } else if (MapFragment.instance != null && MapFragment.getGoogleMap(MapFragment.instance) != null)
            for (com.google.android.gms.maps.model.Marker m : MapFragment.getGoogleMap(MapFragment.instance).markers)
                if (m.isVisible()) out.add(String.format(Locale.ROOT, "%s@%.4f,%.4f", m.getTitle(), m.getPosition().latitude, m.getPosition().longitude));
        return out;
    }

    private void waitFor(BooleanSupplier done) throws InterruptedException {
        // Each round moves the main looper 20 ms of fake time and sleeps 5 ms of real time so
        // background replies can arrive. At most 1000 rounds give 20 s of clock and about 5 s of
        // real waiting.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(5);
        }
        // The failure message lists the markers, so it shows where the screen stopped.
        if (!done.getAsBoolean()) throw new AssertionError("the screen did not get there; the map shows " + shown());
    }

    private <T extends android.view.View> T view(int id) {
        return main.findViewById(id);
    }

    private void settle(long ms) throws InterruptedException {
        // Moves the main clock forward by `ms` in 20 ms steps, sleeping 2 ms in each so replies
        // can post. For example, `settle(8000)` is 400 steps.
        for (long t = 0; t < ms; t += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(2);
        }
    }

    /** The vehicles at their last positions, and the customer points once shown. */
    @Test
    public void showsVehiclesAndPoints() throws Exception {
        ((android.widget.Switch) view(R.id.clusterSwitch)).setChecked(false);
        // With clustering off, each of the four vehicles has its own marker.
        waitFor(() -> shown().size() == 4);
        assertTrue(shown().toString(), shown().contains("34 KPF 102@41.0600,28.9870"));
        for (com.sysabex.model.Mobile mobile : Config.mobileList)   // the icon of its type in the colour of its status
            assertEquals(mobile.getAlias(), centre(android.graphics.BitmapFactory.decodeResource(main.getResources(), com.sysabex.util.Icon.getIcon(mobile))), centre(icon(mobile.getAlias())));
        ((android.widget.Switch) view(R.id.pointsSwitch)).setChecked(true);
        // Lets the points switch's work run before point clustering is turned off.
        settle(500);
        ((android.widget.Switch) view(R.id.pointClusterSwitch)).setChecked(false);
        // Seven markers: the four vehicles plus three customer points.
        waitFor(() -> shown().size() == 7);
        assertTrue(shown().toString(), shown().contains("Merkez Depo@40.9923,29.1244"));
    }

    private static int centre(android.graphics.Bitmap image) {
        // Compares icons by the colour at their centre instead of by every pixel. For a 48 by 48
        // image this reads pixel (24, 24).
        return image.getPixel(image.getWidth() / 2, image.getHeight() / 2);
    }

    private android.graphics.Bitmap icon(String title) {
        if (hms) {
            // Returns the icon of the first marker with that title.
            for (com.huawei.hms.maps.model.Marker m : huawei().markers) if (title.equals(m.getTitle())) return m.getIcon().bitmap;
        } else for (com.google.android.gms.maps.model.Marker m : google().markers) if (title.equals(m.getTitle())) return m.getIcon().bitmap;
        throw new AssertionError("no marker " + title);
    }

    private GoogleMap google() {
        return MapFragment.getGoogleMap(MapFragment.instance);
    }

    private HuaweiMap huawei() {
        return HMSMapFragment.getHuaweiMap(HMSMapFragment.instance);
    }

    private float zoom() {
        return hms ? huawei().getCameraPosition().zoom : google().getCameraPosition().zoom;
    }

    /** Puts the first vehicle's marker elsewhere, as a stale position would be. */
    private void moveFirstVehicleAway() {
        // Index 0 is the first marker in the map's list, which the refresh test expects to be the
        // first vehicle. Position 39, 35 differs from every vehicle's.
        if (hms) huawei().markers.get(0).setPosition(new com.huawei.hms.maps.model.LatLng(39.0, 35.0));
        else google().markers.get(0).setPosition(new com.google.android.gms.maps.model.LatLng(39.0, 35.0));
    }

    /** The timer (every 9 s) and the refresh button fetch again and put the markers where the vehicles are. */
    @Test
    public void refreshMovesMarkers() throws Exception {
        ((android.widget.Switch) view(R.id.clusterSwitch)).setChecked(false);
        waitFor(() -> shown().size() == 4);
        moveFirstVehicleAway();
        // The refresh button fetches at once, so the marker returns to the vehicle's position on
        // the server.
        view(R.id.refreshButton).performClick();
        waitFor(() -> shown().get(0).equals("34 KPF 101@41.0230,29.0650"));
        moveFirstVehicleAway();
        settle(8000);   // the next refresh is 9 s after the last one
        // After 8 s the moved marker is still where the test put it, so nothing refreshed between
        // timer ticks.
        assertTrue(shown().toString(), shown().get(0).endsWith("@39.0000,35.0000"));
        // `waitFor` then runs the clock past the 9 s mark, and the timer's refresh puts the marker
        // back.
        waitFor(() -> shown().get(0).equals("34 KPF 101@41.0230,29.0650"));
    }

    /** While the server answers nothing, the map of a focused vehicle still asks again every 9 s. */
    @Test
    public void aFocusedVehicleIsAskedForAgainAfterAnEmptyAnswer() throws Exception {
        ((android.widget.Switch) view(R.id.clusterSwitch)).setChecked(false);
        waitFor(() -> shown().size() == 4);
        // The tap focuses the vehicle, which is the case under test.
        tap("34 KPF 101");
        settle(500);
        java.util.concurrent.atomic.AtomicInteger refreshes = new java.util.concurrent.atomic.AtomicInteger();
        // A server that answers every request with 200 and no body, so every refresh from now on
        // gets an empty answer.
        com.sun.net.httpserver.HttpServer silent = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        silent.createContext("/", exchange -> {
            if (exchange.getRequestURI().getPath().endsWith("/usergroups")) refreshes.incrementAndGet();   // a refresh's first request
            // A length of -1 sends no body at all.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        silent.start();
        // Changing the base URL during the test sends the next refresh to the silent server.
        com.sysabex.db.ServiceConfig.SERVICE_URI = "http://127.0.0.1:" + silent.getAddress().getPort() + "/api/";
        try {
            waitFor(() -> refreshes.get() > 0);
            Thread.sleep(1000);   // its requests all answered
            // The count once the first refresh's requests have settled. A larger count later can
            // only come from a new refresh.
            int once = refreshes.get();
            waitFor(() -> refreshes.get() > once);
        } finally {
            // Stopped in `finally`, so a failed wait does not leave it running.
            silent.stop(0);
        }
    }

    /** Clustering, map type, traffic and zoom from the options sheet, the buttons and the compact buttons dialog. */
    @Test
    public void mapOptionsChangeTheMap() throws Exception {
        ((android.widget.Switch) view(R.id.clusterSwitch)).setChecked(false);
        waitFor(() -> shown().size() == 4);
        ((android.widget.Switch) view(R.id.clusterSwitch)).setChecked(true);
        // The Huawei map reports its clustering flag directly. On the Google map, clustering shows
        // as fewer than four visible markers, including cluster markers whose title prints as
        // `null`.
        if (hms) assertTrue(huawei().isMarkersClustering());
        else waitFor(() -> shown().size() < 4 && shown().toString().contains("null@"));
        view(R.id.satellite).performClick();
        ((android.widget.Switch) view(R.id.trafficSwitch)).setChecked(true);
        // Both map libraries must report the same map type after the satellite button.
        assertEquals(4, hms ? huawei().getMapType() : google().getMapType());
        assertTrue(hms ? huawei().isTrafficEnabled() : google().isTrafficEnabled());
        float before = zoom();
        view(R.id.zoomInButton).performClick();
        // Zoom in raises the camera's zoom by exactly one level.
        assertEquals(before + 1, zoom(), 0.01);
        // The more button opens the compact buttons dialog, whose zoom-out button undoes the step.
        view(R.id.btn_show_more).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_hidden_zoom_out).performClick();
        assertEquals(before, zoom(), 0.01);
    }

    private String text(int id) {
        return ((android.widget.TextView) view(id)).getText().toString();
    }

    private int rows(int id) {
        // Counts the adapter's items, not laid-out rows, so it works before any layout pass.
        return ((androidx.recyclerview.widget.RecyclerView) view(id)).getAdapter().getItemCount();
    }

    /** A tap on the marker titled title, as the user makes it. */
    private void tap(String title) {
        if (hms) {
            // Loops over a copy of the list, so markers the click handling adds or removes do not
            // disturb the loop.
            for (com.huawei.hms.maps.model.Marker m : new ArrayList<>(huawei().markers))
                if (title.equals(m.getTitle()) && m.isVisible()) { huawei().clickMarker(m); return; }
        } else for (com.google.android.gms.maps.model.Marker m : new ArrayList<>(google().markers))
            if (title.equals(m.getTitle()) && m.isVisible()) { google().clickMarker(m); return; }
        // Fails if no visible marker has the title, for example one hidden in a cluster.
        throw new AssertionError("no marker " + title + " on " + shown());
    }

    /** A tapped vehicle opens its sheet (vehicle, today's trip summary, CAN-bus and telemetry), focus follows it, and back leaves it. */
    @Test
    public void tappedVehicleShowsItsDetails() throws Exception {
        ((android.widget.Switch) view(R.id.clusterSwitch)).setChecked(false);
        waitFor(() -> shown().size() == 4);
        tap("34 KPF 101");
        // Waits for both the alias and the distance to be filled in before reading the rest of the
        // sheet.
        waitFor(() -> text(R.id.aliasMobile).startsWith("34 KPF 101") && !text(R.id.distanceMobile).isEmpty());
        assertEquals("Sedan", text(R.id.description));
        assertEquals("Ali Kaya", text(R.id.last_driver));
        assertEquals(2, rows(R.id.rv_canbus));
        assertEquals(2, rows(R.id.rv_telemetry));
        // The camera is centred on the tapped vehicle's latitude.
        assertEquals(41.023, hms ? huawei().getCameraPosition().target.latitude : google().getCameraPosition().target.latitude, 0.001);
        assertTrue(Config.focusClickMap);   // a moving vehicle is followed at once
        // The focus button turns following off, as the text checked next says.
        view(R.id.focusButton).performClick();
        settle(1000);
        assertEquals(main.getString(R.string.vehicle_focus_off), text(R.id.focusText));
        assertEquals(com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_HIDDEN,
                com.google.android.material.bottomsheet.BottomSheetBehavior.from(view(R.id.bottomSheetMap)).getState());   // the options sheet stays closed
        main.getOnBackPressedDispatcher().onBackPressed();   // back leaves the vehicle and shows them all again
        waitFor(() -> !Config.focusMobile && shown().size() == 4);
    }

    /** A tap on a list row, laid out as the screen would. */
    private void tapRow(int id, int position) {
        androidx.recyclerview.widget.RecyclerView list = view(id);
        // The list gets a layout pass, 1080 wide and up to 1920 tall, so that it has view holders
        // for `findViewHolderForAdapterPosition` to return.
        list.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(1920, android.view.View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** The map's search field takes the focus and the soft keyboard half the window, as the screens see it on their next layout. */
    private androidx.appcompat.widget.SearchView searchOpens() throws InterruptedException {
        androidx.appcompat.widget.SearchView search = view(R.id.mapSearch);
        search.requestFocus();
        android.view.View window = main.getWindow().getDecorView();
        // The decor is laid out at twice its height, so the window seen on screen is half of it,
        // as with the keyboard open. The global layout event makes listeners react to this now
        // rather than on a later frame.
        window.layout(0, 0, window.getWidth(), window.getHeight() * 2);
        window.getViewTreeObserver().dispatchOnGlobalLayout();
        settle(100);
        return search;
    }

    private double cameraLatitude() {
        return hms ? huawei().getCameraPosition().target.latitude : google().getCameraPosition().target.latitude;
    }

    /** Search finds vehicles, points and addresses from the stand-in; a found address, then the recent one, is shown. */
    @Test
    public void searchFindsAndRecentsReopen() throws Exception {
        androidx.appcompat.widget.SearchView search = searchOpens();
        // Typed without submitting, so results follow the query text. "KPF 10" matches all four
        // vehicle plates.
        search.setQuery("KPF 10", false);
        waitFor(() -> rows(R.id.recyclerMobiles) == 4);
        search.setQuery("Kad", false);
        // A query that matches one point and one address but no vehicle.
        waitFor(() -> rows(R.id.recyclerMobiles) == 0 && rows(R.id.recyclerPoints) == 1 && rows(R.id.recyclerAddresses) == 1);
        // 40.9903 is the latitude of the address this query finds.
        addressThenItsRecentShown(40.9903);
    }

    /** A recent address whose name holds "-" and whose latitude is negative reopens where it lies. */
    @Test
    public void recentAddressWithDashesReopens() throws Exception {
        androidx.appcompat.widget.SearchView search = searchOpens();
        search.setQuery("Quay", false);
        waitFor(() -> rows(R.id.recyclerAddresses) == 1);
        // -33.861 is the found address's latitude. The recent list has to give it back with its
        // minus sign for the camera to reach it.
        addressThenItsRecentShown(-33.861);
    }

    /** A recent point deleted since it was shown is tapped: the map stays, with no point in focus. */
    @Test
    public void aDeletedRecentPointLeavesNoFocus() throws Exception {
        androidx.appcompat.widget.SearchView search = searchOpens();
        search.setQuery("Kad", false);
        waitFor(() -> rows(R.id.recyclerPoints) == 1);
        // Tapping the point row sets `Config.activePoint`. Its name is kept so the point can be
        // deleted afterwards.
        tapRow(R.id.recyclerPoints, 0);
        settle(200);
        String name = Config.activePoint.getName();
        view(R.id.searchCloseBtn).performClick();
        Config.customerPointList.removeIf(point -> point.getName().equals(name));   // deleted from the points menu meanwhile
        searchOpens();
        // The recent points list still offers the deleted point. Tapping it must leave no point in
        // focus.
        tapRow(R.id.recyclerLastPoints, 0);
        settle(200);
        assertNull(Config.activePoint);
    }

    /** Taps the found address, then, after the map has moved away, the same address among the recent ones. */
    private void addressThenItsRecentShown(double latitude) throws Exception {
        tapRow(R.id.recyclerAddresses, 0);
        // Waits until the camera is within 0.001 degrees of the address.
        waitFor(() -> Math.abs(cameraLatitude() - latitude) < 0.001);
        view(R.id.searchCloseBtn).performClick();
        // Moving the camera to latitude 39 means the second wait proves the recent tap moved it
        // back, not that it never left.
        centerAt(39.0);
        // Opening the search again shows the recent lists.
        searchOpens();
        tapRow(R.id.recyclerLastAddresses, 0);
        waitFor(() -> Math.abs(cameraLatitude() - latitude) < 0.001);
    }

    private void centerAt(double latitude) {
        if (hms) huawei().moveCamera(com.huawei.hms.maps.CameraUpdateFactory.newLatLng(new com.huawei.hms.maps.model.LatLng(latitude, 35)));
        else google().moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLng(new com.google.android.gms.maps.model.LatLng(latitude, 35)));
    }

    private android.app.Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The filter sheet's status is applied when confirmed, and not when the sheet is closed. */
    @Test
    public void filterAppliesOnlyWhenConfirmed() throws Exception {
        ((android.widget.Switch) view(R.id.clusterSwitch)).setChecked(false);
        waitFor(() -> shown().size() == 4);
        view(R.id.filterMobiles).performClick();
        ((android.widget.RadioButton) dialog().findViewById(R.id.moving_mobiles)).setChecked(true);
        // The confirm text applies the moving filter, which leaves one vehicle on the map.
        dialog().findViewById(R.id.filterMobilesText).performClick();
        waitFor(() -> shown().size() == 1 && shown().get(0).startsWith("34 KPF 101@"));
        view(R.id.filterMobiles).performClick();
        ((android.widget.RadioButton) dialog().findViewById(R.id.passive_mobiles)).setChecked(true);
        // Passive is picked but the sheet is closed with cancel, so the earlier filter must stay.
        dialog().findViewById(R.id.cancelButtonFilterMobiles).performClick();
        settle(2000);
        // `filter_status_code` keeps the value set by the confirmed choice, not the cancelled one.
        assertEquals(41, Config.filter_status_code);
        assertTrue(shown().toString(), shown().size() == 1 && shown().get(0).startsWith("34 KPF 101@"));
    }

    /** Opens the focused vehicle's options popup: a second tap on its marker. */
    private android.app.Dialog options() throws InterruptedException {
        // The vehicle is already focused. After 200 ms of clock the popup this tap opens is the
        // latest dialog.
        tap("34 KPF 101");
        settle(200);
        return dialog();
    }

    /** The vehicle options popup shares the position, starts directions in the map app, opens the vehicle's trips. */
    @Test
    public void vehicleOptionsPopup() throws Exception {
        android.content.ComponentName maps = new android.content.ComponentName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
        // A maps activity with an https VIEW filter is registered, so the directions intent has an
        // activity to resolve to.
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(maps);
        android.content.IntentFilter view = new android.content.IntentFilter(android.content.Intent.ACTION_VIEW);
        view.addCategory(android.content.Intent.CATEGORY_DEFAULT);
        view.addDataScheme("https");
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(maps, view);
        ((android.widget.Switch) view(R.id.clusterSwitch)).setChecked(false);
        waitFor(() -> shown().size() == 4);
        tap("34 KPF 101");
        waitFor(() -> text(R.id.aliasMobile).startsWith("34 KPF 101"));
        options().findViewById(R.id.shareButton).performClick();
        // Sharing starts a chooser, and the shared intent is carried in the chooser's
        // `EXTRA_INTENT`.
        android.content.Intent shared = shadowOf(main).getNextStartedActivity().getParcelableExtra(android.content.Intent.EXTRA_INTENT);
        // The shared text is a map link that starts with the vehicle's latitude.
        assertTrue(shared.getStringExtra(android.content.Intent.EXTRA_TEXT), shared.getStringExtra(android.content.Intent.EXTRA_TEXT).startsWith("http://maps.google.com/maps?q=41.02"));
        options().findViewById(R.id.directionsButton).performClick();
        // Directions first ask which map app to use. The maps choice starts a view intent whose
        // data holds the destination.
        dialog().findViewById(R.id.GoogleMapsButton).performClick();
        android.content.Intent route = shadowOf(main).getNextStartedActivity();
        assertTrue(route.getDataString(), route.getDataString().contains("destination=41.02"));
        options().findViewById(R.id.tripsButton).performClick();
        settle(500);
        // The trips button picks this vehicle for the trips screen and shows TripsFragment under
        // the "TripsMobile" tag.
        assertEquals("34 KPF 101", Config.selectedMobileTrip.getAlias());
        assertTrue(main.fragmentManager.findFragmentByTag("TripsMobile") instanceof com.sysabex.fragment.trips.TripsFragment);
    }

    private void openValet() throws InterruptedException {
        // The valet switch must be absent first, so the later wait cannot pass on a view left from
        // an earlier opening.
        waitFor(() -> main.findViewById(R.id.vale_switch) == null);
        options().findViewById(R.id.valeButton).performClick();
        // Waits for the switch and for any progress dialog to close, so the switch shows the
        // loaded alarm state.
        waitFor(() -> main.findViewById(R.id.vale_switch) != null && (Config.progressDialogMessages == null || !Config.progressDialogMessages.isShowing()));
    }

    /** The device's fix reaches the location helper the main screen started; valet mode sets the leave-location alarm there at the chosen distance, the stand-in keeps it, and it can be removed. */
    @Test
    public void valetSetsAndRemovesTheAlarm() throws Exception {
        ((android.widget.Switch) view(R.id.clusterSwitch)).setChecked(false);
        waitFor(() -> shown().size() == 4);
        tap("34 KPF 101");
        waitFor(() -> text(R.id.aliasMobile).startsWith("34 KPF 101"));
        android.location.Location fix = new android.location.Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(40.98);
        fix.setLongitude(29.17);
        // Cleared first, so the assertion proves that the simulated fix set it.
        Config.myPosition = null;
        // The location manager hands the fix to its registered listeners.
        shadowOf(context.getSystemService(LocationManager.class)).simulateLocation(fix);
        settle(100);
        assertEquals(new com.google.android.gms.maps.model.LatLng(40.98, 29.17), Config.myPosition);   // through the location helper the main screen started
        // The fix is also broadcast as `LOCATION_UPDATE` with its latitude extra, and a
        // LocationBroadcastReceiver is registered for that action.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream().anyMatch(i -> "LOCATION_UPDATE".equals(i.getAction()) && i.getDoubleExtra("latitude", 0) == 40.98));
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new android.content.Intent("LOCATION_UPDATE")).stream().anyMatch(r -> r instanceof LocationBroadcastReceiver));
        openValet();
        android.widget.CompoundButton valet = view(R.id.vale_switch);
        // Valet starts off for this vehicle.
        assertTrue(!valet.isChecked());
        valet.setChecked(true);
        ((android.widget.SeekBar) view(R.id.distance_seekbar)).setProgress(750);
        // Sends the leave-location alarm with the fix as its centre and 750 as its distance.
        view(R.id.send_button).performClick();
        waitFor(() -> "The alarm is set.".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // Reads the alarm the server keeps for the active vehicle under `LEAVELOCATION_ALARM`.
        com.fasterxml.jackson.databind.node.ObjectNode kept = server.alarm(Config.activeMobile.getMobile(), "LEAVELOCATION_ALARM");
        // One joined string puts all three values into a single failure message. As a double, the
        // distance prints as 750.0.
        assertEquals("at the fix, 750 m", 40.98 + " " + 29.17 + " " + 750.0, kept.get("latitude").asDouble() + " " + kept.get("longitude").asDouble() + " " + kept.get("distance").asDouble());
        // Reopening shows the kept state: switch on, a 750m label and the slider at 750.
        openValet();
        valet = view(R.id.vale_switch);
        assertTrue(valet.isChecked());
        assertEquals("750m", text(R.id.distance_tw));
        assertEquals(750, ((android.widget.SeekBar) view(R.id.distance_seekbar)).getProgress());
        // Turning the switch off and sending removes the alarm.
        valet.setChecked(false);
        view(R.id.send_button).performClick();
        waitFor(() -> "The alarm is removed.".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }

    /** The vehicles tab lists the vehicles with totals by status, searches, keeps a confirmed filter through its refresh, and a tap shows the vehicle on the map. */
    @Test
    public void vehiclesTabListsSearchesFiltersAndFocuses() throws Exception {
        main.bottomNavigationView.setSelectedItemId(R.id.action_mobiles);
        // Waits for the tab's totals view and its four rows.
        waitFor(() -> main.findViewById(R.id.totalActive) != null && rows(R.id.recyclerMobiles) == 4);
        // Each status total reads 1: one vehicle in each status.
        assertEquals("1 1 1 1", text(R.id.totalActive) + " " + text(R.id.totalRolant) + " " + text(R.id.totalStable) + " " + text(R.id.totalPassive));
        ((android.widget.SearchView) view(R.id.mobileSearch)).setQuery("ayşe", false);
        // One vehicle matches the query. Clearing it restores the full list before filtering.
        assertEquals(1, rows(R.id.recyclerMobiles));
        ((android.widget.SearchView) view(R.id.mobileSearch)).setQuery("", false);
        view(R.id.filterMobiles).performClick();
        ((android.widget.Spinner) dialog().findViewById(R.id.spinner2)).setSelection(1);   // Service
        ((android.widget.RadioButton) dialog().findViewById(R.id.passive_mobiles)).setChecked(true);
        // Lets the spinner's selection and the radio choice take effect before confirming.
        settle(100);
        dialog().findViewById(R.id.filterMobilesText).performClick();
        waitFor(() -> rows(R.id.recyclerMobiles) == 1);
        settle(12000);   // an automatic refresh, which keeps the filter
        // After the refresh, the totals count only the filtered list: one passive vehicle.
        assertEquals("0 0 0 1", text(R.id.totalActive) + " " + text(R.id.totalRolant) + " " + text(R.id.totalStable) + " " + text(R.id.totalPassive));
        // Tapping the row leaves the list for the map with that vehicle's sheet open, so the map
        // fragment is added again.
        tapRow(R.id.recyclerMobiles, 0);
        waitFor(() -> main.findViewById(R.id.aliasMobile) != null && text(R.id.aliasMobile).startsWith("34 KPF 104"));
        assertTrue(hms ? HMSMapFragment.instance.isAdded() : MapFragment.instance.isAdded());
    }
}
