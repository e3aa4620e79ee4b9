/*
 * Tests for UnitsFragment hosted by UnitsHost for Truck 7, signed in as driver1 with temperature
 * settings on and Fahrenheit. Most tests show a fresh fragment and wait with Fleet.await until the
 * adapter holds two rows. They then read the visible text through UnitsHost.texts or click row
 * views, checking what reaches the server state and what the row shows. Two tests instead make the
 * load fail through an unreachable address, or set the app's vehicle-switched flag, and check how
 * the fragment reacts.
 */
package com.calvirix.driver.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calvirix.driver.Fleet;
import com.calvirix.driver.R;
import com.calvirix.driver.WliDriverApplication;
import com.calvirix.driver.utils.PreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.FleetServer;

@RunWith(RobolectricTestRunner.class)
public class UnitsFragmentTest {
    FleetServer server;

    @Before
    public void signIn() throws Exception {
        server = UnitsHost.signIn("driver1");
        PreferenceUtil.setEnableTempSettings(true);
        PreferenceUtil.setTempUnit("F");
    }


    @Test
    public void listsTheVehiclesUnitsWithTheirTemperatures() {
        UnitsHost host = UnitsHost.show(new UnitsFragment());
        RecyclerView list = host.findViewById(R.id.list);
        assertTrue(Fleet.await(() -> list.getAdapter().getItemCount() == 2));
        String shown = UnitsHost.texts(list);
        // Using the shown text as the assertion message prints it when the check fails; each row's
        // texts follow in layout order, name and then connection state.
        assertTrue(shown, shown.contains("Tag 1\nConnected\n") && shown.contains("39.6 °F"));
        assertTrue(shown, shown.contains("Sensor: Zone 1") && shown.contains("37.4 °F"));
        // The map fragment's list shows Tag 2, which is why it holds three rows against two here.
        assertFalse("a sensor with its alarm off is left out", shown.contains("Tag 2"));
        assertFalse("neither unit has a door sensor, and the ampere mode is off", shown.contains("Door:") || shown.contains("A2D:"));
    }

    @Test
    public void aRingRequestReachesTheServerAndItsStatusShowsInTheRow() {
        UnitsHost host = UnitsHost.show(new UnitsFragment());
        RecyclerView list = host.findViewById(R.id.list);
        assertTrue(Fleet.await(() -> list.getAdapter().getItemCount() == 2));
        // The layout pass is needed so that getChildAt(0) returns a row.
        UnitsHost.texts(list);
        View tag1 = list.getChildAt(0);
        assertTrue(UnitsHost.texts(tag1).startsWith("Tag 1"));
        tag1.findViewById(R.id.imageViewRing).performClick();
        // The server records each ring request under the unit's key.
        assertTrue(Fleet.await(() -> server.state().getAsJsonObject("rings").has("0000010A")));
        assertTrue(Fleet.await(() -> UnitsHost.texts(list.getChildAt(0)).contains("Ringing...")));
        // The ring button is hidden while the ring is in progress.
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.imageViewRing).getVisibility());
        // a status request that fails drops the request, and with it the once-a-second poll
        server.stop();
        assertTrue(Fleet.await(() -> !UnitsHost.texts(list.getChildAt(0)).contains("Ringing...")));
    }

    @Test
    public void searchMatchesNameOrIdWhateverTheCase() {
        UnitsHost host = UnitsHost.show(new UnitsFragment());
        RecyclerView list = host.findViewById(R.id.list);
        assertTrue(Fleet.await(() -> list.getAdapter().getItemCount() == 2));
        EditText search = host.findViewById(R.id.etSearch);
        // Matching ignores case, so "ZONE" finds Zone 1; "26" below matches Tag 1 through its id.
        search.setText("ZONE");
        assertTrue(Fleet.await(() -> list.getAdapter().getItemCount() == 1 && UnitsHost.texts(list).contains("Zone 1")));
        assertFalse("Zone 1 has no address", UnitsHost.texts(list).contains("1 Main St"));
        search.setText("26");
        assertTrue(Fleet.await(() -> list.getAdapter().getItemCount() == 1 && UnitsHost.texts(list).contains("Tag 1")));
        // Clearing the search brings back both rows.
        search.setText("");
        assertTrue(Fleet.await(() -> list.getAdapter().getItemCount() == 2));
    }

    @Test
    public void aFailedLoadSaysNoSensorsWereFound() {
        // Nothing listens on port 1 of the loopback address, so the load fails and the banner
        // shows no_sensors_found_message.
        PreferenceUtil.setServerAddress("http://127.0.0.1:1");
        UnitsHost host = UnitsHost.show(new UnitsFragment());
        TextView banner = host.findViewById(R.id.tvTopMessage);
        assertTrue(Fleet.await(() -> banner.isShown() && banner.getText().toString().equals(host.getString(R.string.no_sensors_found_message))));
    }

    @Test
    public void theFirstLoadAfterAVehicleSwitchOpensTheThresholds() {
        WliDriverApplication.getApp().setVehicleSwitched(true);
        UnitsHost host = UnitsHost.show(new UnitsFragment());
        // The fragment clears the flag after its first load and opens
        // SetSensorTemperatureActivity.
        assertTrue(Fleet.await(() -> !WliDriverApplication.getApp().isVehicleSwitched()));
        assertEquals(SetSensorTemperatureActivity.class.getName(),
                shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theAddressOpensTheNavigationAppAfterConfirming() {
        UnitsHost host = UnitsHost.show(new UnitsFragment());
        RecyclerView list = host.findViewById(R.id.list);
        assertTrue(Fleet.await(() -> list.getAdapter().getItemCount() == 2));
        UnitsHost.texts(list);
        TextView address = list.getChildAt(0).findViewById(R.id.textViewAddress);
        Spanned link = (Spanned) address.getText();
        assertEquals("1 Main St", link.toString());
        // Calls the span's onClick directly, as a tap on the link would; this only asks for
        // confirmation, so no activity starts yet.
        link.getSpans(0, link.length(), ClickableSpan.class)[0].onClick(address);
        assertNull(shadowOf(host).getNextStartedActivity());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work that the positive button posts before the navigation intent is
        // started.
        shadowOf(Looper.getMainLooper()).idle();
        Intent geo = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, geo.getAction());
        // The same coordinates serve as both the map location and the query.
        assertEquals("geo:40.7128,-74.006?q=(40.7128,-74.006)", geo.getData().toString());
    }
}
