/*
 * Checks that a bracelet advertisement, turned into a hex string, gives the wrist temperature with
 * body compensation and the battery percent, and that a record with other manufacturer bytes gives
 * neither.
 */
package com.calvirix.driver.bracelet;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BraceletUtilsTest {
    @Test
    public void decodesCompensatedTemperatureAndBattery() {
        // 3644 hundredths goes into the record as 3C 0E, low byte first.
        String hex = BraceletUtils.bytesToHexString(Bracelets.advertisement(3644, 90));
        // 36.44 on the wrist is 37.44 in the body
        assertEquals(37.44f, BraceletUtils.getBlueTempFloat(hex), 0.001f);
        assertEquals(90, BraceletUtils.getBlueBattery(hex));
        // off the wrist (air at 24.50) nothing is added
        assertEquals(24.5f, BraceletUtils.getBlueTempFloat(BraceletUtils.bytesToHexString(Bracelets.advertisement(2450, 90))), 0.001f);
    }

    @Test
    public void otherFramesGiveNoReading() {
        byte[] record = Bracelets.advertisement(3644, 90);
        // Index 12 holds the 10 of the manufacturer bytes 02 10, so they become 02 11.
        record[12] = 0x11;
        String hex = BraceletUtils.bytesToHexString(record);
        assertEquals(Float.MIN_VALUE, BraceletUtils.getBlueTempFloat(hex), 0f);
        assertEquals(-1, BraceletUtils.getBlueBattery(hex));
    }
}
