/*
 * Drives report creation from the menu and from the vehicle popup, down to reading the generated
 * PDF. openReport checks the grouped list and opens its first report; create picks the period,
 * taps create and follows the chooser intent to the file named by the FileProvider URI. The tests
 * then look for vehicle plates in the PDF text to tell which vehicles the report covers. The
 * vehicle choice must be made before create runs.
 */
package com.sysabex.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.Spinner;

import com.sysabex.R;
import com.sysabex.dialog.MobileOptionsDialog;
import com.sysabex.util.Config;
import com.sysabex.util.Utils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;
import java.nio.file.Files;
import java.nio.charset.StandardCharsets;

public class ReportsTest extends MenuTest {

    /** Opens the first report of the grouped list. */
    private void openReport() throws Exception {
        waitFor(() -> shown("Reports") != null && texts(R.id.recyclerReports).contains("Trip summary"));
        // Group headers and reports alternate, with each report indented by a tab, so the first
        // reportLayout is "Trip summary".
        assertEquals("Trip reports|\tTrip summary|Event reports|\tEvent summary|", texts(R.id.recyclerReports));
        tap(all(main.findViewById(R.id.recyclerReports), R.id.reportLayout).get(0));
        waitFor(() -> shown("SelectionReports") != null);
        assertEquals("Trip summary", text(R.id.reportTitleReports));
    }

    /** Creates the report for the last 7 days; returns the text of the PDF that the chooser opens. */
    private String create() throws Exception {
        // FileProvider keeps its roots in a static cache that outlives each test's data directory
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // Once the map is cleared, the next URI lookup reads the provider's paths again for this
        // test's files directory.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        ((Spinner) main.findViewById(R.id.spinner2)).setSelection(3);   // the last 7 days
        tap(R.id.createButton);
        // Peeking leaves the started intent queued; the next line then takes it off the queue.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        // The chooser intent carries the actual view intent in EXTRA_INTENT.
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/pdf", view.getType());
        Uri pdf = view.getData();
        assertEquals(context.getPackageName() + ".fileprovider", pdf.getAuthority());
        // The file name is the URI's last path segment, resolved inside Utils.getRootDirPath;
        // decoding as US-ASCII makes the PDF header and its text strings searchable as plain text.
        return new String(Files.readAllBytes(new File(Utils.getRootDirPath(context), pdf.getLastPathSegment()).toPath()), StandardCharsets.US_ASCII);
    }

    @Test
    public void reportForChosenVehiclesOpensAsPdf() throws Exception {
        openMenu(false, 1);
        tap(R.id.reports);
        openReport();
        tap(R.id.createButton);   // no vehicle chosen
        // Without a chosen vehicle, creation only shows this error toast.
        assertEquals(context.getString(R.string.select_mobile_error), ShadowToast.getTextOfLatestToast());
        // choose all vehicles in the sheet
        tap(R.id.spinnerMobilesReport);
        Dialog sheet = ShadowDialog.getLatestDialog();
        tap(sheet.findViewById(R.id.select_all));
        tap(sheet.findViewById(R.id.okButton));
        // The chosen plates are shown joined by ", ".
        assertEquals("34 KPF 101, 34 KPF 102, 34 KPF 103, 34 KPF 104", text(R.id.selected_mobile));
        String pdf = create();
        // PDF text objects are written in parentheses, so "(34 KPF 101: " finds the start of that
        // vehicle's entry in the report.
        assertTrue(pdf.startsWith("%PDF") && pdf.contains("(34 KPF 101: ") && pdf.contains("(34 KPF 104: "));
    }

    @Test
    public void reportFromTheVehiclePopupIsForThatVehicle() throws Exception {
        openMenu(false, 1);
        // The second vehicle is made active before the popup is built, so the report it opens
        // covers only 34 KPF 102 and not 34 KPF 101.
        Config.activeMobile = Config.mobileList.get(1);
        MobileOptionsDialog popup = new MobileOptionsDialog(main);
        popup.init();
        tap(popup.findViewById(R.id.reportsButton));
        openReport();
        String pdf = create();
        assertTrue(pdf.contains("(34 KPF 102: "));
        assertFalse(pdf.contains("(34 KPF 101: "));
    }
}
