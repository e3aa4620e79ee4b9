/*
 * Runs the JBus path from Bluetooth discovery to the server. A sign-in and a settings fetch enable
 * the JBus service, MainActivity starts BLEConnector, a discovery broadcast finds the unit, and a
 * shadow GATT connection exposes a JBus service whose characteristics hold fixed bytes. The test
 * checks the decoded vehicle ID and diagnostic list, the toolbar's diagnostics item and connected
 * icon, and what JBusActivity shows before and after a recreate. It also checks that a code is
 * replaced in its row and that JbusData uploads of report types 4 and 1 arrive. The end detaches
 * the menu item and drains AsyncTask's serial executor, so the next test starts idle.
 */
package com.calvirix.driver.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.calvirix.driver.Fleet;
import com.calvirix.driver.R;
import com.calvirix.driver.controllers.GetSettingsController;
import com.calvirix.driver.extDevices.BLEConnector;
import com.calvirix.driver.extDevices.UnitConnectorBase;
import com.calvirix.driver.extDevices.diagnostics.DiagnosticManager;
import com.calvirix.driver.models.Vehicles;
import com.calvirix.driver.ui.jbus.JBusActivity;
import com.calvirix.driver.utils.JsonUtils;
import com.calvirix.driver.utils.PreferenceUtil;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class JBusTest {

    /**
     * Adds a readable characteristic to the service, with each int narrowed to a byte, so 0x80
     * becomes -128 and 250 becomes -6 as Java casts do; it is returned so the test can change its
     * value later.
     */
    static BluetoothGattCharacteristic characteristic(BluetoothGattService service, UUID uuid, int... bytes) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid, BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
        byte[] value = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) value[i] = (byte) bytes[i];
        c.setValue(value);
        service.addCharacteristic(c);
        return c;
    }

    /** The visible texts under root, one a line. */
    static String texts(View root) {
        // An invisible view drops its whole subtree, so hidden pages and rows add nothing to the
        // text.
        if (root.getVisibility() != View.VISIBLE) return "";
        // A TextView ends the recursion, and it also matches subclasses such as Button and
        // EditText.
        if (root instanceof TextView) return ((TextView) root).getText() + "\n";
        StringBuilder sb = new StringBuilder();
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) sb.append(texts(((ViewGroup) root).getChildAt(i)));
        return sb.toString();
    }

    /**
     * Keeps only the JbusData uploads whose rpt_type equals reportType; an upload without that
     * field makes get return null and the call throw.
     */
    static java.util.List<JsonObject> uploaded(int reportType) {
        java.util.List<JsonObject> forms = new java.util.ArrayList<>();
        for (JsonElement f : Fleet.uploads("JbusData"))
            if (f.getAsJsonObject().get("rpt_type").getAsInt() == reportType) forms.add(f.getAsJsonObject());
        return forms;
    }

    /**
     * The h2000dp qualifier runs this test on a screen 2000 dp high.
     */
    @Test
    @Config(qualifiers = "h2000dp")
    public void unitDataAndDiagnosticsShowAndReachTheServer() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        // Permissions are granted and the adapter enabled before anything starts BLEConnector.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        // behind the login gate: the session and the driver's settings a passed login stores, Truck 7 picked
        Fleet.signIn("driver2");
        // The settings answer is ignored through the empty callback; the test waits for the stored
        // JBus flag instead.
        new GetSettingsController(Fleet.server().url(), Fleet.GROUP, "driver2", true).getSettings((ok, answer) -> { });
        assertTrue(Fleet.await(PreferenceUtil::isEnableJBusService));
        JsonObject truck = Fleet.server().state().getAsJsonObject("fleet").getAsJsonArray("vehicles").get(0).getAsJsonObject();
        // The first vehicle on the server is stored as the selection, the way a pick would store
        // it.
        PreferenceUtil.setSelectedVehicle(JsonUtils.fromJson(truck.toString(), Vehicles.Vehicle.class));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Robolectric records service starts without running them; the loop skips other recorded
        // starts until BLEConnector's, and it throws NullPointerException if there is none.
        Intent start = shadowOf(app).getNextStartedService();
        while (!start.getComponent().getClassName().equals(BLEConnector.class.getName())) start = shadowOf(app).getNextStartedService();
        ServiceController<BLEConnector> service = Robolectric.buildService(BLEConnector.class, start).create();
        // The connector is reached through its static instance once create has run.
        BLEConnector connector = BLEConnector.getInstance();

        // classic discovery finds the vehicle's unit
        BluetoothDevice unit = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(unit).setName("BlueLink-T7");
        // ACTION_FOUND, then ACTION_DISCOVERY_FINISHED, then idling the main looper let the
        // connector handle both broadcasts and open the GATT connection read back from
        // mBluetoothGatt.
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, unit));
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        shadowOf(Looper.getMainLooper()).idle();
        BluetoothGatt gatt = connector.mBluetoothGatt;

        // The service is filled before the connection is notified, so discovery finds every
        // characteristic at once.
        BluetoothGattService jbus = new BluetoothGattService(BLEConnector.UUID_JBUS_DATA_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        // RPM 6400/8 (hi-res 3200/4 = 800), speed 25600/256 = 100 km/h, load 50 %, oil 50*4 kPa, boost 100*2 kPa
        characteristic(jbus, BLEConnector.UUID_RPM_AND_SPEED, 0x00, 0x19, 0x00, 0x64, 50, 50, 100, 0x80, 0x0C);
        // 200000 * 5 m = 1000 km from J1939 SA 0, engine run time 3725 s
        characteristic(jbus, BLEConnector.UUID_ODOMETER, 0x40, 0x0D, 0x03, 0x00, 0, 1, 0x8D, 0x0E, 0, 0);
        characteristic(jbus, BLEConnector.UUID_VEHICLE_ID).setValue("1HGCM82633A004352");
        // a unit that sends only the voltage (14.0 V), without current or fluids: the values after it are still read
        characteristic(jbus, BLEConnector.UUID_BATTERY_AND_FLUID, 0x18, 0x01);
        // SPN 110 active, updated, J1939 code, FMI 0, from SA 0
        BluetoothGattCharacteristic codes = characteristic(jbus, BLEConnector.UUID_DIAGNOSTICS, 0x6E, 0x00, 0x80, 0x80, 0x00);
        // combined: RPM 6400/8, speed 24719 (59.9 mph), odometer 321869 * 5 m (1000 mi), fuel unknown, tank 1 100 %,
        // load 50 %, oil 100, engine hours 3600 s, state 2 (moving)
        characteristic(jbus, BLEConnector.UUID_COMBINED_INFO, 0x00, 0x19, 0x8F, 0x60, 0x4D, 0xE9, 0x04, 0x00, 0xFF, 0xFF, 0xFF, 0xFF,
                250, 0xFF, 50, 100, 0x10, 0x0E, 0, 0, 2, 0, 0, 0, 0);
        shadowOf(gatt).addDiscoverableService(jbus);
        // Notifying the connection only after addDiscoverableService makes the service visible
        // when the connector looks for it.
        shadowOf(gatt).notifyConnection(unit.getAddress());

        // Starting the service begins the reads; a vehicle ID in the last results shows a full
        // read went through.
        service.startCommand(0, 1);
        assertTrue(Fleet.await(() -> "1HGCM82633A004352".equals(UnitConnectorBase.getLastJBusResults().getVehicleID())));
        // Exactly one diagnostic code is held after the first read.
        assertEquals(1, DiagnosticManager.instance().getList().size());
        codes.setValue(new byte[]{0x6E, 0x00, (byte) 0x80, 0x00, 0x00}); // reported: no longer flagged as updated

        Toolbar toolbar = main.findViewById(R.id.toolbar);
        // The diagnostics item and the connected icon appear later, so both are polled; the icon
        // is matched by the resource it was created from.
        assertTrue(Fleet.await(() -> toolbar.getMenu().findItem(R.id.action_diag).isVisible()
                && shadowOf(toolbar.getMenu().findItem(R.id.action_ble).getIcon()).getCreatedFromResId() == R.drawable.ic_bluetooth_connected_white));
        toolbar.getMenu().performIdentifierAction(R.id.action_diag, 0);
        // JBusActivity is built from the intent MainActivity started, and the looper is idled so
        // its pages fill.
        ActivityController<JBusActivity> screen = Robolectric.buildActivity(JBusActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        JBusActivity activity = screen.get();
        shadowOf(Looper.getMainLooper()).idle();
        // The diagnostics action opens the pager on page index 1.
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.view_pager)).getCurrentItem());
        String shown = texts(activity.findViewById(R.id.view_pager));
        // The 100 km/h speed shows as 62.1 mph (100 / 1.609344 = 62.14), and RPM shows the hi-res
        // 800.
        assertTrue(shown, shown.contains("RPM = 800;\nSpeed = 62.1 mph;\nLoad = 50%;"));
        // The 1000 km odometer shows as 621.4 mi (1000 / 1.609344 = 621.37), and 3725 s is 3600 +
        // 120 + 5, which is 1h 2m 5s.
        assertTrue(shown, shown.contains("ODO = 621.4 mi(Source:J1939 SA 0);\nEngine hours = 1h 2m 5s;"));
        assertTrue(shown, shown.contains("SPN 110: Engine Coolant Temperature\nFMI: 0\nSA: Engine #1 (0)"));
        // turning the tablet rebuilds the screen: both pages come back with their data
        screen.recreate();
        // Idling after recreate lets the new activity fill its pages again before their texts are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        shown = texts(screen.get().findViewById(R.id.view_pager));
        assertTrue(shown, shown.contains("RPM = 800;") && shown.contains("SPN 110: Engine Coolant Temperature"));
        // the next code the unit reports replaces the one shown in its row
        codes.setValue(new byte[]{0x64, 0x00, (byte) 0x80, 0x01, 0x00});
        // The new code is taken up on a later read, so the test polls until SPN 100 appears.
        assertTrue(Fleet.await(() -> texts(screen.get().findViewById(R.id.view_pager)).contains("SPN 100")));

        // the diagnostics report and the periodic report, with the decoded engine values, reach the stand-in
        assertTrue(Fleet.await(() -> uploaded(4).size() > 0 && uploaded(1).size() > 0));
        JsonObject diag = uploaded(4).get(0), report = uploaded(1).get(0);
        // PidSid 110 matches SPN 110 from the first code value.
        assertEquals(110, diag.getAsJsonArray("diagnosticValues").get(0).getAsJsonObject().get("PidSid").getAsInt());
        assertEquals("T7", report.get("truckNumber").getAsString());
        assertEquals(200, report.get("engine_speed").getAsInt());
        assertEquals(118, report.get("speed").getAsInt());
        // The server's vehicle odometer is the 1000 mi from the combined characteristic, within
        // 0.05.
        assertEquals(1000.0, Fleet.server().state().getAsJsonObject("fleet").getAsJsonArray("vehicles").get(0).getAsJsonObject().get("odometer").getAsDouble(), 0.05);
        service.destroy();
        // MainActivity's icon thread runs for the life of the process, here the later tests too: off this menu
        main.menu_item_ble = null;
        // the uploads pause 5 s after each sent entry: let them finish before the next test
        CountDownLatch sent = new CountDownLatch(1);
        // This task is queued behind the uploads on the same serial executor, so it counts the
        // latch down only after they finish.
        AsyncTask.SERIAL_EXECUTOR.execute(sent::countDown);
        // Up to 60 s is allowed, and a timeout fails this test instead of letting uploads run into
        // the next one.
        assertTrue(sent.await(60, TimeUnit.SECONDS));
    }
}
