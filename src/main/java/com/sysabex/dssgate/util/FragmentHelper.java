package com.sysabex.dssgate.util;

import androidx.fragment.app.c1_2;
import androidx.fragment.app.e0_2;

public class FragmentHelper {
    public static void replaceFragment(c1_2 fragmentManager, int containerId, e0_2 fragment, String name, boolean addToBackStack) {
        replaceFragmentWithOptions(fragmentManager, containerId, fragment, name, addToBackStack, 0, 0);
    }

    public static void replaceFragmentWithOptions(c1_2 fragmentManager, int containerId, e0_2 fragment, String name, boolean addToBackStack, int enter, int exit) {
        androidx.fragment.app.a_2 transaction = new androidx.fragment.app.a_2(fragmentManager);
        // enter and exit animations; pop animations are reset
        transaction.b = enter;
        transaction.c = exit;
        transaction.d = 0;
        transaction.e = 0;
        transaction.f(containerId, fragment, name);
        if (addToBackStack) {
            // The entry is registered on the back stack under the same name as the fragment tag.
            transaction.c(name);
        }
        // Commits with the boolean flag set to true.
        transaction.i(true);
    }
}
