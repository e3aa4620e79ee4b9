package com.calvirix.driver;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.calvirix.driver.models.Unit;
import com.calvirix.driver.models.Vehicles;
import com.calvirix.driver.utils.PreferenceUtil;
import com.calvirix.driver.webservice.DataClient;
import com.google.gson.JsonElement;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowBluetoothGatt;

/**
 * Test support for the RF tags: the vehicle a driver picked, and tags that advertise and answer
 * over GATT in the formats the app's parsers read (the host's Bluetooth shadows carry the bytes).
 */
public final class Tags {
    /** Tags "266" and "1854" of Truck 7: the id is the MAC read as hex. */
    public static final String TAG1 = "00:00:00:00:01:0A", TAG2 = "00:00:00:00:07:3E";

    private Tags() {
    }

    /**
     * Signs in, picks the vehicle as MainActivity.onVehicleSelected stores it and loads its units
     * into the sensor cache as the units list does.
     */
    public static void selectVehicle(String driverId, String vehicleId) {
        freshProcess();
        Fleet.signIn(driverId);
        WliDriverApplication app = WliDriverApplication.getApp();
        Vehicles.Vehicle[] picked = new Vehicles.Vehicle[1];
        DataClient.init(app).getVehicles(result -> {
            for (Vehicles.Vehicle v : result.Items) if (v.vehicleId.equals(vehicleId)) picked[0] = v;
        });
        Fleet.await(() -> picked[0] != null);
        PreferenceUtil.setSelectedVehicle(picked[0]);
        PreferenceUtil.setCurrentCustomerId(picked[0].CustomerId);
        DataClient.init(app).getUnits(picked[0].MdtId, (ok, unit) -> app.setSensors(unit.status));
        Fleet.await(() -> sensor("266") != null);
    }

    /** The app's statics outlive a test's application: renew them as a new process would. */
    public static void freshProcess() {
        PreferenceUtil.init(WliDriverApplication.getApp());
        try {
            for (String[] f : new String[][]{{"com.calvirix.driver.bluetooth.BleDevicesManager", "_instance"},
                    {"com.calvirix.driver.beacons.ServerSendBeaconsData", "db"}, {"com.calvirix.driver.beacons.ServerSendBeaconsData", "isBusy"}}) {
                Field field = Class.forName(f[0]).getDeclaredField(f[1]);
                field.setAccessible(true);
                field.set(null, field.getType() == boolean.class ? (Object) false : null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static Unit.Status sensor(String id) {
        for (Unit.Status s : WliDriverApplication.getApp().getSensors()) if (s.id.equals(id)) return s;
        return null;
    }

    /** The beacon forms the stand-in server stored for a tag. */
    public static JsonElement[] uploaded(long id) {
        return Fleet.uploads("Beacon").asList().stream()
                .filter(f -> f.getAsJsonObject().get("id").getAsLong() == id).toArray(JsonElement[]::new);
    }

    /** Runs the main looper, clock included, until the condition holds (radio answers are posted). */
    public static boolean radio(BooleanSupplier condition) {
        return Fleet.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return condition.getAsBoolean();
        });
    }

    /** The next start of that service the app asked for (others, such as Firebase's, are passed over). */
    public static Intent started(Class<?> service) {
        Intent next;
        do {
            next = shadowOf(WliDriverApplication.getApp()).getNextStartedService();
        } while (next != null && !next.getComponent().getClassName().equals(service.getName()));
        return next;
    }

    public static BluetoothDevice device(String mac) {
        return BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
    }

    /**
     * An advertisement of a tag named WTSH: its customer id in manufacturer data 0xFFFE (bytes 6-7,
     * little-endian) and an Eddystone frame (service data 0xFEAA).
     */
    public static ScanResult advertisement(String mac, int customer, int... frame) {
        ByteArrayOutputStream ad = new ByteArrayOutputStream();
        for (int b : new int[]{2, 1, 6, 3, 3, 0xAA, 0xFE, frame.length + 3, 0x16, 0xAA, 0xFE}) ad.write(b);
        for (int b : frame) ad.write(b);
        for (int b : new int[]{5, 9, 'W', 'T', 'S', 'H', 11, 0xFF, 0xFE, 0xFF, 0, 0, 0, 0, 0, 0, customer, customer >> 8}) ad.write(b);
        return new ScanResult(device(mac), ScanRecord.parseFromBytes(ad.toByteArray()), -60, 0);
    }

    /** A stored (HISTORICAL) record: type 2, battery, temperature in 1/256 °C, age in seconds, unread count. */
    public static byte[] record(double celsius, int ageSeconds) {
        int t = (int) Math.round(celsius * 256);
        return new byte[]{2, 0x0B, (byte) 0xB8, (byte) (t >> 8), (byte) t,
                (byte) (ageSeconds >> 24), (byte) (ageSeconds >> 16), (byte) (ageSeconds >> 8), (byte) ageSeconds, 0, 0};
    }

    /**
     * Makes the tag answer over GATT: its history service, and after the start age is written
     * each read hands the next stored record, then a NONE record. Like the Bluetooth stack, it
     * answers later on the main thread and says nothing more once the connection is closed.
     */
    public static void storesHistory(BluetoothDevice tag, byte[]... records) {
        Deque<byte[]> stored = new ArrayDeque<>(Arrays.asList(records));
        shadowOf(tag).setGattConnectionInterceptor(gatt -> {
            ShadowBluetoothGatt radio = shadowOf(gatt);
            BluetoothGattService service = new BluetoothGattService(
                    UUID.fromString("dd0f5864-23ad-11ed-861d-0242ac120000"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
            service.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString("dd0f5864-23ad-11ed-861d-0242ac120001"),
                    BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE,
                    BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE) {
                byte[] written;
                boolean started;

                @Override
                public boolean setValue(byte[] value) {
                    written = value;
                    return true;
                }

                @Override
                public byte[] getValue() {
                    if (written != null) {
                        started = Arrays.equals(written, new byte[]{-1, -1, -1, -1});
                        byte[] w = written;
                        written = null;
                        return w;
                    }
                    return started && !stored.isEmpty() ? stored.poll() : new byte[]{0};
                }
            });
            radio.addDiscoverableService(service);
            BluetoothGattCallback app = radio.getGattCallback();
            Handler main = new Handler(Looper.getMainLooper());
            radio.setGattCallback(new BluetoothGattCallback() {
                void later(Runnable r) {
                    main.post(() -> {
                        if (!radio.isClosed()) r.run();
                    });
                }

                @Override
                public void onConnectionStateChange(BluetoothGatt g, int status, int state) {
                    later(() -> app.onConnectionStateChange(g, status, state));
                }

                @Override
                public void onServicesDiscovered(BluetoothGatt g, int status) {
                    later(() -> app.onServicesDiscovered(g, status));
                }

                @Override
                public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                    later(() -> app.onCharacteristicWrite(g, c, status));
                }

                @Override
                public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value, int status) {
                    later(() -> app.onCharacteristicRead(g, c, value, status));
                }
            });
            main.post(() -> radio.notifyConnection(tag.getAddress()));
        });
    }
}
