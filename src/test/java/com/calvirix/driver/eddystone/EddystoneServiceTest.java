/*
 * Exercises tag scanning: EddystoneFound decoding of TLM, flagged and iBeacon frames, and
 * EddystoneService taking scan results, keeping only the selected vehicle's customer, updating tag
 * sensors, broadcasting a refresh and uploading temperatures. Tests call the service's
 * scanCallback directly or wait for the shadow scanner to hold it. Tags and Fleet supply the
 * vehicle, the advertisements and the server uploads.
 */
package com.calvirix.driver.eddystone;

import static com.calvirix.driver.Tags.TAG1;
import static com.calvirix.driver.Tags.TAG2;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanSettings;
import android.content.ComponentName;

import com.calvirix.driver.Fleet;
import com.calvirix.driver.Tags;
import com.calvirix.driver.WliDriverApplication;
import com.calvirix.driver.beacons.BeaconForm;
import com.calvirix.driver.beacons.kBeaconService;
import com.calvirix.driver.bluetooth.BleDevicesManager;
import com.calvirix.driver.utils.PreferenceUtil;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EddystoneServiceTest {

    @Test
    public void advertisementsOfTheVehicleTagsUpdateTheirTemperaturesAndReachTheServer() {
        Tags.selectVehicle("driver2", "T7");
        PreferenceUtil.setEnableBeaconsService(true);
        PreferenceUtil.setBeaconConnectTimeout(0);
        PreferenceUtil.setAutoUploadRfTagTemperatureHistory(false);
        WliDriverApplication app = WliDriverApplication.getApp();
        app.startBeaconService();
        // The service is built from the start intent that Tags.started supplies and is given one
        // start command.
        ServiceController<EddystoneService> service = Robolectric.buildService(EddystoneService.class, Tags.started(EddystoneService.class)).create().startCommand(0, 1);
        ShadowBluetoothLeScanner scanner = shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner());
        ScanCallback callback = service.get().scanCallback;
        // The test waits until the shadow scanner holds this service's own callback, so the
        // results fed below reach a running scan.
        assertTrue(Fleet.await(() -> scanner.getScanCallbacks().contains(callback)));

        // Upload counts for tag ids 266 and 1854 before the sightings; new entries start at these
        // indexes.
        int before = Tags.uploaded(266).length, before2 = Tags.uploaded(1854).length;
        for (int sighting = 0; sighting < 2; sighting++) {
            // TLM frame: 3000 mV, 4.5 °C; then a flagged frame: battery, -1.5 °C, humidity 45.5 %
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES,
                    Tags.advertisement(TAG1, 0, 0x20, 0, 0x0B, 0xB8, 0x04, 0x80, 0, 0, 0, 1, 0, 0, 0, 2));
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES,
                    Tags.advertisement(TAG2, 0, 0x21, 0, 0x07, 0x0B, 0xB8, 0xFE, 0x80, 0x2D, 0x80));
        }

        // Sensors are looked up by decimal id as a string; the test waits for both to get an
        // internalStatus before reading it.
        assertTrue(Fleet.await(() -> Tags.sensor("266").internalStatus != null && Tags.sensor("1854").internalStatus != null));
        assertEquals(4.5, Tags.sensor("266").internalStatus.temperature, 0);
        assertTrue(Tags.sensor("266").internalStatus.isConnected);
        assertEquals(-1.5, Tags.sensor("1854").internalStatus.temperature, 0);
        assertEquals(45.5, Tags.sensor("1854").internalStatus.humidity, 0);
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "com.calvirix.driver.refresh_tags".equals(i.getAction())));

        assertTrue(Fleet.await(() -> Tags.uploaded(266).length > before && Tags.uploaded(1854).length > before2));
        // The first new upload for 266 sits at index before and carries the TLM temperature and
        // the selected vehicle's truck number.
        JsonObject form = Tags.uploaded(266)[before].getAsJsonObject();
        assertEquals(1, form.get("status").getAsInt());
        assertEquals(4.5, form.get("temp").getAsDouble(), 0);
        assertEquals("T7", form.get("truckNumber").getAsString());
        service.destroy();
    }

    /**
     * Keeps only the low eight bits of each int, so 0xFF becomes the byte -1.
     */
    static byte[] bytes(int... values) {
        byte[] b = new byte[values.length];
        for (int i = 0; i < values.length; i++) b[i] = (byte) values[i];
        return b;
    }

    @Test
    public void eddystoneFramesDecodeAsTheTagsSendThem() {
        // The frame starts at the type byte: FF 80 is -1 + 0.5 = -0.5 °C, and TAG1 decodes to id
        // 266.
        EddystoneFound tlm = new EddystoneFound(0, TAG1, -60, bytes(0x20, 0, 0x0B, 0xB8, 0xFF, 0x80), null, false);
        assertEquals(266, tlm.getId());
        assertEquals(3000, tlm.getBatteryMv());
        assertEquals(-0.5, tlm.getTemperature(), 0);
        // SetBeacon replaces the frame on the same object; D3 00 gives -127, the value the iBeacon
        // form below also shows when there is no temperature.
        tlm.SetBeacon(1, TAG1, -60, bytes(0x20, 0, 0x0B, 0xB8, 0xD3, 0), null);
        assertEquals(-127, tlm.getTemperature(), 0);

        // flags 0x12: temperature and door only; door byte 1 = tamper, magnet open
        EddystoneFound flagged = new EddystoneFound(0, TAG2, -60, bytes(0x21, 0, 0x12, 0x0B, 0xB8, 0x04, 0x80, 0x01), null, false);
        // Battery bytes 0B B8 still sit in the frame, yet with these flags the battery reads 0 and
        // the absent humidity reads -1.
        BeaconForm form = flagged.getBeaconForm(-1, 0);
        assertEquals(0, flagged.getBatteryMv());
        assertEquals(4.5, form.temp, 0);
        assertEquals(-1, form.humidity, 0);
        assertEquals(1, form.doorTamperStatus);
        assertEquals(0, form.doorMagnetStatus);
        assertFalse(form.isDoorSensorChanged);
        // The door byte moves from 01 to 02, and the next form reports a change with tamper 0 and
        // magnet 1.
        flagged.SetBeacon(1, TAG2, -60, bytes(0x21, 0, 0x12, 0x0B, 0xB8, 0x04, 0x80, 0x02), null);
        form = flagged.getBeaconForm(-1, 1);
        assertTrue(form.isDoorSensorChanged);
        assertEquals(0, form.doorTamperStatus);
        assertEquals(1, form.doorMagnetStatus);
    }

    @Test
    public void iBeaconPacketsGiveTheIdFromMajorAndMinorAndTheBatteryFromPowerOrServiceData() {
        // 02 15 and a 16-byte UUID, then major 80 05, minor 00 02 and a last byte 3C = 60 that
        // becomes the battery percent.
        byte[] packet = bytes(0x02, 0x15, 0xFD, 0xA5, 0x06, 0x93, 0xA4, 0xE2, 0x4F, 0xB1, 0xAF, 0xCF, 0xC6, 0xEB, 0x07, 0x64, 0x78, 0x25,
                0x80, 0x05, 0x00, 0x02, 0x3C);
        EddystoneFound beacon = new EddystoneFound(0, TAG1, -60, packet, null, true);
        assertTrue(beacon.isOurBeacon() && beacon.isBeaconSupported());
        BeaconForm form = beacon.getBeaconForm(1, 0);
        // The long literal matters: 0x8005 << 16 is 2147811328, past the int range, and minor 2
        // makes 2147811330.
        assertEquals((0x8005L << 16) + 2, form.id);
        assertEquals(60, form.batteryPercentage);
        assertEquals(-127, form.temp, 0);
        // With service data the battery comes from its first byte instead, and 150 is reported as
        // 100.
        assertEquals(100, new EddystoneFound(0, TAG1, -60, packet, bytes(150, 0, 0), true).getBeaconForm(1, 0).batteryPercentage);
        // Changing the first UUID byte makes the packet no longer one of ours.
        packet[2] = 0x00;
        assertFalse(new EddystoneFound(0, TAG1, -60, packet, null, true).isOurBeacon());
    }

    @Test
    public void onlyTagsOfTheVehicleCustomerAreTaken() {
        Tags.selectVehicle("driver2", "T7");
        // Only advertisements carrying the selected customer id 0x1234 reach the devices manager,
        // so TAG2 with 0x1235 is left out.
        PreferenceUtil.setCurrentCustomerId(0x1234);
        PreferenceUtil.setAutoUploadRfTagTemperatureHistory(false);
        ServiceController<EddystoneService> service = Robolectric.buildService(EddystoneService.class).create().startCommand(0, 1);
        int[] tlm = {0x20, 0, 0x0B, 0xB8, 0x04, 0x80};
        service.get().scanCallback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, Tags.advertisement(TAG2, 0x1235, tlm));
        service.get().scanCallback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, Tags.advertisement(TAG1, 0x1234, tlm));
        BleDevicesManager devices = BleDevicesManager.getInstance(WliDriverApplication.getApp());
        assertTrue(Fleet.await(() -> devices.contains(TAG1)));
        assertFalse(devices.contains(TAG2));

        // a customer id whose high byte is 0x80 or more
        PreferenceUtil.setCurrentCustomerId(0x8034);
        // A high byte of 0x80 is -128 as a signed byte, so this checks that the id still matches.
        service.get().scanCallback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, Tags.advertisement(TAG2, 0x8034, tlm));
        assertTrue(Fleet.await(() -> devices.contains(TAG2)));
        service.destroy();
    }

    @Test
    public void stoppingBeaconsStopsEachBeaconServiceThatRuns() {
        Application app = RuntimeEnvironment.getApplication();
        // The shadow ActivityManager reports both beacon services as running, and each is expected
        // to be stopped in this order.
        List<ActivityManager.RunningServiceInfo> running = new ArrayList<>();
        for (Class<?> kind : Arrays.asList(kBeaconService.class, EddystoneService.class)) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = new ComponentName(app, kind);
            running.add(info);
        }
        shadowOf(app.getSystemService(ActivityManager.class)).setServices(running);
        WliDriverApplication.getApp().stopBeaconService();
        assertEquals(kBeaconService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(EddystoneService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void aStartAfterAScanWithoutAVehicleRunsTheServiceAgain() {
        Tags.freshProcess();
        ServiceController<EddystoneService> service = Robolectric.buildService(EddystoneService.class).create().startCommand(0, 1);
        int[] tlm = {0x20, 0, 0x0B, 0xB8, 0x04, 0x80};
        // no vehicle selected: the service stops its timer
        service.get().scanCallback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, Tags.advertisement(TAG1, 0, tlm));

        Tags.selectVehicle("driver2", "T7");
        PreferenceUtil.setAutoUploadRfTagTemperatureHistory(false);
        // A second start command, once a vehicle is chosen, must bring scanning back, so the next
        // sighting registers TAG1.
        service.startCommand(0, 2);
        service.get().scanCallback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, Tags.advertisement(TAG1, 0, tlm));
        assertTrue(Fleet.await(() -> BleDevicesManager.getInstance(WliDriverApplication.getApp()).contains(TAG1)));
        service.destroy();
    }
}
