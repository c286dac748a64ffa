/*
 * Runs the mobile tasks and checks what they return or leave in Config. The mobiles helper runs
 * the status and group filter task and reduces its result to mobile numbers, so tests compare
 * ordered id lists. Adding a mobile is checked through the same filter, where the new one shows up
 * as passive.
 */
package com.sysabex.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.sysabex.db.AddMobile;
import com.sysabex.model.Mobile;
import com.sysabex.model.SingleMobile;
import com.sysabex.util.Config;

import org.junit.Test;

import java.util.List;
import java.util.stream.Collectors;

public class MobileTasksTest extends StubTest {

    @SuppressWarnings("unchecked")
    private List<Long> mobiles(String group, int status) throws InterruptedException {
        // The task's mobiles are mapped to their numbers, keeping their order.
        return ((List<Mobile>) run(d -> new FetchGroupMobilesAccordingToStatusTask(context, group, status, d)))
                .stream().map(Mobile::getMobile).collect(Collectors.toList());
    }

    @Test
    public void refreshesMapIconsAfterAddingAMobile() throws Exception {
        // The flag is raised first; the task clears it after reloading groups, all mobiles and
        // points.
        Config.newMobileAdded = true;
        run(d -> new MapIconsTask(context, d));
        assertEquals(2, Config.groupList.size());
        assertEquals(4, Config.mobileAllList.size());
        assertEquals(3, Config.customerPointList.size());
        assertFalse(Config.newMobileAdded);
    }

    @Test
    public void fetchesGroups() throws Exception {
        run(d -> new FetchGroupsTask(context, d));
        assertEquals("Distribution", Config.groupList.get(0).getGroupValue());
        assertEquals("10", Config.groupList.get(0).getGroupKey());
    }

    @Test
    public void filtersMobilesByStatusAndGroupKeyOrName() throws Exception {
        // A null group means no group filter, so only the status decides.
        assertEquals(List.of(101L), mobiles(null, Mobile.MOBILE_STATUS_MOVING));
        assertEquals(List.of(102L), mobiles(null, Mobile.MOBILE_STATUS_ROLANTED));
        assertEquals(List.of(103L, 104L), mobiles("20", Mobile.MOBILE_STATUS_ALL));
        // Besides a group key such as "20", a text such as "SERVIS" also selects mobiles, and it
        // can be combined with a status to narrow the result to 104.
        assertEquals(List.of(102L, 103L, 104L), mobiles("SERVIS", Mobile.MOBILE_STATUS_ALL));
        assertEquals(List.of(104L), mobiles("SERVIS", Mobile.MOBILE_STATUS_PASSIVE));
    }

    @Test
    public void fetchesSingleMobileWithTelemetryAndCanbus() throws Exception {
        // FetchSingleMobileTask takes no id and reads Config.activeMobile, so that must be set
        // first.
        Config.activeMobile = new Mobile();
        Config.activeMobile.setMobile(101);
        SingleMobile mobile = (SingleMobile) run(d -> new FetchSingleMobileTask(context, d));
        assertEquals("34 KPF 101", mobile.getAlias());
        assertEquals("Fuel level", mobile.getTelemetry().getTlmlist().get(0).getName());
        assertEquals("1850 rpm", mobile.getCanbus().getCanList().get(0).getValue());
    }

    @Test
    public void addsMobileOnceForAKnownDevice() throws Exception {
        // The first add for this device returns 1, a second add for the same device returns -1,
        // and an unknown device "000" returns 0.
        assertEquals(1, ((AddMobile) run(d -> new AddMobileTask(context, "356938035643809", "34 NEW 1", d))).getStatusCode());
        assertEquals(-1, ((AddMobile) run(d -> new AddMobileTask(context, "356938035643809", "34 NEW 2", d))).getStatusCode());
        assertEquals(0, ((AddMobile) run(d -> new AddMobileTask(context, "000", "34 NEW 3", d))).getStatusCode());
        // Only the first add took effect: mobile 1000 now follows 104 among the passive mobiles.
        assertEquals(List.of(104L, 1000L), mobiles(null, Mobile.MOBILE_STATUS_PASSIVE));
    }
}
