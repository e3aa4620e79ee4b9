/*
 * Runs the settings request against the test server for a signed-in driver and checks what lands
 * in PreferenceUtil. A successful answer stores each setting, and the time zone is taken only on a
 * login refresh. A refused token stores nothing at all.
 */
package com.calvirix.driver.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calvirix.driver.Fleet;
import com.calvirix.driver.utils.PreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GetSettingsControllerTest {

    static boolean getSettings(boolean isLogin) {
        // The answer arrives on a callback, so a one-slot array carries it out of the lambda; null
        // means no answer yet, and the assert fails the test if none arrives before the wait ends.
        Boolean[] success = {null};
        new GetSettingsController(Fleet.server().url(), Fleet.GROUP, PreferenceUtil.getDriverId(), isLogin)
                .getSettings((ok, answer) -> success[0] = ok);
        assertTrue(Fleet.await(() -> success[0] != null));
        return success[0];
    }

    @Test
    public void storesTheDriversSettingsUnderTheKeysTheAppReads() {
        Fleet.signIn("driver3");
        PreferenceUtil.setTimeZoneOlson("America/Chicago");
        assertTrue(getSettings(false));
        assertEquals(3, PreferenceUtil.getAppMode());
        assertTrue(PreferenceUtil.isEnableBracelet());
        assertTrue(PreferenceUtil.isEnableRFIDReader());
        assertFalse(PreferenceUtil.isEnableScoreboard());
        assertTrue(PreferenceUtil.isDriverLinkEnableMap());
        assertEquals(0.5, PreferenceUtil.getBraceletTempClimit(), 1e-6);
        assertEquals("F", PreferenceUtil.getTempUnit());
        // A refresh on a vehicle tap keeps the zone the vehicle set; a login takes the group's.
        assertEquals("America/Chicago", PreferenceUtil.getTimeZoneOlson());
        assertTrue(getSettings(true));
        assertEquals("America/New_York", PreferenceUtil.getTimeZoneOlson());
    }

    @Test
    public void refusedTokenStoresNothing() {
        Fleet.signIn("driver3");
        // The driver stays signed in but now holds a token the server refuses, so app mode keeps 1
        // and the zone stays empty.
        PreferenceUtil.setAuthToken("not-a-token");
        assertFalse(getSettings(true));
        assertEquals(1, PreferenceUtil.getAppMode());
        assertEquals("", PreferenceUtil.getTimeZoneOlson());
    }
}
