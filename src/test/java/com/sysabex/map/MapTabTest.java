package com.sysabex.map;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.os.Looper;

import com.huawei.hms.api.HuaweiApiAvailability;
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
}
