/*
 * Checks the HTML text a DiagnosticItem presents for SPN, PID and SID codes. The last constructor
 * argument picks the code type and the second marks the code active.
 */
package com.calvirix.driver.extDevices.diagnostics;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DiagnosticItemTest {

    @Test
    public void eachCodeTypeIsNamedFromItsTable() {
        assertEquals("<b>SPN 100:</b> Engine Oil Pressure<br/><b>FMI:</b> 1<br/><b>SA:</b> Engine #1 (0)",
                new DiagnosticItem(0, true, 1, 100, 0).getPresentation());
        assertEquals("<b>PID 190:</b> Engine Speed<br/><b>FMI:</b> 2<br/><b>MID:</b> Engine #1 (128) (not active)",
                new DiagnosticItem(0x80, false, 2, 190, 1).getPresentation());
        // SIDs below 0x97 belong to the reporting module, the rest are common to all
        assertEquals(SIDs.Engines.get(1), part(new DiagnosticItem(0x80, true, 3, 1, 2)));
        assertEquals(SIDs.Transmissions.get(1), part(new DiagnosticItem(0x82, true, 3, 1, 2)));
        assertEquals(SIDs.Commons.get(0x97), part(new DiagnosticItem(0x82, true, 3, 0x97, 2)));
        // Module 0x81 has no SID table of its own, so code 1 is Unknown.
        assertEquals("Unknown", part(new DiagnosticItem(0x81, true, 3, 1, 2)));
        // Code type 3 yields only the word Unknown.
        assertEquals("Unknown", new DiagnosticItem(0, true, 0, 1, 3).getPresentation());
    }

    /**
     * Cuts out the code name: the text after the first ":</b> ", six characters long, up to the
     * first "<br/>".
     */
    static String part(DiagnosticItem item) {
        String p = item.getPresentation();
        return p.substring(p.indexOf(":</b> ") + 6, p.indexOf("<br/>"));
    }
}
