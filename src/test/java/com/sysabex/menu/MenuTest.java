package com.sysabex.menu;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.sysabex.R;
import com.sysabex.activity.MainActivity;
import com.sysabex.fragment.map.HMSMapFragment;
import com.sysabex.fragment.map.MapFragment;
import com.sysabex.stub.StartApp;
import com.sysabex.task.StubTest;
import com.sysabex.util.Config;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The main screen on the stand-in's data with the menu tab open, on a Google or a Huawei device. */
public abstract class MenuTest extends StubTest {
    protected MainActivity main;

    /** Opens the main screen, lets the user load, gives it the geo right and taps the menu tab. */
    protected void openMenu(boolean huawei, int rightGeo) throws Exception {
        Config.settings = null;   // read from this test's preferences, not left from another test
        Config.appSettings = null;
        if (huawei) StartApp.huawei();
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> Config.user != null && mapLoaded());   // as a user waits for the map to show the vehicles
        Config.user.setRightgeo(rightGeo);
        main.bottomNavigationView.setSelectedItemId(R.id.action_menu);
        waitFor(() -> shown("Menu") != null);
    }

    /** Whether the map tab, which the main screen opens with, shows the vehicles it loaded. */
    private boolean mapLoaded() {
        Fragment map = shown("Map");
        if (map instanceof MapFragment) return MapFragment.getGoogleMap((MapFragment) map) != null && !MapFragment.getGoogleMap((MapFragment) map).markers.isEmpty();
        return map instanceof HMSMapFragment && HMSMapFragment.getHuaweiMap((HMSMapFragment) map) != null && !HMSMapFragment.getHuaweiMap((HMSMapFragment) map).markers.isEmpty();
    }

    /** The fragment on screen under a tag, once it runs. */
    protected Fragment shown(String tag) {
        Fragment f = main.getSupportFragmentManager().findFragmentByTag(tag);
        return f != null && f.isResumed() ? f : null;
    }

    protected void tap(View v) {
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void tap(int id) {
        tap(main.findViewById(id));
    }

    protected String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** The drawable resource the view's background was made from. */
    protected int background(int id) {
        return shadowOf(main.findViewById(id).getBackground()).getCreatedFromResId();
    }

    /** The views under root with the id, in order: the rows of a list. */
    protected static List<View> all(View root, int id) {
        List<View> found = new ArrayList<>();
        if (root.getId() == id) found.add(root);
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) found.addAll(all(((ViewGroup) root).getChildAt(i), id));
        return found;
    }

    /** The texts shown under the view, joined by "|". */
    protected static String texts(View root) {
        if (root.getVisibility() != View.VISIBLE) return "";
        if (root instanceof TextView) return ((TextView) root).getText() + "|";
        StringBuilder s = new StringBuilder();
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) s.append(texts(((ViewGroup) root).getChildAt(i)));
        return s.toString();
    }

    protected String texts(int id) {
        return texts(main.findViewById(id));
    }

    protected void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(5);
        }
        if (!done.getAsBoolean()) throw new AssertionError("timed out");
    }
}
