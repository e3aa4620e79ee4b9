package com.calvirix.driver.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.calvirix.driver.Fleet;
import com.calvirix.driver.R;
import com.calvirix.driver.WliDriverApplication;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RFIDScannerActivityTest {

    RFIDScannerActivity scanner;

    @Before
    public void openScanner() {
        new RouteActivityTest().signIn();
        scanner = Robolectric.buildActivity(RFIDScannerActivity.class).setup().get();
        assertTrue(Fleet.await(() -> scanner.GetAllStudents().size() == 2));
    }

    /** The reader types the card number and a newline; returns the card's name and answer. */
    String scan(String wiegand34) {
        TextView field = scanner.findViewById(R.id.editTextTextId);
        field.append(wiegand34 + "\n");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        View card = scanner.findViewById(R.id.bottomSheet);
        return ((TextView) card.findViewById(R.id.textViewName)).getText() + ": "
                + ((TextView) card.findViewById(R.id.textViewStatus)).getText();
    }

    @Test
    public void aScannedCardIsValidUnknownOrExpired() {
        assertEquals("Ann Lee: Valid", scan("0001234567"));
        assertEquals("1: ID does not exist", scan("0000000001"));
        assertEquals("Bob Stone: Invalid expiration date", scan("0001507370"));
        // Bits above the 24th (the reader's parity and facility bits) don't change the card.
        assertEquals("Ann Lee: Valid", scan("0018011783"));
        assertEquals(3, WliDriverApplication.getApp().getOrCreateNewStop().students.size());
        assertEquals("", ((TextView) scanner.findViewById(R.id.editTextTextId)).getText().toString());
    }
}
