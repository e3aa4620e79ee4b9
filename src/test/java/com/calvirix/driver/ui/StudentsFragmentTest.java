/*
 * Tests for the students list in MainActivity in app mode 3, which builds its rows from bracelet
 * temperature advertisements found by a Bluetooth scan. Setup signs in as driver3, sets Fahrenheit
 * and a 38 °C limit, and selects the server's first vehicle. It also grants location permissions
 * and enables the adapter so the scan can start. Each test feeds advertisements through Bracelets
 * and lets the scan's batch arrive with endScan. It then checks the rows, the alarm banner and the
 * bracelet readings the server received.
 */
package com.calvirix.driver.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calvirix.driver.Fleet;
import com.calvirix.driver.R;
import com.calvirix.driver.bracelet.Bracelets;
import com.calvirix.driver.models.Vehicles;
import com.calvirix.driver.utils.JsonUtils;
import com.calvirix.driver.utils.PreferenceUtil;
import com.google.gson.JsonElement;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StudentsFragmentTest {
    /**
     * Bracelet addresses; uploads() turns them into the numeric ids the server records.
     */
    static final String ANN = "AA:BB:CC:DD:EE:FF", BOB = "A1:B2:C3:D4:E5:F6";
    MainActivity activity;

    @Before
    public void openStudents() {
        Fleet.signIn("driver3");
        PreferenceUtil.setAppMode(3);
        PreferenceUtil.setTempUnit("F");
        // The limit is in Celsius: 38 °C is the 100.4 °F mentioned below.
        PreferenceUtil.setBraceletTempClimit(38);
        JsonElement truck = Fleet.server().state().getAsJsonObject("fleet").getAsJsonArray("vehicles").get(0);
        PreferenceUtil.setSelectedVehicle(JsonUtils.fromJson(truck.toString(), Vehicles.Vehicle.class));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The result is not asserted; a failure shows up later when the list is checked.
        Fleet.await(() -> activity.studentFragment.braceletStudents != null);
    }

    /** The scan's report delay passes: its batch is handled and the list rebuilt. */
    void endScan() {
        // Moving the clock on 10 seconds passes the report delay; the second idle runs the work
        // that the batch handling posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        shadowOf(Looper.getMainLooper()).idle();
    }

    int uploads(int status, String address) {
        // The address loses its colons and is read as base-16, e.g. "00:00:00:00:01:0A" gives 266;
        // twelve hex digits fit in a long.
        long id = Long.parseLong(address.replace(":", ""), 16);
        int n = 0;
        for (JsonElement f : Fleet.uploads("BraceletData"))
            if (f.getAsJsonObject().get("id").getAsLong() == id && f.getAsJsonObject().get("status").getAsInt() == status) n++;
        return n;
    }

    @Test
    public void showsEachStudentsTemperatureAlarmsAboveTheLimitAndUploads() {
        // Temperatures are in hundredths of a degree: 37.44 × 9/5 + 32 = 99.392, which the row
        // shows as 99.39°F.
        Bracelets.advertise(ANN, 3644, 90); // 37.44 C
        Bracelets.advertise("11:22:33:44:55:66", new byte[]{2, 1, 6}); // another device, flags only
        Bracelets.advertise(BOB, 3760, 80); // 38.60 C, above 100.4 F
        endScan();

        RecyclerView list = activity.findViewById(R.id.list);
        // A manual measure and layout pass gives the list its child views.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        assertEquals(2, list.getChildCount());
        // above the limit sorts first
        assertEquals("Bob Stone", ((TextView) list.getChildAt(0).findViewById(R.id.textViewName)).getText().toString());
        // 38.60 × 9/5 + 32 = 101.48.
        assertEquals("101.48°F", ((TextView) list.getChildAt(0).findViewById(R.id.textViewTemp)).getText().toString());
        assertEquals("Ann Lee", ((TextView) list.getChildAt(1).findViewById(R.id.textViewName)).getText().toString());
        assertEquals("99.39°F", ((TextView) list.getChildAt(1).findViewById(R.id.textViewTemp)).getText().toString());

        assertEquals(View.VISIBLE, activity.findViewById(R.id.notificationCenter).getVisibility());
        assertTrue(((TextView) activity.findViewById(R.id.textViewText)).getText().toString().contains("Bob Stone"));

        // Each of the two students is expected to send exactly one reading with status 1.
        assertTrue(Fleet.await(() -> uploads(1, ANN) == 1 && uploads(1, BOB) == 1));
    }

    @Test
    public void onlyCrossingTheLimitSendsAReading() {
        Bracelets.advertise(ANN, 3644, 90);
        endScan();
        Bracelets.advertise(ANN, 3760, 90); // 38.60 C, over 38
        endScan();
        // Rising above 38 °C sends the first reading with status -1.
        assertTrue(Fleet.await(() -> uploads(-1, ANN) == 1));
        assertTrue(((TextView) activity.findViewById(R.id.textViewText)).getText().toString().contains("Ann Lee"));
        Bracelets.advertise(ANN, 3780, 90); // still over
        endScan();
        Bracelets.advertise(ANN, 3600, 90); // back under
        endScan();
        // Staying above the limit sends nothing, but dropping back under does, so there are two
        // readings with status -1.
        assertTrue(Fleet.await(() -> uploads(-1, ANN) == 2));
    }
}
