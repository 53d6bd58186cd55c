/*
 * Helpers over the support fragment manager for finding, replacing and clearing fragments.
 */
package com.ralrimex.utils;

import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

public final class FragmentUtils {

    public static Fragment getFragmentByTag(FragmentActivity activity, String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Replaces the container's fragment. animations holds 2 (enter, exit) or 4 (enter, exit,
     * pop enter, pop exit) animation resources, or is null.
     */
    public static void showFragment(Fragment fragment, FragmentManager fm, @IdRes int containerId,
                                    boolean addToBackStack, String tag, int[] animations) {
        FragmentTransaction transaction = fm.beginTransaction();
        // Arrays of any other length get the default animations.
        if (animations != null && animations.length == 2) {
            transaction.setCustomAnimations(animations[0], animations[1]);
        } else if (animations != null && animations.length == 4) {
            transaction.setCustomAnimations(animations[0], animations[1], animations[2], animations[3]);
        }
        // The tag is how getFragmentByTag finds this fragment later.
        transaction.replace(containerId, fragment, tag);
        if (addToBackStack) {
            // The back-stack entry is named with the same tag.
            transaction.addToBackStack(tag);
        }
        // commit is asynchronous, so the fragment appears on the manager's next pass, not on
        // return.
        transaction.commit();
    }

    public static void clearBackStack(FragmentActivity activity) {
        // A null name with INCLUSIVE pops every back-stack entry, synchronously.
        activity.getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }
}
