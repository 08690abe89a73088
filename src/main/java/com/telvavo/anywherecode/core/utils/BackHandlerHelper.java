/*
 * Returns true as soon as one fragment consumes the back key, which ends the search. The public
 * method starts at the activity's support fragment manager, and the private overload recurses into
 * each fragment's child manager.
 */
package com.telvavo.anywherecode.core.utils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.telvavo.anywherecode.fragments.FragmentBackHandler;

import java.util.List;

/**
 * Hands the back key to the visible fragments, last added first, their children before them.
 */
public class BackHandlerHelper {

    public static boolean handleBackPress(FragmentActivity activity) {
        return handleBackPress(activity.getSupportFragmentManager());
    }

    private static boolean handleBackPress(FragmentManager fragmentManager) {
        List<Fragment> fragments = fragmentManager.getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment fragment = fragments.get(i);
            // Fragments that are not added or not visible are skipped together with their
            // children.
            if (fragment.isAdded() && fragment.isVisible()) {
                // A child that consumes the key stops the walk before the parent's own handler
                // runs.
                if (handleBackPress(fragment.getChildFragmentManager())) return true;
                if (fragment instanceof FragmentBackHandler && ((FragmentBackHandler) fragment).onBackPressed()) {
                    return true;
                }
            }
        }
        // No fragment consumed the key, so the caller can fall back to its own back handling.
        return false;
    }
}
