package com.sysabex.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.os.Looper;

import com.google.android.gms.maps.GoogleMap;
import com.huawei.hms.api.HuaweiApiAvailability;
import com.huawei.hms.maps.HuaweiMap;
import com.sysabex.R;
import com.sysabex.activity.MainActivity;
import com.sysabex.fragment.map.HMSMapFragment;
import com.sysabex.fragment.map.MapFragment;
import com.sysabex.task.StubTest;
import com.sysabex.util.Config;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemProperties;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

@RunWith(ParameterizedRobolectricTestRunner.class)
public class MapTabTest extends StubTest {
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static List<Object[]> variants() {
        return List.of(new Object[]{"google"}, new Object[]{"huawei"});
    }

    private final boolean hms;
    private MainActivity main;

    public MapTabTest(String variant) {
        hms = variant.equals("huawei");
    }

    @Before
    public void openMainScreen() throws Exception {
        Config.is_point_switch = false;   // a static the app start leaves as the last test set it
        if (hms) {
            ShadowSystemProperties.override("ro.product.manufacturer", "HUAWEI");
            PackageInfo core = new PackageInfo();
            core.packageName = HuaweiApiAvailability.SERVICES_PACKAGE;
            shadowOf(context.getPackageManager()).installPackage(core);
        }
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> !shown().isEmpty());
    }

    /** Title and position of each marker the map shows. */
    private List<String> shown() {
        List<String> out = new ArrayList<>();
        if (hms) {
            if (HMSMapFragment.instance != null && HMSMapFragment.getHuaweiMap(HMSMapFragment.instance) != null)
                for (com.huawei.hms.maps.model.Marker m : HMSMapFragment.getHuaweiMap(HMSMapFragment.instance).markers)
                    if (m.isVisible()) out.add(String.format(Locale.ROOT, "%s@%.4f,%.4f", m.getTitle(), m.getPosition().latitude, m.getPosition().longitude));
        } else if (MapFragment.instance != null && MapFragment.getGoogleMap(MapFragment.instance) != null)
            for (com.google.android.gms.maps.model.Marker m : MapFragment.getGoogleMap(MapFragment.instance).markers)
                if (m.isVisible()) out.add(String.format(Locale.ROOT, "%s@%.4f,%.4f", m.getTitle(), m.getPosition().latitude, m.getPosition().longitude));
        return out;
    }

    private void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(5);
        }
        if (!done.getAsBoolean()) throw new AssertionError("the screen did not get there; the map shows " + shown());
    }

    private <T extends android.view.View> T view(int id) {
        return main.findViewById(id);
    }

    private void settle(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(2);
        }
    }

    /** Job 1: the vehicles at their last positions, and the customer points once shown. */
    @Test
    public void showsVehiclesAndPoints() throws Exception {
        ((android.widget.Switch) view(R.id.clusterSwitch)).setChecked(false);
        waitFor(() -> shown().size() == 4);
        assertTrue(shown().toString(), shown().contains("34 KPF 102@41.0600,28.9870"));
        ((android.widget.Switch) view(R.id.pointsSwitch)).setChecked(true);
        settle(500);
        ((android.widget.Switch) view(R.id.pointClusterSwitch)).setChecked(false);
        waitFor(() -> shown().size() == 7);
        assertTrue(shown().toString(), shown().contains("Merkez Depo@40.9923,29.1244"));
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
        if (hms) huawei().markers.get(0).setPosition(new com.huawei.hms.maps.model.LatLng(39.0, 35.0));
        else google().markers.get(0).setPosition(new com.google.android.gms.maps.model.LatLng(39.0, 35.0));
    }

    /** Job 2: the timer (every 9 s) and the refresh button fetch again and put the markers where the vehicles are. */
    @Test
    public void refreshMovesMarkers() throws Exception {
        ((android.widget.Switch) view(R.id.clusterSwitch)).setChecked(false);
        waitFor(() -> shown().size() == 4);
        moveFirstVehicleAway();
        view(R.id.refreshButton).performClick();
        waitFor(() -> shown().get(0).equals("34 KPF 101@41.0230,29.0650"));
        moveFirstVehicleAway();
        settle(8000);   // the next refresh is 9 s after the last one
        assertTrue(shown().toString(), shown().get(0).endsWith("@39.0000,35.0000"));
        waitFor(() -> shown().get(0).equals("34 KPF 101@41.0230,29.0650"));
    }

    /** Job 3: clustering, map type, traffic and zoom from the options sheet, the buttons and the compact buttons dialog. */
    @Test
    public void mapOptionsChangeTheMap() throws Exception {
        ((android.widget.Switch) view(R.id.clusterSwitch)).setChecked(false);
        waitFor(() -> shown().size() == 4);
        ((android.widget.Switch) view(R.id.clusterSwitch)).setChecked(true);
        if (hms) assertTrue(huawei().isMarkersClustering());
        else waitFor(() -> shown().size() < 4 && shown().toString().contains("null@"));
        view(R.id.satellite).performClick();
        ((android.widget.Switch) view(R.id.trafficSwitch)).setChecked(true);
        assertEquals(4, hms ? huawei().getMapType() : google().getMapType());
        assertTrue(hms ? huawei().isTrafficEnabled() : google().isTrafficEnabled());
        float before = zoom();
        view(R.id.zoomInButton).performClick();
        assertEquals(before + 1, zoom(), 0.01);
        view(R.id.btn_show_more).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_hidden_zoom_out).performClick();
        assertEquals(before, zoom(), 0.01);
    }
}
