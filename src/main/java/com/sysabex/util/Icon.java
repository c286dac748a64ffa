/*
 * Maps a Mobile's status and icon URI to drawable resource IDs for three uses: a map icon, a list
 * icon and one frame of an eight-step moving animation. The Mobile overloads pull a type number
 * out of the icon URI with one regex. They pass it as a string to the String overloads, which pick
 * the drawable family by matching it against the ICON_TYPE constants. Status 40 or 41 selects the
 * active drawable, 42 idle, 43 stationary and anything else passive. Status 0, a null Mobile or an
 * unmatched URI falls back to the passive car.
 */
package com.sysabex.util;

import com.sysabex.R;
import com.sysabex.model.Mobile;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Icon {

    /**
     * Type codes are compared as strings with the digits captured from the icon URI: 1000 car,
     * 2000 van, 3000 bus, 5000 truck, 6000 motorcycle, 7000 construction, 8000 yacht and 10000
     * man. Any other code uses the car drawables.
     */
    public static final String ICON_TYPE_1000 = "1000";
    public static final String ICON_TYPE_2000 = "2000";
    public static final String ICON_TYPE_3000 = "3000";
    public static final String ICON_TYPE_5000 = "5000";
    public static final String ICON_TYPE_6000 = "6000";
    public static final String ICON_TYPE_7000 = "7000";
    public static final String ICON_TYPE_8000 = "8000";
    public static final String ICON_TYPE_10000 = "10000";

    /**
     * The pattern must match the whole URI, and group 1 takes every digit right after the prefix.
     * So M_IZCI_MOBILE_3000_x yields 3000 and M_IZCI_MOBILE_10000 yields 10000, not 1000. A URI
     * that does not start with the prefix followed by a digit fails the match.
     */
    private static final String regex = "^M_IZCI_MOBILE_(\\d+).*$";

    /**
     * Returns the map icon for a type code and status, using the _08 frame for the active case,
     * the last frame getMovingIcon cycles through. Status is a float, so the int from Mobile is
     * widened and compared exactly: 42.0 picks idle while 42.5 falls through to passive.
     */
    public static int getIcon(String type, float status) {
        // Switching on a null type throws NullPointerException. The Mobile overloads pass group 1
        // only after a successful match, so it is never null there.
        switch  (type) {
            case ICON_TYPE_2000:
                return (status == 40  || status == 41 ?  R.drawable.icon_van_active_08 : status == 42 ?  R.drawable.icon_van_idle : status == 43 ? R.drawable.icon_van_stationary : R.drawable.icon_van_passive);
            case ICON_TYPE_3000:
                return (status == 40  || status == 41 ?  R.drawable.icon_bus_active_08 : status == 42 ?  R.drawable.icon_bus_idle : status == 43 ? R.drawable.icon_bus_stationary : R.drawable.icon_bus_passive);
            case ICON_TYPE_5000:
                return (status == 40  || status == 41 ?  R.drawable.icon_truck_active_08 : status == 42 ?  R.drawable.icon_truck_idle : status == 43 ? R.drawable.icon_truck_stationary : R.drawable.icon_truck_passive);
            case ICON_TYPE_6000:
                return (status == 40  || status == 41 ?  R.drawable.icon_motorcycle_active_08 : status == 42 ?  R.drawable.icon_motorcycle_idle : status == 43 ? R.drawable.icon_motorcycle_stationary : R.drawable.icon_motorcycle_passive);
            case ICON_TYPE_7000:
                return (status == 40  || status == 41 ?  R.drawable.icon_construction_active_08 : status == 42 ?  R.drawable.icon_construction_idle :  status == 43 ? R.drawable.icon_construction_stationary : R.drawable.icon_construction_passive);
            case ICON_TYPE_8000:
                return (status == 40  || status == 41 ?  R.drawable.icon_yacht_active_08 : status == 42 ?  R.drawable.icon_yacht_idle : status == 43 ? R.drawable.icon_yacht_stationary : R.drawable.icon_yacht_passive);
            case ICON_TYPE_1000:
                return (status == 40  || status == 41 ?  R.drawable.icon_car_active_08 : status == 42 ?  R.drawable.icon_car_idle : status == 43 ? R.drawable.icon_car_stationary : R.drawable.icon_car_passive);
            case ICON_TYPE_10000:
                return (status == 40  || status == 41 ?  R.drawable.icon_man_active_08 : status == 42 ?  R.drawable.icon_man_idle :status == 43 ? R.drawable.icon_man_stationary : R.drawable.icon_man_passive);
            // Unknown codes, such as 4000, get the same car drawables as 1000.
            default:
                return (status == 40  || status == 41 ?  R.drawable.icon_car_active_08 : status ==42 ?  R.drawable.icon_car_idle : status == 43 ? R.drawable.icon_car_stationary : R.drawable.icon_car_passive);
        }
    }

    /**
     * Map icon for a Mobile: it checks the status first, then the icon URI, and reaches the type
     * lookup only when the URI matches the regex.
     */
    public static int getIcon(Mobile mobile) {

        if (mobile != null) {
            // Status 0 skips every lookup and returns the passive car at the end, whatever the URI
            // says.
            if (mobile.getMobileStatus() != 0) {
                // When Config.isNotNull rejects the URI, the car family is used and chosen by
                // status alone, so status 43 gives the stationary car.
                if(!Config.isNotNull(mobile.getIconUri())) {
                    return (mobile.getMobileStatus() == 40  || mobile.getMobileStatus() == 41  ?  R.drawable.icon_car_active_08 : mobile.getMobileStatus() == 42  ?  R.drawable.icon_car_idle : mobile.getMobileStatus() == 43 ? R.drawable.icon_car_stationary : R.drawable.icon_car_passive);
                }else {
                    String input = mobile.getIconUri();
                    Pattern pattern = Pattern.compile(regex);
                    Matcher matcher = pattern.matcher(input);
                    // matches() must cover the whole string, so a URI of M_IZCI_MOBILE_3000 with
                    // status 42 returns the idle bus, while a non-matching URI drops to the
                    // passive car.
                    if (matcher.matches())
                    {
                        return getIcon(matcher.group(1), mobile.getMobileStatus());
                    }
                }
            }
        }
        // Shared fallback for a null Mobile, status 0 and a URI the regex rejects.
        return R.drawable.icon_car_passive;
    }


    /**
     * Same mapping as getIcon, but the active case returns the plain active drawable instead of
     * the _08 animation frame. The idle, stationary and passive resources are the same in both.
     */
    public static int getListIcon(String type, float status) {
        switch  (type) {
            case ICON_TYPE_2000:
                return (status == 40  || status == 41 ?  R.drawable.icon_van_active : status == 42 ?  R.drawable.icon_van_idle : status == 43 ? R.drawable.icon_van_stationary : R.drawable.icon_van_passive);
            case ICON_TYPE_3000:
                return (status == 40  || status == 41 ?  R.drawable.icon_bus_active : status == 42 ?  R.drawable.icon_bus_idle : status == 43 ? R.drawable.icon_bus_stationary : R.drawable.icon_bus_passive);
            case ICON_TYPE_5000:
                return (status == 40  || status == 41 ?  R.drawable.icon_truck_active : status == 42 ?  R.drawable.icon_truck_idle : status == 43 ? R.drawable.icon_truck_stationary : R.drawable.icon_truck_passive);
            case ICON_TYPE_6000:
                return (status == 40  || status == 41 ?  R.drawable.icon_motorcycle_active : status == 42 ?  R.drawable.icon_motorcycle_idle : status == 43 ? R.drawable.icon_motorcycle_stationary : R.drawable.icon_motorcycle_passive);
            case ICON_TYPE_7000:
                return (status == 40  || status == 41 ?  R.drawable.icon_construction_active : status == 42 ?  R.drawable.icon_construction_idle :  status == 43 ? R.drawable.icon_construction_stationary : R.drawable.icon_construction_passive);
            case ICON_TYPE_8000:
                return (status == 40  || status == 41 ?  R.drawable.icon_yacht_active : status == 42 ?  R.drawable.icon_yacht_idle : status == 43 ? R.drawable.icon_yacht_stationary : R.drawable.icon_yacht_passive);
            case ICON_TYPE_1000:
                return (status == 40  || status == 41 ?  R.drawable.icon_car_active : status == 42 ?  R.drawable.icon_car_idle : status == 43 ? R.drawable.icon_car_stationary : R.drawable.icon_car_passive);
            case ICON_TYPE_10000:
                return (status == 40  || status == 41 ?  R.drawable.icon_man_active : status == 42 ?  R.drawable.icon_man_idle :status == 43 ? R.drawable.icon_man_stationary : R.drawable.icon_man_passive);
            default:
                return (status == 40  || status == 41 ?  R.drawable.icon_car_active : status ==42 ?  R.drawable.icon_car_idle : status == 43 ? R.drawable.icon_car_stationary : R.drawable.icon_car_passive);
        }
    }

    /**
     * List counterpart of getIcon(Mobile) with the same checks and fallbacks, delegating to
     * getListIcon so that active entries get the plain active drawable.
     */
    public static int getListIcon(Mobile mobile) {

        if (mobile != null) {
            if (mobile.getMobileStatus() != 0) {
                if(!Config.isNotNull(mobile.getIconUri())) {
                    // For example, status 40 with a rejected URI gives the plain active car here,
                    // where getIcon returns icon_car_active_08.
                    return (mobile.getMobileStatus() == 40  || mobile.getMobileStatus() == 41  ?  R.drawable.icon_car_active : mobile.getMobileStatus() == 42  ?  R.drawable.icon_car_idle : mobile.getMobileStatus() == 43 ? R.drawable.icon_car_stationary : R.drawable.icon_car_passive);
                }else {
                    String input = mobile.getIconUri();
                    Pattern pattern = Pattern.compile(regex);
                    Matcher matcher = pattern.matcher(input);
                    if (matcher.matches())
                    {
                        return getListIcon(matcher.group(1), mobile.getMobileStatus());
                    }
                }
            }
        }
        return R.drawable.icon_car_passive;
    }


    /**
     * Returns one frame of the active animation for a type code: order 1 to 7 selects frames 02 to
     * 08. Every other order, including 0, negatives and 8 or more, selects frame 01, so a caller
     * cycling order through 0..7 steps through all eight frames.
     */
    public static int getMovingIcon(String type, int order) {
        switch  (type) {
            case ICON_TYPE_2000:
                // Each type repeats this same order-to-frame table; only the drawable family
                // differs.
                switch (order) {
                    case 1 :
                        return R.drawable.icon_van_active_02;
                    case 2 :
                        return R.drawable.icon_van_active_03;
                    case 3 :
                        return R.drawable.icon_van_active_04;
                    case 4 :
                        return R.drawable.icon_van_active_05;
                    case 5 :
                        return R.drawable.icon_van_active_06;
                    case 6 :
                        return R.drawable.icon_van_active_07;
                    case 7 :
                        return R.drawable.icon_van_active_08;
                      default:
                        return R.drawable.icon_van_active_01;
                }
            case ICON_TYPE_3000:
                switch (order) {
                    case 1 :
                        return R.drawable.icon_bus_active_02;
                    case 2 :
                        return R.drawable.icon_bus_active_03;
                    case 3 :
                        return R.drawable.icon_bus_active_04;
                    case 4 :
                        return R.drawable.icon_bus_active_05;
                    case 5 :
                        return R.drawable.icon_bus_active_06;
                    case 6 :
                        return R.drawable.icon_bus_active_07;
                    case 7 :
                        return R.drawable.icon_bus_active_08;
                    default:
                        return R.drawable.icon_bus_active_01;
                }
            case ICON_TYPE_5000:
                switch (order) {
                    case 1 :
                        return R.drawable.icon_truck_active_02;
                    case 2 :
                        return R.drawable.icon_truck_active_03;
                    case 3 :
                        return R.drawable.icon_truck_active_04;
                    case 4 :
                        return R.drawable.icon_truck_active_05;
                    case 5 :
                        return R.drawable.icon_truck_active_06;
                    case 6 :
                        return R.drawable.icon_truck_active_07;
                    case 7 :
                        return R.drawable.icon_truck_active_08;
                    default:
                        return R.drawable.icon_truck_active_01;
                }
            case ICON_TYPE_6000:
                switch (order) {
                    case 1 :
                        return R.drawable.icon_motorcycle_active_02;
                    case 2 :
                        return R.drawable.icon_motorcycle_active_03;
                    case 3 :
                        return R.drawable.icon_motorcycle_active_04;
                    case 4 :
                        return R.drawable.icon_motorcycle_active_05;
                    case 5 :
                        return R.drawable.icon_motorcycle_active_06;
                    case 6 :
                        return R.drawable.icon_motorcycle_active_07;
                    case 7 :
                        return R.drawable.icon_motorcycle_active_08;
                    default:
                        return R.drawable.icon_motorcycle_active_01;
                }
            case ICON_TYPE_7000:
                switch (order) {
                    case 1 :
                        return R.drawable.icon_construction_active_02;
                    case 2 :
                        return R.drawable.icon_construction_active_03;
                    case 3 :
                        return R.drawable.icon_construction_active_04;
                    case 4 :
                        return R.drawable.icon_construction_active_05;
                    case 5 :
                        return R.drawable.icon_construction_active_06;
                    case 6 :
                        return R.drawable.icon_construction_active_07;
                    case 7 :
                        return R.drawable.icon_construction_active_08;
                    default:
                        return R.drawable.icon_construction_active_01;
                }
            case ICON_TYPE_8000:
                switch (order) {
                    case 1 :
                        return R.drawable.icon_yacht_active_02;
                    case 2 :
                        return R.drawable.icon_yacht_active_03;
                    case 3 :
                        return R.drawable.icon_yacht_active_04;
                    case 4 :
                        return R.drawable.icon_yacht_active_05;
                    case 5 :
                        return R.drawable.icon_yacht_active_06;
                    case 6 :
                        return R.drawable.icon_yacht_active_07;
                    case 7 :
                        return R.drawable.icon_yacht_active_08;
                    default:
                        return R.drawable.icon_yacht_active_01;
                }
            case ICON_TYPE_1000:
                switch (order) {
                    case 1 :
                        return R.drawable.icon_car_active_02;
                    case 2 :
                        return R.drawable.icon_car_active_03;
                    case 3 :
                        return R.drawable.icon_car_active_04;
                    case 4 :
                        return R.drawable.icon_car_active_05;
                    case 5 :
                        return R.drawable.icon_car_active_06;
                    case 6 :
                        return R.drawable.icon_car_active_07;
                    case 7 :
                        return R.drawable.icon_car_active_08;
                    default:
                        return R.drawable.icon_car_active_01;
                }
            case ICON_TYPE_10000:
                switch (order) {
                    case 1 :
                        return R.drawable.icon_man_active_02;
                    case 2 :
                        return R.drawable.icon_man_active_03;
                    case 3 :
                        return R.drawable.icon_man_active_04;
                    case 4 :
                        return R.drawable.icon_man_active_05;
                    case 5 :
                        return R.drawable.icon_man_active_06;
                    case 6 :
                        return R.drawable.icon_man_active_07;
                    case 7 :
                        return R.drawable.icon_man_active_08;
                    default:
                        return R.drawable.icon_man_active_01;
                }
            // Codes outside the constants animate with the car frames, so 9000 with order 3 gives
            // icon_car_active_04.
            default:
                switch (order) {
                    case 1 :
                        return R.drawable.icon_car_active_02;
                    case 2 :
                        return R.drawable.icon_car_active_03;
                    case 3 :
                        return R.drawable.icon_car_active_04;
                    case 4 :
                        return R.drawable.icon_car_active_05;
                    case 5 :
                        return R.drawable.icon_car_active_06;
                    case 6 :
                        return R.drawable.icon_car_active_07;
                    case 7 :
                        return R.drawable.icon_car_active_08;
                    default:
                        return R.drawable.icon_car_active_01;
                }
        }
    }

    /**
     * Frame for a Mobile. A null Mobile or status 0 gives the passive car, and a rejected URI
     * gives a static car drawable chosen by status, ignoring order. A matching URI gives the
     * animation frame whatever the nonzero status, so status 43 with a bus URI and order 2 gives
     * icon_bus_active_03.
     */
    public static int getMovingIcon(Mobile mobile, int order) {

        if (mobile != null && mobile.getMobileStatus() != 0 ) {
            // Here status 40 or 41 gives icon_car_active_08, the same still frame getIcon uses, so
            // the animation does not advance for URIs that Config.isNotNull rejects.
            if (!Config.isNotNull(mobile.getIconUri())) {
                return (mobile.getMobileStatus() == 40  || mobile.getMobileStatus() == 41  ?  R.drawable.icon_car_active_08 : mobile.getMobileStatus() == 42  ?  R.drawable.icon_car_idle : mobile.getMobileStatus() == 43 ? R.drawable.icon_car_stationary : R.drawable.icon_car_passive);
            } else {
                String input = mobile.getIconUri();
                Pattern pattern = Pattern.compile(regex);
                Matcher matcher = pattern.matcher(input);
                if (matcher.matches())
                {
                    // Group 1 holds only digits, so it lands either on one of the constants or on
                    // the default car frames.
                    return getMovingIcon(matcher.group(1), order);
                }
            }
        }
        // Also reached when the URI is accepted but does not match the regex.
        return R.drawable.icon_car_passive;
    }
}
