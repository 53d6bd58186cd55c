package com.ralrimex.utils;

import android.util.Log;

import com.ralrimex.BuildConfig;

public final class LogUtil {

    /**
     * Debug log tagged with the class's simple name; only in debug builds.
     */
    public static void d(Class<?> clazz, String message) {
        if (BuildConfig.DEBUG) {
            Log.d(clazz.getSimpleName(), message);
        }
    }
}
