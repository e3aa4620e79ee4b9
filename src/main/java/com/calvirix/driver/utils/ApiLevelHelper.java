package com.calvirix.driver.utils;

import android.os.Build;

public class ApiLevelHelper {
    /**
     * True when the device runs the given API level or a later one.
     */
    public static boolean isAtLeast(int apiLevel) {
        return Build.VERSION.SDK_INT >= apiLevel;
    }
}
