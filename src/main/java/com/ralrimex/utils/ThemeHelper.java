/*
 * Helpers for the UI: choosing a navigation icon by gender, checking the screen size class, and
 * giving views unique ids. View ids on older platforms come from a shared atomic counter.
 */
package com.ralrimex.utils;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.view.View;

import com.ralrimex.R;
import com.ralrimex.components.Settings;
import com.ralrimex.fragments.ProfileFragment;

import java.util.concurrent.atomic.AtomicInteger;

public final class ThemeHelper {

    public static int genderNavigationIcon(Settings appSettings) {
        // Only the exact value "Male" gives the boy icon; any other value gives the girl icon.
        return appSettings.getString("gender").equals("Male") ? R.drawable.img_nav_face_boy : R.drawable.img_nav_face_girl;
    }

    public static boolean isScreenLarge(Resources resources) {
        int screenSize = Resources.getSystem().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        // Large and xlarge size classes count as large; small and normal do not.
        return screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE ||
               screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    public static boolean isSmallScreen(Resources resources) {
        int screenSize = resources.getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return screenSize == Configuration.SCREENLAYOUT_SIZE_SMALL;
    }

    /**
     * Next id to hand out, shared by all calls and starting at 1.
     */
    static AtomicInteger sNextGeneratedId = new AtomicInteger(1);

    /**
     * Lock-free: reads the counter, computes the next value, and retries if another thread changed
     * it first. Results stay in 1 to 0xFFFFFF (16777215), and after 16777215 the next result is 1.
     */
    public static int generateViewId() {
        for (; ; ) {
            final int result = sNextGeneratedId.get();
            // aapt-generated IDs have the high byte nonzero; clamp to the range under that.
            int newValue = result + 1;
            if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
            LogUtil.d(ProfileFragment.class, "New id: " + result);
            if (sNextGeneratedId.compareAndSet(result, newValue)) {

                return result;
            }
        }
    }

    public static void setId(View view) {
        // Below API 17 the local counter is used; from API 17 the platform's View.generateViewId.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1)
            view.setId(generateViewId());
        else
            view.setId(View.generateViewId());
    }
}
