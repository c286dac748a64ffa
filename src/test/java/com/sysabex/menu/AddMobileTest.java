/*
 * Drives the add-vehicle form from the menu through one empty submission and three service
 * replies. It then checks that the accepted vehicle shows as a visible marker on the map and in
 * the shared vehicle list. Each call of the private helper is one submission of the form.
 */
package com.sysabex.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.EditText;

import com.google.android.gms.maps.model.Marker;
import com.sysabex.R;
import com.sysabex.fragment.map.MapFragment;
import com.sysabex.util.Config;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class AddMobileTest extends MenuTest {

    /**
     * Fills both fields and taps OK. Because tap idles the main looper, the click handler has run
     * by the time this returns, but the service's reply still has to be awaited with waitFor.
     */
    private void add(String imei, String alias) {
        ((EditText) main.findViewById(R.id.imeiEditText)).setText(imei);
        ((EditText) main.findViewById(R.id.aliasEditText)).setText(alias);
        tap(R.id.okNewMobile);
    }

    @Test
    public void addVehicleByImeiAndAliasWithItsThreeOutcomes() throws Exception {
        // Geo right 1; openMenu has already waited for the user and for map markers before the
        // menu opens.
        openMenu(false, 1);
        tap(R.id.add_mobile);
        waitFor(() -> shown("AddMobile") != null);

        tap(R.id.okNewMobile);   // both fields empty: both marked, nothing sent
        assertEquals(R.drawable.border_red, background(R.id.aliasEditText));
        assertEquals(R.drawable.border_red, background(R.id.imeiConstraint));

        add("111111111111111", "34 KPF 200");   // no such device: status 0
        waitFor(() -> ShadowToast.showedToast(context.getString(R.string.mobile_not_found)));
        add("356938035643801", "34 KPF 200");   // the device of 34 KPF 101: status -1 with the service's text
        waitFor(() -> ShadowToast.showedToast("The vehicle could not be added."));

        // The alias is the same as in the two refused tries, so this IMEI alone decides that the
        // vehicle is accepted.
        add("356938035643809", "34 KPF 200");
        waitFor(() -> ShadowToast.showedToast(context.getString(R.string.mobile_added)));
        main.bottomNavigationView.setSelectedItemId(R.id.action_map);
        // The marker is reached through the static MapFragment.instance, so the wait checks that
        // it and its map are not null before scanning the markers for the alias.
        waitFor(() -> MapFragment.instance != null && MapFragment.getGoogleMap(MapFragment.instance) != null
                && MapFragment.getGoogleMap(MapFragment.instance).markers.stream().anyMatch(m -> "34 KPF 200".equals(m.getTitle()) && m.isVisible()));
        // The shared static Config.mobileList must also hold the new alias.
        assertNotNull(Config.mobileList.stream().filter(m -> m.getAlias().equals("34 KPF 200")).findFirst().orElse(null));
    }
}
