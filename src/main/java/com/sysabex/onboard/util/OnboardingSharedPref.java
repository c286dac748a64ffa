/*
 * Stores onboarding progress in caller-supplied SharedPreferences: an int state under
 * "ONBOARDING_STATE" and a one-way show flag under "SHOW_ONBOARDING", both written asynchronously
 * with apply().
 */
package com.sysabex.onboard.util;

import android.content.SharedPreferences;

public class OnboardingSharedPref {

    static String stateKey = "ONBOARDING_STATE";
    static String showOnboarding = "SHOW_ONBOARDING";


    public static void saveState(SharedPreferences sp, int state){

        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(stateKey,state);
        editor.apply();

    }

    public static int getState(SharedPreferences sp){

        // Returns 0 when no state has been saved yet.
        return sp.getInt(stateKey,0);

    }

    public static void setShowOnboarding(SharedPreferences sp) {

        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(showOnboarding,Boolean.TRUE);
        editor.apply();

    }

    public static Boolean getShowOnboarding(SharedPreferences sp) {

        // A null preferences object yields false instead of throwing; nothing in this class ever
        // sets the flag back to false.
        return sp != null ? sp.getBoolean(showOnboarding,false) : false;

    }

}
