/*
 * Checks the statuses VIN.isValid reports, and how Utils.extractVIN pulls a VIN out of a unit's
 * id.
 */
package com.calvirix.driver.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class VINTest {

    @Test
    public void checkDigitDecides() {
        assertEquals(VIN.VALID, VIN.isValid("1HGCM82633A004352").status);
        // Lowercase letters are accepted, and X is a valid check digit.
        assertEquals(VIN.VALID, VIN.isValid("1m8gdm9axkp042788").status); // check digit X
        // Changing one digit breaks the check digit.
        assertEquals(VIN.INVALID_CHECK_DIGIT, VIN.isValid("1HGCM82643A004352").status);
        // The letter O is refused as a character.
        assertEquals(VIN.INVALID_CHARACTER, VIN.isValid("1HGCM82633A0O4352").status);
        // Sixteen characters are one short.
        assertEquals(VIN.INVALID_LENGTH, VIN.isValid("1HGCM82633A00435").status);
    }

    @Test
    public void theVinIsTakenWholeFromTheUnitsId() {
        // The "VIN:" prefix and the trailing NUL characters are dropped, and the result is
        // uppercased.
        assertEquals("1HGCM82633A004352", Utils.extractVIN("VIN:1hgcm82633a004352\0\0"));
        // A value that is not a VIN comes back with only its spaces trimmed.
        assertEquals("T7", Utils.extractVIN(" T7 "));
    }
}
