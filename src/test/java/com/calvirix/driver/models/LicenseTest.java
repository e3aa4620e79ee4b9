/*
 * Checks License.isValid: a future expiry passes, a past or zero one fails, and the Demo and dev
 * accounts pass whatever the expiry.
 */
package com.calvirix.driver.models;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LicenseTest {

    /**
     * Builds a license with only group, driver and expiry set.
     */
    private static License license(String groupId, String driverId, long expires) {
        License license = new License();
        license.groupId = groupId;
        license.driverId = driverId;
        license.expires = expires;
        return license;
    }

    @Test
    public void onlyAFutureExpiryOrTheDemoAndDevAccountsPass() {
        long now = System.currentTimeMillis();
        assertTrue(license("G1", "D1", now + 60_000).isValid(null));
        assertFalse(license("G1", "D1", now - 60_000).isValid(null));
        assertFalse(license("G1", "D1", 0).isValid(null));
        assertTrue(license("Demo", "DEMO", 0).isValid(null));
        assertTrue(license("dev", "test7", 0).isValid(null));
        // The dev match is case-sensitive on the driver id: test7 passes, Test7 fails.
        assertFalse(license("dev", "Test7", 0).isValid(null));
    }
}
