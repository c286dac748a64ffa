/*
 * Swaps the fragment shown in a container through one FragmentTransaction, with optional enter and
 * exit animations and an optional back-stack entry that uses the same name as the fragment's tag.
 */
package com.sysabex.dssgate.util;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public class FragmentHelper {
    /**
     * Passing 0 for both animation resources means no animation is applied.
     */
    public static void replaceFragment(FragmentManager fragmentManager, int containerId, Fragment fragment, String name, boolean addToBackStack) {
        replaceFragmentWithOptions(fragmentManager, containerId, fragment, name, addToBackStack, 0, 0);
    }

    public static void replaceFragmentWithOptions(FragmentManager fragmentManager, int containerId, Fragment fragment, String name, boolean addToBackStack, int enter, int exit) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // enter and exit animations; pop animations are reset
        transaction.setCustomAnimations(enter, exit, 0, 0);
        transaction.replace(containerId, fragment, name);
        if (addToBackStack) {
            transaction.addToBackStack(name);
        }
        // Commits even after the host's state has been saved, so no exception is thrown then, but
        // the change can be lost if that state is later restored.
        transaction.commitAllowingStateLoss();
    }
}
