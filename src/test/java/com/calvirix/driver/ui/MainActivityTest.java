/*
 * Tests MainActivity behind a signed-in session. It covers the drawer, toolbar and notification
 * banner on the vehicle picker, and picking a vehicle through search. It also covers a vehicle
 * removed by broadcast, a nameless vehicle from an edited server data file, device and vehicle
 * registration with the server, logout, and the settings switch that changes the units tab. The
 * helpers share a pattern: idle the main looper before reading the container fragment, and poll
 * with Fleet.await for anything loaded from the server. pick needs VehicleFragment to be the
 * fragment shown, as it is right after open.
 */
package com.calvirix.driver.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.preference.SwitchPreference;
import androidx.recyclerview.widget.RecyclerView;

import com.calvirix.driver.Fleet;
import com.calvirix.driver.R;
import com.calvirix.driver.notification.WliMessagingService;
import com.calvirix.driver.utils.PreferenceUtil;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import standin.FleetServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Signs in before setup so the activity goes past the login gate to the main screen.
     */
    static MainActivity open(String driverId) {
        Fleet.signIn(driverId);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static Fragment shown(MainActivity main) {
        // Idling applies pending fragment transactions before the container is read.
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * Fires a drawer item through the navigation menu by id, without opening the drawer.
     */
    static void drawerItem(MainActivity main, int id) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(id, 0);
    }

    /**
     * Loads the picker from the stand-in, narrows it with the search box and taps the one row left.
     */
    static FixturesTabs pick(MainActivity main, String search) {
        RecyclerView list = main.findViewById(R.id.list);
        ((VehicleFragment) shown(main)).onRefresh();
        // The data file lists two vehicles, and the search text must narrow them to exactly one,
        // or the wait times out.
        assertTrue(Fleet.await(() -> list.getAdapter().getItemCount() == 2));
        ((EditText) main.findViewById(R.id.etSearch)).setText(search);
        assertTrue(Fleet.await(() -> list.getAdapter().getItemCount() == 1));
        // Giving the list a size makes it lay out its row; without a layout pass getChildAt(0) may
        // return null.
        list.layout(0, 0, 480, 800);
        list.getChildAt(0).performClick();
        assertTrue(Fleet.await(() -> shown(main) instanceof FixturesTabs));
        return (FixturesTabs) shown(main);
    }

    @Test
    public void opensBehindTheGateWithDrawerToolbarAndBannerOnThePicker() {
        // open signs in again; the banner title and message are stored before the activity starts,
        // so it shows them when created.
        Fleet.signIn("driver1");
        PreferenceUtil.setLocalNotificationTitle("High temperature");
        PreferenceUtil.setLocalNotificationMessage("Sensor 1 is at 50F");
        MainActivity main = open("driver1");
        assertTrue(shown(main) instanceof VehicleFragment);
        assertEquals("Select Vehicle", main.getSupportActionBar().getTitle().toString());
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        assertTrue(toolbar.getMenu().findItem(R.id.action_notification).isVisible());
        assertNotNull(main.messaging_item_text);

        View banner = main.findViewById(R.id.notificationCenter);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals("Sensor 1 is at 50F", ((TextView) main.findViewById(R.id.textViewText)).getText().toString());
        main.findViewById(R.id.btnDismiss).performClick();
        // Dismiss hides the banner with GONE, not INVISIBLE.
        assertEquals(View.GONE, banner.getVisibility());

        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // Opening without animation and then idling makes the header texts set when they are read.
        drawer.openDrawer(GravityCompat.START, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("driver1", ((TextView) main.findViewById(R.id.textViewUser)).getText().toString());
        assertEquals("fleet1", ((TextView) main.findViewById(R.id.textViewGroup)).getText().toString());
        assertEquals("App ver.(2.0.8)", ((TextView) main.findViewById(R.id.tvVersion)).getText().toString());
    }

    @Test
    public void pickedVehicleIsStoredWithTheDriversSettingsAndOpensItsModeScreen() {
        MainActivity main = open("driver2");
        // Searching for van picks the vehicle with id V12, whose stored settings give its MdtId,
        // app mode 2 and a Tags first tab.
        FixturesTabs tabs = pick(main, "van");
        assertEquals("V12", PreferenceUtil.getSelectedVehicle().vehicleId);
        assertEquals(9876543210987L, PreferenceUtil.getSelectedMdtId());
        assertEquals(2, PreferenceUtil.getAppMode());
        assertEquals("Tags", tabs.tabLayout.getTabAt(0).getText().toString());

        // The deleted-vehicle broadcast clears the stored selection and returns the container to
        // the picker.
        main.sendBroadcast(new Intent(MainActivity.ACTION_NOTIFICATION_VEHICLE_DELETED));
        assertTrue(Fleet.await(() -> shown(main) instanceof VehicleFragment));
        assertNull(PreferenceUtil.getSelectedVehicle());
    }

    @Test
    public void aVehicleTheServerSendsWithoutANameIsListedToo() throws Exception {
        MainActivity main = open("driver1");
        // the data file, with Van 12 sent without its vehicleName
        JsonObject fleet = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/server/fleet.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
        // Only the second vehicle loses vehicleName; the rest of the file stays as read.
        fleet.getAsJsonArray("vehicles").get(1).getAsJsonObject().remove("vehicleName");
        Path file = Files.createTempFile("fleet", ".json");
        Files.write(file, fleet.toString().getBytes(StandardCharsets.UTF_8));
        // Port 0 lets the system choose a free port, and url() gives the address; the file is
        // deleted right after start, so the server must have read it by then.
        FleetServer server = FleetServer.start(0, file.toString());
        Files.delete(file);
        try {
            // Pointing the preferences at the new server makes the refresh read the edited file.
            PreferenceUtil.setServerAddress(server.url());
            RecyclerView list = main.findViewById(R.id.list);
            ((VehicleFragment) shown(main)).onRefresh();
            assertTrue("both vehicles are listed", Fleet.await(() -> list.getAdapter().getItemCount() == 2));
            String shown = UnitsHost.texts(list);
            assertTrue(shown, shown.contains("Truck 7") && shown.contains("Van 12"));
        } finally {
            // Stopped in finally so a failed assertion does not leave the server running.
            server.stop();
        }
    }

    @Test
    public void pushTokenAndPickedVehicleAreRegisteredAtTheServer() {
        MainActivity main = open("driver1");
        // nanoTime makes the token unlikely to match one left from earlier tests in the same
        // process.
        String token = "push-" + System.nanoTime();
        Robolectric.buildService(WliMessagingService.class).create().get().onNewToken(token);
        // deviceIdNeedToSync turns false once the token has been registered.
        assertTrue(Fleet.await(() -> !PreferenceUtil.deviceIdNeedToSync()));
        JsonObject device = Fleet.server().state().getAsJsonObject("devices").getAsJsonObject("driver1");
        assertEquals(token, device.get("deviceId").getAsString());

        pick(main, "truck");
        // Both the vehicle sync and the odometer sync are polled, since either may finish first.
        assertTrue(Fleet.await(() -> !PreferenceUtil.vehicleNeedToSync() && PreferenceUtil.isOdometerSynced()));
        JsonObject registered = Fleet.server().state().getAsJsonObject("vehicleOfDriver").getAsJsonObject("driver1");
        assertEquals(1234567890123L, registered.get("mdtId").getAsLong());
        assertEquals(token, registered.get("deviceId").getAsString());
        // The server's odometer, 12345.6, is stored as the odometer from the server.
        assertEquals(12345.6f, PreferenceUtil.getOdometerFromServer(), 0.01f);
    }

    @Test
    public void logoutClearsTheSessionAndReturnsToLogin() {
        MainActivity main = open("driver1");
        drawerItem(main, R.id.action_logout);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(Fleet.await(main::isFinishing));
        // Logout clears the auth token and driver id to empty strings, not to null.
        assertEquals("", PreferenceUtil.getAuthToken());
        assertEquals("", PreferenceUtil.getDriverId());
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        // Without a session, LoginActivity stays open and keeps the group from before the logout.
        assertFalse(login.isFinishing());
        assertEquals("fleet1", ((TextView) login.findViewById(R.id.editTextGroup)).getText().toString());
    }

    @Test
    public void viewModeChangedInSettingsRebuildsTheUnitsTab() {
        MainActivity main = open("driver1");
        // With the default view mode, the first tab is built as the map fragment.
        assertTrue(pick(main, "truck").adapter.createFragment(0) instanceof UnitsMapFragment);
        drawerItem(main, R.id.settings);
        SwitchPreference viewMode = ((SettingsFragment) shown(main)).findPreference("keyViewMode");
        assertNotNull(viewMode);
        // Clicking the switch flips it and stores view mode 1; going back then shows the tabs,
        // whose adapter now builds the list fragment.
        viewMode.performClick();
        assertEquals(1, PreferenceUtil.getUnitViewMode());
        main.onBackPressed();
        assertTrue(((FixturesTabs) shown(main)).adapter.createFragment(0) instanceof UnitsFragment);
    }
}
