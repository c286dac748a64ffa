/*
 * Checks the trip, position and trip-summary tasks for vehicle 101, which is set as the selected
 * trip vehicle before every test. Each query is built from the current clock, so it covers the
 * server's seeded trips whatever day the test runs. The assertions read ordering, addresses,
 * distances, speeds and durations from the models delivered.
 */
package com.sysabex.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sysabex.model.Mobile;
import com.sysabex.model.Position;
import com.sysabex.model.TripData;
import com.sysabex.model.TripSummaryInfo;
import com.sysabex.db.FetchPositions;
import com.sysabex.util.Config;

import org.junit.Before;
import org.junit.Test;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;

public class TripTasksTest extends StubTest {

    @Before
    public void selectMobile() {
        Config.selectedMobileTrip = new Mobile();
        Config.selectedMobileTrip.setMobile(101);
    }

    @SuppressWarnings("unchecked")
    @Test
    public void fetchesTripsOfTheRangeNewestFirst() throws Exception {
        // The range ends tomorrow, so trips of the current day are inside it at any hour.
        List<TripData> trips = (List<TripData>) run(d -> new FetchTripsTask(context,
                LocalDate.now().minusDays(3).toString(), LocalDate.now().plusDays(1).toString(), d));
        assertEquals(4, trips.size());
        // Timestamps are compared as strings, and a result above zero means the first one is
        // later, which shows the list is newest first.
        assertTrue(trips.get(0).getStartPosTimeStamp().compareTo(trips.get(1).getStartPosTimeStamp()) > 0);
        assertEquals("Ataşehir, İstanbul", trips.get(3).getStartLbsLocation());
        assertEquals("Kadıköy, İstanbul", trips.get(3).getStopLbsLocation());
        // Distance is in metres, so this accepts a trip of 7 to 12 km.
        assertTrue(trips.get(3).getDistanceGps() > 7000 && trips.get(3).getDistanceGps() < 12000);
    }

    @Test
    public void fetchesPositionsOfTheRange() throws Exception {
        // The positions task takes yyyy-MM-dd HH:mm:ss strings, not the plain ISO dates the trips
        // task takes.
        DateTimeFormatter wire = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
        FetchPositions fetch = (FetchPositions) run(d -> new FetchPositionsTask(context,
                wire.format(LocalDateTime.now().minusMinutes(30)), wire.format(LocalDateTime.now()), d));
        List<Position> positions = fetch.getPositionList();
        assertEquals(5, positions.size());   // the trip under way
        assertEquals("60", positions.get(4).getPosSpeed());
    }

    @Test
    public void summarisesTodaysTrips() throws Exception {
        // The summary task takes its day as ddMMyyyy; just after midnight, going twelve minutes
        // back gives the previous day.
        String today = LocalDateTime.now().minusMinutes(12).format(DateTimeFormatter.ofPattern("ddMMyyyy"));   // the trip under way
        TripSummaryInfo summary = (TripSummaryInfo) run(d -> new FetchTripSummaryInfoTask(context, today, "101", d));
        assertEquals(96, summary.getSpeedMax(), 0);
        assertEquals(8, summary.getDuration(), 0);
    }
}
