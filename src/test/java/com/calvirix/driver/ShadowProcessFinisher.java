package com.calvirix.driver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host runs every test in one process: when ACRA ends the app after a crash it reported,
 * the process stays (the report, its dialog and the activities' finish still happen).
 */
@Implements(className = "org.acra.util.ProcessFinisher")
public class ShadowProcessFinisher {

    @Implementation
    protected void killProcessAndExit() {
    }
}
