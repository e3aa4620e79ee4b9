/*
 * Reads the full temperature history from one BLE sensor and uploads it to the server. All
 * instances share one single-thread executor, so each queued run holds the queue until its latch
 * is released. fetch queues a task that opens the connection and then waits until finish or fail
 * runs finishCallback, which pauses for 700 ms before letting the next device start. The
 * connection is driven by a chain of callbacks: connect, discover services, write the start
 * command, then read the characteristic again and again while the records come back as historical.
 * A non-historical record ends the reading, closes the connection and turns the collected records
 * into BeaconForm uploads, and any error along the way goes through fail.
 */
package com.calvirix.driver.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.calvirix.driver.beacons.BeaconForm;
import com.calvirix.driver.beacons.ServerSendBeaconsData;
import com.calvirix.driver.utils.Logger;
import com.calvirix.driver.utils.PreferenceUtil;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AutoUploadTemperatureHistory {

    public static final String TAG = "AutoUploadTempHistory";

    // -----------------------------------------------------------
    // CONFIG
    // -----------------------------------------------------------
    private static final UUID SERVICE_UUID =
            UUID.fromString("dd0f5864-23ad-11ed-861d-0242ac120000");

    private static final UUID CHAR_UUID =
            UUID.fromString("dd0f5864-23ad-11ed-861d-0242ac120001");

    /**
     * Pause, in ms, taken inside finishCallback before the latch is released, so the next queued
     * device starts no sooner than this after the previous run ends.
     */
    private static final long CONTROLLER_RELEASE_DELAY = 700L;
    /**
     * retryCount is used as an index into RETRY_DELAYS, so MAX_RETRY must not exceed its length of
     * 3. With MAX_RETRY at 1, only the 900 ms delay is ever used.
     */
    private static final int MAX_RETRY = 1;
    private static final long[] RETRY_DELAYS = new long[]{ 900, 1500, 2500 };

    // -----------------------------------------------------------
    // QUEUE — один BLE процесс за раз
    // -----------------------------------------------------------
    private static final ExecutorService bleQueue = Executors.newSingleThreadExecutor();

    private final Context context;
    private final String macAddress;
    private final BluetoothDevice device;

    /**
     * The current connection. startGattConnection sets it and closeGatt clears it, and closeGatt
     * runs before each new attempt, so at most one connection is held at a time.
     */
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic characteristic;

    private OnAutoUploadReadHistoryDataListener listener;
    /**
     * Filled by onCharacteristicRead and turned into upload forms by uploadDataAsync. Nothing in
     * this class clears it.
     */
    private final List<HistoryData> historyList = new ArrayList<>();
    private int retryCount = 0;

    /**
     * Each queued task in fetch replaces both fields. finish and fail run finishCallback to
     * release the worker that is blocked on latch.
     */
    private Runnable finishCallback;
    private CountDownLatch latch;

    // -----------------------------------------------------------
    // CONSTRUCTOR
    // -----------------------------------------------------------
    public AutoUploadTemperatureHistory(Context context, String mac, BluetoothDevice device) {
        this.context = context.getApplicationContext();
        this.macAddress = mac;
        this.device = device;
    }

    // -----------------------------------------------------------
    // PUBLIC START
    // -----------------------------------------------------------
    public void fetch(OnAutoUploadReadHistoryDataListener l) {
        this.listener = l;

        Logger.i(TAG, "Queue add → " + macAddress);

        // The task holds the only queue thread until the latch is counted down, so jobs for other
        // devices wait their turn. The BLE work itself runs on callback threads and on the main
        // looper.
        bleQueue.submit(() -> {
            latch = new CountDownLatch(1);
            finishCallback = () -> {
                // This sleep runs on whichever thread called finish or fail, not on the queue
                // thread.
                sleepQuiet(CONTROLLER_RELEASE_DELAY);
                latch.countDown();
            };

            Logger.i(TAG, "START upload → " + macAddress);
            retryCount = 0;
            startSequence();

            try {
                latch.await();
            } catch (InterruptedException ignore) {}
        });
    }

    private void startSequence() {
        closeGatt();
        handlerPostDelayed(this::startGattConnection, 450);
    }

    // -----------------------------------------------------------
    // GATT CALLBACK
    // -----------------------------------------------------------
    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {

            // When status is 147, the first MAX_RETRY occurrences close the connection and
            // reconnect after the delay for that attempt. Once the retries are used up, a
            // bluetooth_issue broadcast is sent and the same status then falls through to fail
            // below.
            if (status == 147) {

                if (retryCount < MAX_RETRY) {
                    long delay = RETRY_DELAYS[retryCount];
                    Logger.i(TAG, macAddress + " → Retry " + (retryCount + 1) + "/" + MAX_RETRY +
                            " after error " + status + " (delay " + delay + "ms)");
                    retryCount++;
                    refreshGatt(g);
                    closeGatt();
                    handlerPostDelayed(() -> startGattConnection(), delay);
                    return;
                } else {
                    context.sendBroadcast(new Intent("com.calvirix.driver.bluetooth_issue"));
                }
            }

            if (status != BluetoothGatt.GATT_SUCCESS) {
                fail("Connection error status " + status);
                return;
            }

            if (newState == BluetoothProfile.STATE_CONNECTED) {
                Logger.i(TAG, macAddress + " → CONNECTED");
                g.discoverServices();
                return;
            }

            // A disconnect reported with a success status still ends the run as a failure, because
            // a run only finishes normally through a non-historical read.
            if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                fail("Disconnected unexpectedly");
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {

            if (status != BluetoothGatt.GATT_SUCCESS) {
                fail("Service discovery failed");
                return;
            }

            BluetoothGattService service = g.getService(SERVICE_UUID);
            if (service == null) {
                fail("Service not found");
                return;
            }

            characteristic = service.getCharacteristic(CHAR_UUID);
            if (characteristic == null) {
                fail("Characteristic not found");
                return;
            }

            Logger.i(TAG, "Services OK → starting history read...");

            writeStartRead();
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic writtenCharacteristic, int status) {

            if (status != BluetoothGatt.GATT_SUCCESS) {
                fail("Write failed");
                return;
            }

            // A successful write of the start command triggers the first read, and each later read
            // is triggered from onCharacteristicRead.
            g.readCharacteristic(characteristic);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g,
                                         BluetoothGattCharacteristic characteristic,
                                         int status) {
            // Older platform versions call this three-argument form. It passes the
            // characteristic's current value to the four-argument handler, so both paths share the
            // same logic.
            onCharacteristicRead(g, characteristic, characteristic.getValue(), status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g,
                                         BluetoothGattCharacteristic characteristic,
                                         byte[] value, int status) {

            if (status != BluetoothGatt.GATT_SUCCESS) {
                fail("Read failed");
                return;
            }

            HistoryData history = new HistoryData(value);
            history.id = parseId(macAddress);

            // A historical record keeps the loop going by reading the same characteristic again.
            // The first record of any other type ends the loop and is not kept.
            if (history.getDataType() == DataType.HISTORICAL) {
                historyList.add(history);
                Logger.i(TAG, macAddress + " → Read #" + historyList.size());
                g.readCharacteristic(AutoUploadTemperatureHistory.this.characteristic);
                return;
            }

            Logger.i(TAG, macAddress + " → DONE. Count=" + historyList.size());

            // The connection is closed before the upload, and uploadDataAsync then calls finish,
            // which releases the queue.
            closeGatt();
            uploadDataAsync();
        }
    };

    // -----------------------------------------------------------
    // ---------------  GATT control  ----------------------------
    // -----------------------------------------------------------
    private void startGattConnection() {
        Logger.i(TAG, "Connecting GATT → " + macAddress);
        // autoConnect is false, so this is a direct connection attempt, and its result comes back
        // through gattCallback.
        gatt = device.connectGatt(context, false, gattCallback);
    }

    private void closeGatt() {
        // Returns at once when no connection is held, so it can be called more than once per run.
        // Errors from disconnect and close are ignored, so gatt always ends up null.
        if (gatt == null) return;
        try { gatt.disconnect(); } catch (Exception ignore) {}
        try { gatt.close(); } catch (Exception ignore) {}

        Logger.i(TAG, "Closed GATT → " + macAddress);
        gatt = null;
    }

    /**
     * Creates a new Handler on the main looper for each call, so every delayed connection step
     * runs on the main thread.
     */
    private void handlerPostDelayed(Runnable r, long delay) {
        new Handler(Looper.getMainLooper())
                .postDelayed(r, delay);
    }

    // -----------------------------------------------------------
    // GATT refresh/clear/reset
    // -----------------------------------------------------------
    private boolean refreshGatt(BluetoothGatt g) {
        // Looks up a public method named refresh on the runtime class and calls it through
        // reflection. Returns false if the method is missing or the call throws.
        try {
            Method refresh = g.getClass().getMethod("refresh");
            return (boolean) refresh.invoke(g);
        } catch (Exception ignore) {
            return false;
        }
    }

    /**
     * Tries clearServicesCache first and falls back to refresh, both through reflection. Returns
     * false when g is null or neither call succeeds.
     */
    private boolean clearGattCache(BluetoothGatt g) {
        if (g == null) return false;

        try {
            Method refresh = g.getClass().getMethod("clearServicesCache");
            boolean result = (boolean) refresh.invoke(g);
            Logger.i(TAG, "clearServicesCache() via reflection = " + result);
            return result;
        } catch (Exception ignore) {}

        Logger.i(TAG, "clearServicesCache() not available, using refresh()");

        try {
            Method refresh = g.getClass().getMethod("refresh");
            boolean result = (boolean) refresh.invoke(g);
            Logger.i(TAG, "refresh() fallback = " + result);
            return result;
        } catch (Exception e) {
            Logger.e(TAG, "Cache clear not supported: " + e);
            return false;
        }
    }

    private final ScanCallback dummyResetCallback = new ScanCallback() {};

    /**
     * Runs a low-latency scan with an empty callback and stops it 500 ms later from the main
     * looper. Does nothing when the adapter has no LE scanner.
     */
    private void resetBleStack() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
        if (scanner == null) return;

        ScanSettings settings = new ScanSettings.Builder()
                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                .build();

        scanner.startScan(null, settings, dummyResetCallback);

        handlerPostDelayed(() -> {
            scanner.stopScan(dummyResetCallback);
            Logger.i("BLE", "BLE controller reset via scan");
        }, 500);
    }

    // -----------------------------------------------------------
    // Write START_AGE_ALL
    // -----------------------------------------------------------
    private void writeStartRead() {
        // Called from onServicesDiscovered. If the connection field was cleared in the meantime,
        // the run fails instead of writing.
        if (gatt == null) {
            fail("Gatt null");
            return;
        }

        Logger.i(TAG, macAddress + " → Sending START_AGE_ALL");

        characteristic.setValue(new StartAge(-1).toByteArray());

        // writeCharacteristic returns false when the write cannot be started. No
        // onCharacteristicWrite follows in that case, so the run has to fail here or it would
        // never end.
        if (!gatt.writeCharacteristic(characteristic)) {
            fail("WriteCharacteristic failed");
        }
    }

    // -----------------------------------------------------------
    // Upload to server
    // -----------------------------------------------------------
    private void uploadDataAsync() {
        // With no records nothing is uploaded, but finish still runs and reports success.
        if (!historyList.isEmpty()) {

            ServerSendBeaconsData sender =
                    new ServerSendBeaconsData(context, PreferenceUtil.getDriverId());

            List<BeaconForm> forms = new ArrayList<>();

            for (HistoryData h : historyList) {
                BeaconForm f = new BeaconForm();
                f.mdtId = PreferenceUtil.getSelectedMdtId();
                f.truckNumber = PreferenceUtil.getSelectedVehicle().vehicleId;
                f.status = BeaconForm.Status.PERIODIC;
                f.id = h.id;
                f.temp = h.getTemperature();
                f.time = h.getTime();
                f.lat = 360;
                f.lon = 360;
                f.isTlmHistory = 1;
                forms.add(f);
            }

            Logger.i(TAG, macAddress + " → Uploading " + forms.size() + " entries");

            // Nothing here checks the upload's outcome before finish runs.
            sender.execute(forms.toArray(new BeaconForm[0]));
        }

        finish();
    }

    // -----------------------------------------------------------
    // Finish / Fail
    // -----------------------------------------------------------
    private void finish() {
        Logger.i(TAG, "FINISH → " + macAddress);

        if (listener != null) listener.onReadHistoryDataFinished(macAddress);
        if (finishCallback != null) finishCallback.run();
    }

    private void fail(String reason) {
        Logger.i(TAG, "FAIL → " + macAddress + " | " + reason);

        closeGatt();

        if (listener != null) listener.onReadHistoryDataError(macAddress);
        if (finishCallback != null) finishCallback.run();
    }

    // -----------------------------------------------------------
    // Utils
    // -----------------------------------------------------------
    private long parseId(String mac) {
        // Removes the colons and reads the 12 hex digits as one number. For example,
        // 00:00:00:00:01:0A becomes 00000000010A, which is 266, and a 48-bit value always fits in
        // a long.
        return Long.parseLong(mac.replace(":", ""), 16);
    }

    private static void sleepQuiet(long ms) {
        try { Thread.sleep(ms); } catch (Exception ignore) {}
    }

    // -----------------------------------------------------------
    // Listener
    // -----------------------------------------------------------
    public interface OnAutoUploadReadHistoryDataListener {
        /**
         * Called after a completed read, even one with zero records; onReadHistoryDataError is
         * called after any failure, including the last failed retry.
         */
        void onReadHistoryDataFinished(String mac);
        void onReadHistoryDataError(String mac);
    }
}
