/*
 * Drives the points screen of the menu through its UI: listing, adding, updating, deleting,
 * searching and pull-to-refresh of customer points, plus the read-only form shown for a view-only
 * geo right. Each test opens the menu with a map flavour and a right level, taps into the list and
 * waits on the rendered names. Helpers read the list rows, find a row by its name and operate the
 * location chooser for either map type. After each UI change, kept re-runs PointsTask, so the
 * assertions check the task's result and not only the screen. The delete step needs the refreshed
 * list to be in place first.
 */
package com.sysabex.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.EditText;
import android.widget.SearchView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.maps.GoogleMap;
import com.huawei.hms.maps.HuaweiMap;
import com.sysabex.R;
import com.sysabex.fragment.menu.ChooseLocationFragment;
import com.sysabex.fragment.menu.ChooseLocationHMSFragment;
import com.sysabex.model.CustomerPoint;
import com.sysabex.task.AddPointTask;
import com.sysabex.task.PointsTask;
import com.sysabex.util.Config;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

public class PointsTest extends MenuTest {

    /** The point the stand-in keeps under the name, or null. */
    @SuppressWarnings("unchecked")
    private CustomerPoint kept(String name) throws Exception {
        // Returns the first point whose name equals the argument exactly, so after a rename the
        // old name gives null, which the update step relies on.
        for (CustomerPoint p : (List<CustomerPoint>) run(d -> new PointsTask(context, d))) if (p.getName().equals(name)) return p;
        return null;
    }

    /** The names the list shows. */
    private String names() {
        // Joins every pointName text in row order, each followed by '|', so an exact comparison
        // checks both which names are shown and their order; an empty list gives "".
        StringBuilder s = new StringBuilder();
        for (View v : all(main.findViewById(R.id.recyclerPoints), R.id.pointName)) s.append(((TextView) v).getText()).append('|');
        return s.toString();
    }

    /**
     * Returns the whole pointFrame row whose pointName matches, so callers can tap its front or
     * delete layout; if no row matches, an AssertionError carrying the name is thrown.
     */
    private View row(String name) {
        for (View v : all(main.findViewById(R.id.recyclerPoints), R.id.pointFrame))
            if (((TextView) v.findViewById(R.id.pointName)).getText().toString().equals(name)) return v;
        throw new AssertionError(name);
    }

    /** In the map chooser: drags the marker, sets the radius and confirms; returns the radius the circle opened with. */
    private double choose(String tag, double lat, double lon, int radius) throws Exception {
        // Both the chooser fragment under the tag and its seek bar must exist before the marker
        // and radius can be set.
        waitFor(() -> shown(tag) != null && main.findViewById(R.id.seekBar) != null);
        Fragment chooser = shown(tag);
        double opened;
        // A ChooseLocationFragment holds a GoogleMap; any other chooser is cast to the HMS
        // fragment, and each map needs its own LatLng class.
        if (chooser instanceof ChooseLocationFragment) {
            GoogleMap map = ((ChooseLocationFragment) chooser).googleMap;
            // The radius is read before anything is changed, so it is the one the chooser opened
            // with, e.g. 750 when updating a point saved with 750.
            opened = map.circles.get(0).getRadius();
            map.dragMarker(map.markers.get(0), new com.google.android.gms.maps.model.LatLng(lat, lon));
        } else {
            HuaweiMap map = ((ChooseLocationHMSFragment) chooser).googleMap;
            opened = map.circles.get(0).getRadius();
            map.dragMarker(map.markers.get(0), new com.huawei.hms.maps.model.LatLng(lat, lon));
        }
        ((SeekBar) main.findViewById(R.id.seekBar)).setProgress(radius);
        // The seek bar progress becomes the saved tolerance: 750 here later reads back as
        // tolerance 750 and "750m".
        tap(R.id.okChooseLoc);
        return opened;
    }

