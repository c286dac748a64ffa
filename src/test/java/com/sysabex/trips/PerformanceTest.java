/*
 * Drives the performance tab from the main screen: pick a vehicle in the tab's sheet, pick a date
 * preset or a range, list, then check the result screen's score, colour, rank and event bars.
 * openPerformanceTab and scores are the two halves every test uses. The first leaves the tab open
 * with a vehicle tapped, and the second waits until the result fragment exists and its scroll view
 * is visible. Some tests write statics in com.sysabex.util.Config and PerformanceSelectedFragment
 * directly to set a group or a result without a fetch.
 */
package com.sysabex.trips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sysabex.R;
import com.sysabex.fragment.performance.PerformanceFragment;
import com.sysabex.fragment.performance.PerformanceSelectedFragment;
import com.sysabex.model.DrivePerformance;
import com.sysabex.model.PerformanceEvent;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** The performance tab's job and the rules its screens show, on the stand-in's scores. */
public class PerformanceTest extends AppScreenTest {

    /**
     * Selects the tab through the bottom navigation, opens the vehicle sheet and taps the vehicle
     * at the given position. Each idle runs the main looper, so the fragment transaction and the
     * sheet are in place before the next lookup.
     */
    View openPerformanceTab(int vehicle) {
        main.bottomNavigationView.setSelectedItemId(R.id.action_performance);
        idle();
        PerformanceFragment performance = (PerformanceFragment) fragment("Performance");
        View screen = performance.requireView();
        screen.findViewById(R.id.selected_mobile).performClick();
        idle();
        row(performance.recyclerViewMobiles, vehicle).findViewById(R.id.cellFrame).performClick();
        return screen;
    }

    /**
     * Two waits are needed: the fragment is added by a transaction, and its scroll view is waited
     * on until it turns visible.
     */
    View scores() throws Exception {
        waitFor(() -> fragment("PerformanceSelected") != null && fragment("PerformanceSelected").getView() != null);
        View shown = fragment("PerformanceSelected").requireView();
        waitFor(() -> shown.findViewById(R.id.scrollViewPerformance).getVisibility() == View.VISIBLE);
        return shown;
    }

    @Test
    public void showsTheScoresOfTheChosenVehicleAndOfAnotherChosenOnTheResult() throws Exception {
        View screen = openPerformanceTab(0);
        assertEquals("34 KPF 101", text(screen, R.id.selected_mobile));
        ((Spinner) screen.findViewById(R.id.spinner2)).setSelection(2);   // last week
        screen.findViewById(R.id.listButtonPerformance).performClick();
        View shown = scores();
        assertEquals("34 KPF 101", text(shown, R.id.aliasTitle));
        // the seed's events of the week: 101 loses 36 points (three overspeeds, a harsh brake), 102 and 103 six, 104 ten
        assertEquals("64", text(shown, R.id.mobileScore));
        // 64 falls in the yellow band, 34 to 65, which scoreColourBandsAndEventBars checks edge by
        // edge.
        assertEquals(main.getColor(R.color.yellow), ((TextView) shown.findViewById(R.id.mobileScore)).getCurrentTextColor());
        // The progress bar carries the same number as the score text.
        assertEquals(64, ((ProgressBar) shown.findViewById(R.id.progressBar)).getProgress());
        // Subtracting the losses from 100 gives 64, 94, 94 and 90, which sum to 342; 342 / 4 =
        // 85.5, and the screen shows 86.
        assertEquals("86", text(shown, R.id.companyMean));
        // With 64, 101 has the lowest of the four scores, so it ranks 4 of 4.
        assertEquals("4", text(shown, R.id.order));
        assertEquals("4", text(shown, R.id.orderAll));
        RecyclerView bars = shown.findViewById(R.id.progress_bar_recycler);
        assertEquals(4, bars.getAdapter().getItemCount());   // the event types that cost points
        View overspeed = row(bars, 0);
        assertEquals("Overspeed", text(overspeed, R.id.eventCodeTextView));
        assertEquals("70", text(overspeed, R.id.progress));
        assertEquals(70, ((ProgressBar) overspeed.findViewById(R.id.progressBar)).getProgress());
        // another vehicle from the result screen: the scores are fetched again for the same week
        shown.findViewById(R.id.changeButton).performClick();
        idle();
        View select = fragment("SelectMobilePerformance").requireView();
        // Position 3 in the chooser's vehicle list is 34 KPF 104; its ten-point loss leaves 90,
        // which is in the green band.
        row(select.findViewById(R.id.recyclerCars), 3).findViewById(R.id.cellFrame).performClick();
        select.findViewById(R.id.okButton).performClick();
        shown = scores();
        assertEquals("34 KPF 104", text(shown, R.id.aliasTitle));
        assertEquals("90", text(shown, R.id.mobileScore));
        assertEquals(main.getColor(R.color.green), ((TextView) shown.findViewById(R.id.mobileScore)).getCurrentTextColor());
    }

