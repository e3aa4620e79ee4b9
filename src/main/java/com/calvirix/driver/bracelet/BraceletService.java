/*
 * Runs a repeating Bluetooth LE scan for bracelets that advertise Health Thermometer service data,
 * and reports them through ServerSendBraceletData. The constructor reads the timeout, interval and
 * temperature limit from PreferenceUtil, registers a listener and starts the first scan. Each
 * completed or failed scan prunes stale bracelets, refreshes the list adapter and starts the next
 * scan. Batched results go to handleBracelet, which maintains the address-keyed braceletFound map
 * and sends connect, limit-crossing and periodic reports.
 */
package com.calvirix.driver.bracelet;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.location.Location;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.qindachang.bluetoothle.BluetoothLe;
import com.qindachang.bluetoothle.OnLeScanListener;
import com.qindachang.bluetoothle.exception.ScanBleException;
import com.qindachang.bluetoothle.scanner.ScanRecord;
import com.qindachang.bluetoothle.scanner.ScanResult;
import com.calvirix.driver.WliDriverApplication;
import com.calvirix.driver.models.Bracelet;
import com.calvirix.driver.ui.MainActivity;
import com.calvirix.driver.ui.StudentsFragment;
import com.calvirix.driver.utils.ApiLevelHelper;
import com.calvirix.driver.utils.LocationUtils;
import com.calvirix.driver.utils.PreferenceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pub.devrel.easypermissions.EasyPermissions;

public class BraceletService {
    MainActivity activity;
    protected static final String TAG = "BraceletService";

