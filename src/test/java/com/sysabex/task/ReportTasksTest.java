/*
 * Runs the report, performance-score, support and geocoder tasks against StubServer, each through
 * StubTest.run, and asserts on fields of the result each one delivers. The report test has two
 * steps: it fetches the grouped report list, then asks for a report link and downloads that link
 * with the shared HTTP client to check for a PDF holding the expected line. The date window from
 * five days ago to today is shared by the report URL and the performance query.
 */
package com.sysabex.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sysabex.db.FetchReportLink;
import com.sysabex.db.FetchReportListWithGroup;
import com.sysabex.db.ServiceConfig;
import com.sysabex.db.SupportSendInfo;
import com.sysabex.model.Address;
import com.sysabex.model.DrivePerformance;
import com.sysabex.model.Mobile;
import com.sysabex.util.Config;

import org.junit.Test;

import java.time.LocalDate;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

public class ReportTasksTest extends StubTest {

    /**
     * Both strings are LocalDate's ISO form, year-month-day, taken from the clock once per test
     * instance.
     */
    private final String from = LocalDate.now().minusDays(5).toString(), to = LocalDate.now().toString();

    @Test
    public void listsReportsAndServesTheLinkedPdf() throws Exception {
        FetchReportListWithGroup list = (FetchReportListWithGroup) run(d -> new ReportsTask(context, d));
        assertEquals("Trip summary", list.getReportGroupList().get(0).getReport().get(0).getReport_name_translated());
        // Each date gets %20 (a URL-encoded space) and a time, 00:00:00 on the start and 23:59:59
        // on the end, so both whole days are covered; mobiles joins the two vehicle ids with a
        // dash.
        String url = ServiceConfig.SERVICE_URI + "reports/11?start_date=" + from + "%2000:00:00&end_date=" + to + "%2023:59:59&mobiles=101-102";
        FetchReportLink link = (FetchReportLink) run(d -> new FetchReportLinkTask(context, url, d));
        // try-with-resources closes the Response, and with it the body, after the assertions.
        try (Response pdf = ServiceConfig.getClients().newCall(new Request.Builder().url(link.getReportLink()).build()).execute()) {
            String text = pdf.body().string();
            assertTrue(text.startsWith("%PDF"));
            assertTrue(text.contains("34 KPF 101: 4 trips"));
        }
    }

    @Test
    public void scoresMobileAgainstTheCompany() throws Exception {
        // The score task takes its vehicle from this static, not from its arguments, so the static
        // must be set before the run.
        Config.selectedMobilePerformance = new Mobile();
        Config.selectedMobilePerformance.setMobile(101);
        DrivePerformance score = (DrivePerformance) run(d -> new FetchPerformanceScoresTask(context, from, to, d));
        assertEquals(64, score.getUserScore());   // 3 overspeeds, 1 harsh brake
        assertEquals(4, score.getUserRowNumber());
        assertEquals(4, score.getTotalRow());
    }

    @Test
    public void sendsSupportMessage() throws Exception {
        assertEquals("Success", ((SupportSendInfo) run(d -> new SupportSendInfoTask(context, "1", "a@b.example", "905320000000", "Help", d))).getErrorDesc());
    }

    @SuppressWarnings("unchecked")
    @Test
    public void suggestsAddresses() throws Exception {
        List<Address> found = (List<Address>) run(d -> new GeocoderTask(context, "kadikoy", null, null, 10, d));
        assertEquals("Kadıköy, İstanbul", found.get(0).getName());
        assertEquals(40.99, found.get(0).getLatitude(), 0.01);
    }
}