    @Test
    public void opensOnTheMapsFilterGroupAndCapsTheCustomRangeAtThirtyDays() throws Exception {
        // The map's filter group is set before the tab opens, so the tab starts on groupList index
        // 1.
        com.sysabex.util.Config.filter_group = com.sysabex.util.Config.groupList.get(1);   // the map shows Service
        View screen = openPerformanceTab(1);
        assertEquals("Service", text(screen, R.id.selected_group));
        // Service holds three vehicles. Position 1 among them is 34 KPF 103, which the last
        // listing asserts.
        assertEquals(3, ((PerformanceFragment) fragment("Performance")).recyclerViewMobiles.getAdapter().getItemCount());
        ((Spinner) screen.findViewById(R.id.spinner2)).setSelection(3);   // date interval
        idle();
        SimpleDateFormat shown = new SimpleDateFormat("dd.MM.yyyy");
        // day is 86,400,000 ms, so now - 30 * day is the range picker's default start.
        long day = 86400000L, now = System.currentTimeMillis();
        TextView start = screen.findViewById(R.id.startDateP), end = screen.findViewById(R.id.endDateP);
        assertEquals(shown.format(new Date(now - 30 * day)), start.getText().toString());   // the picker's default start
        // 31 days back is one day past the 30-day cap, so listing must be refused with a toast.
        start.setText(shown.format(new Date(now - 31 * day)));
        screen.findViewById(R.id.listButtonPerformance).performClick();
        idle();
        assertEquals("The date interval is too long", ShadowToast.getTextOfLatestToast());
        // Start after end is the second rule. Neither refusal may open the result screen.
        start.setText(shown.format(new Date(now)));
        end.setText(shown.format(new Date(now - day)));
        screen.findViewById(R.id.listButtonPerformance).performClick();
        idle();
        assertEquals("The start date must be before the end date", ShadowToast.getTextOfLatestToast());
        assertNull(fragment("PerformanceSelected"));
        // Exactly 30 days is accepted, so the cap includes its limit.
        start.setText(shown.format(new Date(now - 30 * day)));
        end.setText(shown.format(new Date(now)));
        screen.findViewById(R.id.listButtonPerformance).performClick();
        assertEquals("34 KPF 103", text(scores(), R.id.aliasTitle));
    }

    /** A vehicle stored outside the stored group brings its own group; the check mark moves to a group tapped in the sheet. */
    @Test
    public void theGroupFollowsTheVehicleAndTheTappedGroup() throws Exception {
        openPerformanceTab(3).findViewById(R.id.listButtonPerformance).performClick();   // 34 KPF 104, in Service alone
        scores();
        // Distribution, as the group picker of the result screen's vehicle list stores it; then back
        com.sysabex.util.Config.selectedGroupPerformance = com.sysabex.util.Config.groupList.get(0);
        main.getSupportFragmentManager().popBackStack();
        idle();
        PerformanceFragment performance = (PerformanceFragment) fragment("Performance");
        View screen = performance.requireView();
        // The tab shows Service although Distribution was stored, because 34 KPF 104 is only in
        // Service.
        assertEquals("Service", text(screen, R.id.selected_group));
        screen.findViewById(R.id.selected_group).performClick();
        idle();
        // Both rows are laid out before the tap, so their drawables can be read after it.
        View distribution = row(performance.recyclerViewGroups, 0), service = row(performance.recyclerViewGroups, 1);
        distribution.findViewById(R.id.cellFrame).performClick();
        // checkMark reads the end compound drawable: the tapped row gains it and the other row
        // loses it.
        assertNotNull(checkMark(distribution));
        assertNull(checkMark(service));
    }

    /** Red up to 33, yellow up to 65, green from 66; the event bars bind past the palette's end. */
    @Test
    public void scoreColourBandsAndEventBars() throws Exception {
        // The tab is opened first, then each result below is shown from a hand-built
        // DrivePerformance placed in the static PerformanceSelectedFragment.drivePerformance, with
        // no fetch.
        openPerformanceTab(0);
        // Score and expected colour pairs on each side of the band edges: 33 red, 34 and 65
        // yellow, 66 green.
        int[][] bands = {{33, R.color.red}, {34, R.color.yellow}, {65, R.color.yellow}, {66, R.color.green}};
        for (int[] band : bands) {
            DrivePerformance result = new DrivePerformance();
            result.setUserScore(band[0]);
            List<PerformanceEvent> events = new ArrayList<>();
            // Fifteen events, one more than the palette holds, so the last bar takes its colour
            // from past the palette's end.
            for (int i = 0; i < 15; i++) {
                PerformanceEvent event = new PerformanceEvent();
                event.setEventName("event " + i);
                event.setScm_value(i);
                events.add(event);
            }
            result.setEvents(events);
            PerformanceSelectedFragment.drivePerformance = result;
            // changeFragment opens the result screen under the tag that scores() waits for.
            main.changeFragment(PerformanceSelectedFragment.newInstance(), "PerformanceSelected", "PerformanceSelectedFragment", null);
            View shown = scores();
            assertEquals(main.getColor(band[1]), ((TextView) shown.findViewById(R.id.mobileScore)).getCurrentTextColor());
            RecyclerView bars = shown.findViewById(R.id.progress_bar_recycler);
            for (int i = 0; i < 15; i++)   // more bars than the palette's 14 colours
                assertEquals("event " + i, text(row(bars, i), R.id.eventCodeTextView));
            // Popping back after each band leaves one result fragment at a time, so the next
            // scores() finds the new one by its tag.
            main.getSupportFragmentManager().popBackStack();
            idle();
        }
    }
}