    private void addUpdateAndDelete(boolean huawei) throws Exception {
        // Level 1 is the right that shows the points row and allows edits; level 0 hides the row
        // and level 2 is view-only in the other tests.
        openMenu(huawei, 1);
        tap(R.id.points);
        // Waiting for the exact three seeded names, in order, means the list has finished loading.
        waitFor(() -> shown("Points") != null && names().equals("Kadıköy Şube|Merkez Depo|Pendik Servis|"));

        tap(R.id.addButton);
        waitFor(() -> shown("AddPoint") != null);
        tap(R.id.savePoint);   // no name, no place: nothing is sent
        // The add screen is still showing, so the empty save was refused.
        assertNotNull(shown("AddPoint"));
        ((EditText) main.findViewById(R.id.point_name)).setText("Tuzla Depo");
        ((Spinner) main.findViewById(R.id.spinnerPoint)).setSelection(5);   // icon 4
        tap(R.id.selectOnMapUpdate2);
        choose("ChooseLocationAdd", 40.82, 29.3, 750);
        waitFor(() -> shown("AddPoint") != null);
        // The chosen marker position is shown as "latitude, longitude": 40.82 and 29.3.
        assertEquals("40.82, 29.3", text(R.id.pointLoc));
        tap(R.id.savePoint);
        // Both the toast and the list coming back are awaited before the saved data is read.
        waitFor(() -> ShadowToast.showedToast(context.getString(R.string.point_added)) && shown("Points") != null);
        CustomerPoint added = kept("Tuzla Depo");
        // Spinner position 5 was saved as type 4, and later position 3 as type 2: the stored type
        // is the position minus one.
        assertEquals(4, added.getTyp(), 0);
        assertEquals(750, added.getTolerance(), 0);
        assertEquals(40.82, added.getLatitude(), 1e-5);

        // The new row has to be rendered before row() can find it.
        waitFor(() -> names().contains("Tuzla Depo|"));
        tap(row("Tuzla Depo").findViewById(R.id.front_layout));
        waitFor(() -> shown("UpdatePoint") != null);
        // The update form loads the saved tolerance and shows it as "750m".
        assertEquals("750m", text(R.id.radiusTextUpdate));
        ((Spinner) main.findViewById(R.id.spinnerPoint)).setSelection(3);   // icon 2
        tap(R.id.selectOnMapUpdate);
        // The chooser must open with the saved 750 m radius before it is changed to 400.
        assertEquals(750, choose("ChooseLocationUpdate", 40.83, 29.31, 400), 0);
        waitFor(() -> shown("UpdatePoint") != null);
        assertEquals("40.83, 29.31", text(R.id.pointLocUpdate));
        ((EditText) main.findViewById(R.id.pointNameTextUpdatePoint)).setText("Tuzla Ana Depo");   // renamed
        tap(R.id.sendUpdatePoint);
        waitFor(() -> ShadowToast.showedToast(context.getString(R.string.point_updated)));
        // No point answers to the old name any more, so the update changed the point instead of
        // adding a second one.
        assertNull(kept("Tuzla Depo"));
        CustomerPoint updated = kept("Tuzla Ana Depo");
        assertEquals(2, updated.getTyp(), 0);
        assertEquals(400, updated.getTolerance(), 0);
        assertEquals(29.31, updated.getLongitude(), 1e-5);

        // The current list object is kept so the wait below can tell when a newer list has been
        // assigned to Config.
        List<CustomerPoint> cached = Config.customerPointList;
        tap(R.id.cancelUpdatePoint);
        // the fresh list is in: one landing after the tap would leave the tapped row without a position
        waitFor(() -> shown("Points") != null && Config.customerPointList != cached && names().contains("Tuzla Ana Depo|"));
        tap(row("Tuzla Ana Depo").findViewById(R.id.delete_layout));
        // The row must vanish from the screen and the task must no longer return the point.
        waitFor(() -> ShadowToast.showedToast(context.getString(R.string.point_deleted)) && !names().contains("Tuzla Ana Depo|"));
        assertNull(kept("Tuzla Ana Depo"));
    }

    @Test
    public void addUpdateAndDeleteAPointChosenOnTheGoogleMap() throws Exception {
        addUpdateAndDelete(false);
    }

    @Test
    public void addUpdateAndDeleteAPointChosenOnTheHuaweiMap() throws Exception {
        addUpdateAndDelete(true);
    }

    @Test
    public void searchAndPullToRefresh() throws Exception {
        openMenu(false, 1);
        tap(R.id.points);
        waitFor(() -> shown("Points") != null && names().equals("Kadıköy Şube|Merkez Depo|Pendik Servis|"));
        // The list does not show this point until a refresh loads it.
        run(d -> new AddPointTask(context, "Ataşehir Ofis", "40.99", "29.12", "150", "2", d));   // added elsewhere
        // The refresh listener is read from SwipeRefreshLayout's private mListener field and
        // called directly, which starts the same reload as a swipe.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(main.findViewById(R.id.swipeRefreshPoints))).onRefresh();
        // After the refresh, the new point is listed first, ahead of the three seeded names.
        waitFor(() -> names().equals("Ataşehir Ofis|Kadıköy Şube|Merkez Depo|Pendik Servis|"));
        ((SearchView) main.findViewById(R.id.pointSearch)).setQuery("ofis", true);
        // The query "ofis" matches "Ataşehir Ofis" despite the different case, and it leaves only
        // that row.
        waitFor(() -> names().equals("Ataşehir Ofis|"));
    }

    @Test
    public void withAViewOnlyGeoRightPointsCannotBeChanged() throws Exception {
        // Level 2 is the view-only geo right.
        openMenu(false, 2);
        tap(R.id.points);
        waitFor(() -> shown("Points") != null && names().contains("Merkez Depo|"));
        // For this right, adding, saving, map selection and name editing are all hidden or
        // disabled.
        assertEquals(View.GONE, main.findViewById(R.id.addButton).getVisibility());
        tap(row("Merkez Depo").findViewById(R.id.front_layout));
        waitFor(() -> shown("UpdatePoint") != null);
        assertEquals(View.GONE, main.findViewById(R.id.sendUpdatePoint).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.selectOnMapUpdate).getVisibility());
        assertEquals(false, main.findViewById(R.id.pointNameTextUpdatePoint).isEnabled());
    }
}
