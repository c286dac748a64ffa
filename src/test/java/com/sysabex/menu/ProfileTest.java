/*
 * Checks the menu header filled from the loaded user and the account, and that the points row is
 * shown for geo right level 1 and hidden for level 0.
 */
package com.sysabex.menu;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.sysabex.R;

import org.junit.Test;

import java.util.Calendar;

public class ProfileTest extends MenuTest {
    @Test
    public void headerShowsTheLoadedUserAndThePointsRowForTheGeoRight() throws Exception {
        openMenu(false, 1);
        assertEquals("D", text(R.id.inital));
        assertEquals("Deniz Yılmaz", text(R.id.nameSurname));
        assertEquals("KPF Lojistik", text(R.id.companyName));
        assertEquals("\u00A9Infotech " + Calendar.getInstance().get(Calendar.YEAR), text(R.id.copyRight));
        assertEquals("v3.7.06", text(R.id.version));
        assertEquals(View.VISIBLE, main.findViewById(R.id.lyt_points).getVisibility());
    }

    @Test
    public void withoutTheGeoRightThePointsRowIsHidden() throws Exception {
        // With level 0, both lyt_points and sp_points are hidden.
        openMenu(false, 0);
        assertEquals(View.GONE, main.findViewById(R.id.lyt_points).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.sp_points).getVisibility());
    }
}
