/*
 * Runs the customer-point tasks one after another on a single point: add it, find it in the list,
 * update it, delete it, then delete it again. Each task runs through StubTest.run, which returns
 * whatever the task hands its delegate. The casts to Boolean and List follow each task's own
 * result type.
 */
package com.sysabex.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sysabex.model.CustomerPoint;

import org.junit.Test;

import java.util.List;

public class PointTasksTest extends StubTest {

    @SuppressWarnings("unchecked")
    private List<CustomerPoint> points() throws InterruptedException {
        // The unchecked cast assumes PointsTask delivers a List of CustomerPoint; a different
        // result type would only fail once an element is read.
        return (List<CustomerPoint>) run(d -> new PointsTask(context, d));
    }

    @Test
    public void addListUpdateDeleteRoundTrip() throws Exception {
        assertTrue((Boolean) run(d -> new AddPointTask(context, "Ataşehir Ofis", "40.99", "29.12", "150", "2", d)));
        CustomerPoint added = points().get(0);   // sorted by name
        assertEquals("Ataşehir Ofis", added.getName());
        assertEquals(150, added.getTolerance(), 0);
        assertTrue(added.getDistance() > 1000);   // from the fixed query point

        // The id is cast to int before String.valueOf, so an id of 7 reaches the update and delete
        // tasks as "7" rather than "7.0".
        String id = String.valueOf((int) added.getId());
        assertTrue((Boolean) run(d -> new UpdatePointTask(context, "Ümraniye Ofis", "41.01", "29.12", id, "300", "3", d)));
        // Four points are listed before the delete, and the list is sorted by name, so the renamed
        // point is expected at the last index, 3.
        CustomerPoint updated = points().get(3);
        assertEquals("Ümraniye Ofis", updated.getName());
        assertEquals(3, updated.getTyp(), 0);

        assertTrue((Boolean) run(d -> new DeletePointTask(context, id, d)));
        assertEquals(3, points().size());
        // A second delete of the same id must return false, so the task reports a missing point
        // instead of succeeding twice.
        assertFalse((Boolean) run(d -> new DeletePointTask(context, id, d)));
    }
}
