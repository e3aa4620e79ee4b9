package com.calvirix.driver.utils;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

/**
 * Test support: Robolectric makes a new application, with new folders, for each test, while the
 * logger's statics keep the first test's. This points them at the current one.
 */
public final class Logs {
    private Logs() {
    }

    public static void followApplication() {
        Context app = RuntimeEnvironment.getApplication();
        Logger.closeLog();
        Logger.context = app;
        InternalOldExternalStorageUtils.context = app;
    }
}