    String[] locations = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
    };

    /**
     * Milliseconds without a sighting before a bracelet is dropped; the constructor replaces the
     * 30-second default with the preference value in seconds times 1000.
     */
    private int disconnectTimeout = 30 * 1000;
    /**
     * Periodic batch interval in milliseconds; zero or less turns periodic batches off in
     * handleBracelet.
     */
    private int sendPeriodicInterval = 0;
    /**
     * Start of the current periodic interval; 0 means the clock is not running, and it is reset to
     * 0 whenever the map becomes empty.
     */
    long lastPeriodicSend = 0;
    /**
     * Limit compared with each Bracelet.Temp; a reading that moves across it in either direction
     * is reported at once.
     */
    double tempCLimit ;

    protected boolean checkLocationPermission() {
        return EasyPermissions.hasPermissions(activity, locations);
    }

    protected void requestLocationPermission() {
        EasyPermissions.requestPermissions(activity, "Android 6.0 This permission is required to scan Bluetooth above", 1, locations);
    }


    public BraceletService(MainActivity activity, StudentsFragment.BraceletStudentRecyclerViewAdapter listAdapter) {
        this.activity = activity;
        this.listAdapter = listAdapter;

        this.disconnectTimeout = PreferenceUtil.getBraceletDisconnectTimeout() * 1000;
        // A preference of 5 minutes becomes 5 * 60 * 1000 = 300000 ms.
        this.sendPeriodicInterval = PreferenceUtil.getBraceletSendInterval() * 60 * 1000;
        this.tempCLimit = PreferenceUtil.getBraceletTempClimit();


        mBluetoothLe = BluetoothLe.getDefault();

        if (mBluetoothLe.isSupportBluetooth()) {
            mBluetoothLe.isBluetoothOpen();
        }

        // The listener is registered under TAG, the same key stopScan passes to destroy.
        mBluetoothLe.setOnScanListener(TAG,new OnLeScanListener() {

            @Override
            public void onScanResult(BluetoothDevice device, int rssi, ScanRecord record) {
            }

            @Override
            public void onScanFailed(ScanBleException exception) {
                // A failed scan is handled like a completed one, so the scan loop continues after
                // errors.
                checkForRemoveDisapeared();
                listAdapter.updateList(braceletFound.values());
                // scanComplete must be true before scan() runs, or the worker thread skips
                // startScan and the loop ends.
                scanComplete = true;
                scan();
            }

            @Override
            public void onBatchScanResults(List<ScanResult> results) {
                for (ScanResult device : results) {
                    device.getDevice();
                    if (device.getScanRecord() == null) {
                        continue;
                    }
                    byte[] data = device.getScanRecord().getBytes();
                    // At least 7 bytes are needed because bytes 3 to 6 are tested below.
                    if (data == null || data.length < 7) {
                        continue;
                    }
                    // Service data header for the Health Thermometer service (0x1809)
                    if (data[3] == 0x05 && data[4] == 0x16 && data[5] == 0x09 && data[6] == 0x18) {
                        handleBracelet(device);
                    }
                }
            }

            @Override
            public void onScanCompleted() {
                checkForRemoveDisapeared();
                listAdapter.updateList(braceletFound.values());
                scanComplete = true;
                scan();
            }
        });

        scan();
    }

    /**
     * Allows only one startScan at a time: the worker thread clears it before starting, and the
     * completion or failure callbacks set it again.
     */
    boolean scanComplete = true;
    /**
     * Keyed by the MAC address with its colons removed, one entry per bracelet currently in range.
     */
    HashMap<String, BraceletFound> braceletFound = new HashMap<>();
    StudentsFragment.BraceletStudentRecyclerViewAdapter listAdapter;

    /**
     * Refreshes or adds the entry for one advertisement and sends a report for a new bracelet or a
     * limit crossing; it then checks whether a periodic batch for all tracked bracelets is due.
     */
    void handleBracelet(ScanResult device) {
        // Removing the colons turns AA:BB:CC:DD:EE:FF into AABBCCDDEEFF, which BraceletFound.getId
        // can parse as hexadecimal.
        String address = device.getDevice().getAddress().replaceAll(":", "");
        String hexData = BraceletUtils.bytesToHexString(device.getScanRecord().getBytes());
        // A payload without the expected marker gives Float.MIN_VALUE for temperature and -1 for
        // battery, and these are stored as they are.
        float hexTemp = BraceletUtils.getBlueTempFloat(hexData);
        int battery = BraceletUtils.getBlueBattery(hexData);
        BraceletForm braceletForm;

        Log.i("Bracelet", "Found: " + address);
        if (braceletFound.containsKey(address)) {
            BraceletFound oldBracelet = braceletFound.get(address);
            Bracelet oldBrace = oldBracelet.bracelet;
            Bracelet newBrace = new Bracelet(address, hexTemp, battery, device.getRssi());
            // With a limit of 38.0, moving from 37.5 to 38.2 or from 38.2 to 37.9 counts as a
            // crossing; 38.0 to 38.0 does not, because a reading equal to the limit counts as
            // below it.
            boolean tempOverClimit = (oldBrace.Temp <= tempCLimit) && (newBrace.Temp > tempCLimit) || (oldBrace.Temp > tempCLimit) && (newBrace.Temp <= tempCLimit);
            // Refreshing the timestamp on every sighting keeps checkForRemoveDisapeared from
            // dropping a bracelet that is still in range.
            oldBracelet.setBracelet(System.currentTimeMillis(), newBrace);
            Log.i("Bracelet", "Update:" + address + " Data:" + oldBracelet);

            if(tempOverClimit) {
                braceletForm = new BraceletForm();
                braceletForm.id = oldBracelet.getId();
                braceletForm.rssi = oldBracelet.bracelet.Rssi;
                braceletForm.driverId = PreferenceUtil.getDriverId();
                braceletForm.mdtId = PreferenceUtil.getSelectedMdtId();
                braceletForm.truckNumber = PreferenceUtil.getSelectedVehicle().vehicleId;
                braceletForm.time = System.currentTimeMillis();
                // A limit crossing is sent with the PERIODIC status, since Status has no separate
                // value for it.
                braceletForm.status = BraceletForm.Status.PERIODIC;
                braceletForm.temp = oldBracelet.bracelet.Temp;
                braceletForm.batteryPercentage = oldBracelet.bracelet.BatteryPercentage;

                if (WliDriverApplication.getLocationManager().hasValidLocation()) {
                    Location location = WliDriverApplication.getLocationManager().getLocation();
                    braceletForm.lat = location.getLatitude();
                    braceletForm.lon = location.getLongitude();
                } else {
                    // With no valid location fix, both coordinates are set to 360 instead of being
                    // left at 0.
                    braceletForm.lon = 360;
                    braceletForm.lat = 360;
                }

                // Starting the interval clock at the first report means the first periodic batch
                // comes at least one interval later.
                if (this.lastPeriodicSend == 0)
                    this.lastPeriodicSend = System.currentTimeMillis();

                new ServerSendBraceletData(WliDriverApplication.getApp(), PreferenceUtil.getDriverId()).execute(braceletForm);
            }
        } else {
            Bracelet bracelet = new Bracelet(address, hexTemp, battery, device.getRssi());

            BraceletFound braceletFound1 = new BraceletFound(System.currentTimeMillis(), bracelet);
            // A new address is stored before its CONNECT form is built, so the periodic check
            // below already counts it.
            braceletFound.put(address, braceletFound1);
            Log.i("Bracelet", "Add:" + address + " Data:" + braceletFound1);

            braceletForm = new BraceletForm();
            braceletForm.id = braceletFound1.getId();
            braceletForm.rssi = braceletFound1.bracelet.Rssi;
            braceletForm.driverId = PreferenceUtil.getDriverId();
            braceletForm.mdtId = PreferenceUtil.getSelectedMdtId();
            braceletForm.truckNumber = PreferenceUtil.getSelectedVehicle().vehicleId;
            braceletForm.time = System.currentTimeMillis();
            braceletForm.status = BraceletForm.Status.CONNECT;
            braceletForm.temp = braceletFound1.bracelet.Temp;
            braceletForm.batteryPercentage = braceletFound1.bracelet.BatteryPercentage;

            if (WliDriverApplication.getLocationManager().hasValidLocation()) {
                Location location = WliDriverApplication.getLocationManager().getLocation();
                braceletForm.lat = location.getLatitude();
                braceletForm.lon = location.getLongitude();
            } else {
                braceletForm.lon = 360;
                braceletForm.lat = 360;
            }

            if (this.lastPeriodicSend == 0)
                this.lastPeriodicSend = System.currentTimeMillis();

            new ServerSendBraceletData(WliDriverApplication.getApp(), PreferenceUtil.getDriverId()).execute(braceletForm);
        }

        if (braceletFound.size() == 0) {
            this.lastPeriodicSend = 0;
        } else if (this.sendPeriodicInterval > 0 && this.lastPeriodicSend > 0 && System.currentTimeMillis() - this.lastPeriodicSend > this.sendPeriodicInterval) {
            // All forms in one batch share the same timestamp, so the batch reads as a single
            // moment.
            long timeStamp = System.currentTimeMillis();
            List<BraceletForm> forms = new ArrayList<>();

            for (Map.Entry<String, BraceletFound> entry : braceletFound.entrySet()) {
                BraceletForm form = new BraceletForm();
                form.id = entry.getValue().getId();
                form.rssi = entry.getValue().bracelet.Rssi;
                form.driverId = PreferenceUtil.getDriverId();
                form.mdtId = PreferenceUtil.getSelectedMdtId();
                form.status = BraceletForm.Status.PERIODIC;
                form.batteryPercentage = entry.getValue().bracelet.BatteryPercentage;
                form.temp = entry.getValue().bracelet.Temp;
                form.time = timeStamp;
                form.truckNumber = PreferenceUtil.getSelectedVehicle().vehicleId;

                if (WliDriverApplication.getLocationManager().hasValidLocation()) {
                    Location location = WliDriverApplication.getLocationManager().getLocation();
                    form.lat = location.getLatitude();
                    form.lon = location.getLongitude();
                } else {
                    form.lon = 360;
                    form.lat = 360;
                }

                forms.add(form);
            }

            this.lastPeriodicSend = System.currentTimeMillis();
            // The whole batch goes out in a single execute call, as a varargs array.
            new  ServerSendBraceletData(WliDriverApplication.getApp(), PreferenceUtil.getDriverId()).execute(forms.toArray(new BraceletForm[0]));

        }
        Log.v("Bracelet", "Count:" + braceletFound.size());
    }

    void checkForRemoveDisapeared() {
        // Keys are gathered first and removed after the loop, because removing from a HashMap
        // while iterating over its entry set throws ConcurrentModificationException.
        List<String> keys = new ArrayList<>();

        for (Map.Entry<String, BraceletFound> entry : braceletFound.entrySet()) {
            // With disconnectTimeout at 30000, a bracelet last seen 30001 ms ago gets a DISCONNECT
            // form and is removed.
            if ((System.currentTimeMillis() - entry.getValue().getFoundedTime()) > disconnectTimeout) {
                keys.add(entry.getKey());
                Log.i("Bracelet", "Remove:" + entry);
                BraceletForm form = new BraceletForm();
                form.id = entry.getValue().getId();
                form.driverId = PreferenceUtil.getDriverId();
                form.rssi = entry.getValue().bracelet.Rssi;
                form.mdtId = PreferenceUtil.getSelectedMdtId();
                form.status = BraceletForm.Status.DISCONNECT;
                form.temp = entry.getValue().bracelet.Temp;
                form.batteryPercentage = entry.getValue().bracelet.BatteryPercentage;
                form.time = System.currentTimeMillis();
                form.truckNumber = PreferenceUtil.getSelectedVehicle().vehicleId;

                if (WliDriverApplication.getLocationManager().hasValidLocation()) {
                    Location location = WliDriverApplication.getLocationManager().getLocation();
                    form.lat = location.getLatitude();
                    form.lon = location.getLongitude();
                } else {
                    form.lon = 360;
                    form.lat = 360;
                }

                new ServerSendBraceletData(WliDriverApplication.getApp(), PreferenceUtil.getDriverId()).execute(form);
            }
        }

        for (String key : keys)
            braceletFound.remove(key);

        // With no bracelets left, the periodic clock stops until the next CONNECT report starts it
        // again.
        if (braceletFound.isEmpty())
            this.lastPeriodicSend = 0;
    }

    private final BluetoothLe mBluetoothLe;

    /**
     * Without location permission, or with location services off on Android 7.0 and later, this
     * returns without scanning and starts no further scan itself.
     */
    private void scan() {
        if (!checkLocationPermission()) {
            new AlertDialog.Builder(activity)
                    .setTitle("Permission requirements")
                    .setMessage("For system versions above Android 6.0, geolocation permission is required to scan Bluetooth. please allow.")
                    .setNeutralButton("cancel", null)
                    .setPositiveButton("confirm", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            requestLocationPermission();
                        }
                    }).show();
            return;
        }

        if (!LocationUtils.isOpenLocService(activity) && ApiLevelHelper.isAtLeast(Build.VERSION_CODES.N)) {
            Toast.makeText(activity, "Your Android version is above 7.0, and you need to open location information for scanning.", Toast.LENGTH_LONG).show();
            LocationUtils.gotoLocServiceSettings(activity);
            return;
        }

        // Scanning starts on a daemon thread, so the thread does not keep the process alive.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                if(scanComplete) {
                    scanComplete = false;
                    try {
                        // A 10000 ms report delay makes results arrive in groups through
                        // onBatchScanResults, which is the only callback here that handles
                        // sightings.
                        mBluetoothLe.setReportDelay(10000).startScan(activity);
                    }
                    catch(Exception e)
                    {
                        Log.e(TAG, "startScan failed", e);
                    }
                }
            }
        });

        thread.setDaemon(true);
        thread.start();
    }

    public void stopScan()
    {
        // Ends the scan and unregisters the listener added under TAG in the constructor.
        mBluetoothLe.stopScan();
        mBluetoothLe.destroy(TAG);
    }
}
