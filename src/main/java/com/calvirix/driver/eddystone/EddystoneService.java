/*
 * Runs a background BLE scan for two kinds of advertisement: service data under
 * eddystoneServiceUid, and company-76 manufacturer data that starts with 0x02 0x15 followed by
 * uuidBytes. Each hit becomes an EddystoneFound in the inherited beaconsFound map. onStartCommand
 * builds the filters and settings, starts the scanner and registers receivers that restart it.
 * Scan callbacks queue results on a single-thread executor, which also runs the scanner's start
 * loop, so results are decoded one at a time, and map access happens under the inherited lock.
 * load restores the map from storage, and onDestroy stops the timer, the executor, the scan and
 * the receivers.
 */
package com.calvirix.driver.eddystone;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.ParcelUuid;
import android.util.Log;
import android.util.SparseArray;

import com.google.gson.reflect.TypeToken;
import com.calvirix.driver.beacons.BeaconFound;
import com.calvirix.driver.beacons.BeaconService;
import com.calvirix.driver.bluetooth.BleDevicesManager;
import com.calvirix.driver.utils.BroadcastReceiverBase;
import com.calvirix.driver.utils.InternalStorageUtils;
import com.calvirix.driver.utils.JsonUtils;
import com.calvirix.driver.utils.Logger;
import com.calvirix.driver.utils.PreferenceUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class EddystoneService extends BeaconService {
    protected static final String TAG = "MonitoringActivity";

    List<ScanFilter> bleScanFilters;
    ScanSettings bleScanSettings;
    BluetoothAdapter mAdapter;
    /**
     * One thread runs both startScanner's retry loop and every processScanResult, so results wait
     * behind a pending start and are handled in arrival order. After shutdownNow, startScanner and
     * onScanResult return without queuing anything.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * The service-data UUID matched by the first scan filter.
     */
    ParcelUuid eddystoneServiceUid = ParcelUuid.fromString("0000feaa-0000-1000-8000-00805f9b34fb");
    /**
     * Read only in the iBeacon branch, where its first byte can supply the battery percentage.
     */
    ParcelUuid serviceDataUid = ParcelUuid.fromString("00002080-0000-1000-8000-00805f9b34fb");

    /**
     * Passed as the report delay; 0 makes Android deliver each result through onScanResult rather
     * than in batches.
     */
    int SCAN_INTERVAL_MS = 0;

    /**
     * The 16 bytes that the manufacturer-data filter requires after the 0x02 0x15 prefix.
     */
    byte[] uuidBytes;

    /**
     * Any airplane-mode change, in either direction, restarts scanning.
     */
    BroadcastReceiverBase airPlanModeReceiver = new BroadcastReceiverBase() {
        @Override
        public void onReceive(Context context, Intent intent) {
            restartScanner();
        }
    };

    private final BroadcastReceiverBase bluetoothStateReceiver = new BroadcastReceiverBase() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                // Only STATE_OFF and STATE_ON act; the transitional states fall through with no
                // effect.
                switch (state) {
                    case BluetoothAdapter.STATE_OFF:
                        onBluetoothTurnedOff();
                        break;
                    case BluetoothAdapter.STATE_ON:
                        restartScanner();
                        break;
                }
            }
        }

        private void onBluetoothTurnedOff() {

        }
    };

    public EddystoneService() {
        uuidBytes = hexStringToByteArray("FDA50693A4E24FB1AFCFC6EB07647825");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        CHANNEL_ID = "com.calvirix.driverlink.eddystone_service";
        startCommand = super.onStartCommand(intent, flags, startId);
        // With no MDT selected (id 0), the service returns without building filters, scanning or
        // registering receivers.
        if(PreferenceUtil.getSelectedMdtId() == 0){return startCommand;}
        // Android reports a result when it matches any filter in this list, so either
        // advertisement kind passes.
        bleScanFilters = new ArrayList<>();
        ScanFilter eddystoneFilter = new ScanFilter.Builder()
                .setServiceUuid(eddystoneServiceUid)
                .build();
        bleScanFilters.add(eddystoneFilter);

        // Requires exactly 0x02, 0x15, then the 16 uuidBytes, because the all-0xFF mask checks all
        // 18 bytes. Company id 76 is 0x004C, the key processScanResult reads.
        byte[] manufacturerData = new byte[18];
        manufacturerData[0] = (byte) 0x02;
        manufacturerData[1] = (byte) 0x15;
        System.arraycopy(uuidBytes, 0, manufacturerData, 2, 16);
        byte[] manufacturerDataMask = new byte[18];
        Arrays.fill(manufacturerDataMask, (byte) 0xFF);

        ScanFilter iBeaconFilter = new ScanFilter.Builder()
                .setManufacturerData(76, manufacturerData, manufacturerDataMask)
                .build();

        bleScanFilters.add(iBeaconFilter);
        bleScanSettings = new ScanSettings.Builder()
                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                .setReportDelay(SCAN_INTERVAL_MS)
                .setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES)
                .setMatchMode(ScanSettings.MATCH_MODE_AGGRESSIVE)  // Enables aggressive matching
                .setNumOfMatches(ScanSettings.MATCH_NUM_MAX_ADVERTISEMENT)  // Matches as many advertisements as possible
                .build();
        startScanner();
        bleDevicesManager = BleDevicesManager.getInstance(this);
        airPlanModeReceiver.register(Intent.ACTION_AIRPLANE_MODE_CHANGED);
        bluetoothStateReceiver.register(BluetoothAdapter.ACTION_STATE_CHANGED);
        return startCommand;
    }


    /**
     * Assigns mAdapter, enables Bluetooth if it is off, waits 5 s and starts the scan. Any
     * exception from startScan repeats the whole loop. An interrupt, such as from shutdownNow,
     * ends it. restartScanner and onDestroy use the mAdapter set here.
     */
    void startScanner(){
        if (executor.isShutdown()) return;
        executor.execute(()->{
            while(true){
                mAdapter = BluetoothAdapter.getDefaultAdapter();
                if (!mAdapter.isEnabled()) {
                    mAdapter.enable();
                }
                try {
                    Thread.sleep(5000L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    return;
                }
                try {
                    mAdapter.getBluetoothLeScanner().startScan(bleScanFilters, bleScanSettings, scanCallback);
                    break;
                }catch (Exception ex){
                    System.out.println();
                }
            }
        });
    }

    /**
     * Any stopScan exception is ignored, for example when mAdapter has not yet been assigned. 600
     * ms later, the main looper queues startScanner again.
     */
    public void restartScanner(){
        try{
            mAdapter.getBluetoothLeScanner().stopScan(scanCallback);
        }catch (Exception ex){

        }
        new Handler(Looper.getMainLooper()).postDelayed(()->{startScanner();}, 600);
    }

    /**
     * Two hex digits per byte, so "0A1F" gives {0x0A, 0x1F}. An even-length string is required.
     */
    private byte[] hexStringToByteArray(String hexString) {
        int len = hexString.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(hexString.charAt(i), 16) << 4)
                    + Character.digit(hexString.charAt(i + 1), 16));
        }
        return data;
    }

    /**
     * Each byte becomes two uppercase digits followed by a space, and the trailing space is
     * trimmed: {0x0A, 0xFF} gives "0A FF".
     */
    private String bytesToHex(byte[] bytes) {
        StringBuilder hexString = new StringBuilder();
        for (byte b : bytes) {
            hexString.append(String.format("%02X ", b));
        }
        return hexString.toString().trim();
    }

    ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, final ScanResult result) {
            // With no vehicle selected, the result is dropped, the service stops itself and the
            // inherited timer is cancelled.
            if(PreferenceUtil.getSelectedVehicle() == null){
                stopSelf();
                updateTimeTimer.cancel();
                return;
            }
            if (executor.isShutdown()) return;
            executor.execute(() -> {
                processScanResult(result);
            });
        }

        @Override
        public void onScanFailed(int errorCode) {
            Logger.e(TAG, "BLE Scan Failed with code " + errorCode);
        }

        // Each batched result goes through onScanResult with callbackType 0, so it gets the same
        // vehicle check and queuing.
        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            Log.i(TAG, "onBatchScanResults: " + results.size());
            for (ScanResult scanResult : results) {
                Logger.i(TAG, "onBatchScanResults: " + scanResult.getDevice().getAddress());
                onScanResult(0, scanResult);
            }
        }
    };


    /**
     * A null scan record is ignored. Manufacturer data of at least 23 bytes under 0x004C takes the
     * iBeacon branch and returns there. All other results may enter the Eddystone branch.
     */
    private void processScanResult(ScanResult result) {
        ScanRecord scanRecord = result.getScanRecord();
        if (scanRecord == null) {
        } else {
            SparseArray<byte[]> manufacturerSpecific = scanRecord.getManufacturerSpecificData();
            if (manufacturerSpecific != null && manufacturerSpecific.size() > 0) {
                byte[] manufacturerData = manufacturerSpecific.get(0x004C); // Manufacturer ID 0x004C for iBeacon
                if (manufacturerData != null && manufacturerData.length > 22) {
                    boolean is_iBeacon = true;
                    String macAddress = result.getDevice().getAddress();
                    // The beacon-type setting must be "ibeacon" or "both"; otherwise the result is
                    // dropped here and never reaches the Eddystone branch.
                    if (!(PreferenceUtil.getBeaconType().equals("ibeacon") || PreferenceUtil.getBeaconType().equals("both")))
                        return;
                    handleClearFound();
                    Log.i(TAG, "onScanResult: " + macAddress);
                    int rssi = result.getRssi();
                    byte[] serviceData = scanRecord.getServiceData(serviceDataUid); // iBeacon service data UUID
                    // A known MAC updates its existing object in place. An unknown one is added
                    // through handleFound only if both isOurBeacon and isBeaconSupported hold.
                    synchronized (lock) {
                        if (beaconsFound.containsKey(macAddress)){
                            BeaconFound b = beaconsFound.get(macAddress);
                            // Update beacon data
                            b.SetBeacon(System.currentTimeMillis(), macAddress, rssi, manufacturerData, serviceData);
                            Log.i("Beacons","Update iBeacon:"+macAddress+" Data:"+b);
                            handleConnect(macAddress, b);
                        } else {
                            BeaconFound b = new EddystoneFound(System.currentTimeMillis(), macAddress, rssi, manufacturerData, serviceData, is_iBeacon);
                            if(b.isOurBeacon() && b.isBeaconSupported()){
                                handleFound(macAddress, b);
                            }
                        }
                    }
                    return;
                }
            }

            if (PreferenceUtil.getBeaconType().equals("eddystone") || PreferenceUtil.getBeaconType().equals("both")) {
                int customerId = PreferenceUtil.getCurrentCustomerId();
                lastTimeRun = System.currentTimeMillis();
                String macAddress = result.getDevice().getAddress();
                handleClearFound();
                Log.i(TAG, "onScanResult: " + macAddress);
                int rssi = result.getRssi();
                Map<ParcelUuid, byte[]> uuidDatas = result.getScanRecord().getServiceData();
                int scanCustomerId = -1;
                result.getDevice().getAlias();
                String deviceName = scanRecord.getDeviceName();
                // Devices with these names are registered with bleDevicesManager when the customer
                // matches. For a positive customerId, the id is read from the manufacturer data
                // under key 65534.
                if (deviceName !=null && (deviceName.equals("WTSH") || deviceName.equals("WLI TLM Sensor"))) {
                    if(customerId>0){
                        SparseArray<byte[]> manufacturerSpecificData = result.getScanRecord().getManufacturerSpecificData();
                        byte[] manufacturer = manufacturerSpecificData.get(65534);
                        if(manufacturer!=null && manufacturer.length >=8){
                            // Little-endian id at bytes 6-7, so 0x34, 0x12 gives 4660.
                            scanCustomerId = ((manufacturer[7] & 0xFF) << 8) | (manufacturer[6] & 0xFF);
                        }
                    }
                    // customerId -1 accepts any device. With customerId 0, scanCustomerId stays
                    // -1, so nothing is registered.
                    if (customerId == -1 || scanCustomerId == customerId) {
                        bleDevicesManager.add(macAddress, result.getDevice());
                    }
                }
                // Traced: customerId -1 always passes. customerId 0 always returns. customerId 5
                // passes only for a named device whose manufacturer bytes 6-7 are 0x05 0x00. A
                // record without service data also returns.
                if ((customerId >= 0 && scanCustomerId != customerId) || uuidDatas.isEmpty()) {
                    return;
                }

                // Every service-data entry is tried, whatever its UUID, so a record with two valid
                // frames calls SetBeacon twice.
                for (ParcelUuid uuid16 : uuidDatas.keySet()) {
                    uuid16.getUuid();
                    byte[] frame = uuidDatas.get(uuid16);
                    if (frame == null || frame.length < 2) {
                        continue;
                    }

                    // These length checks mirror those in SetBeacon, but type 0x20 here also needs
                    // byte 1 to be 0x00.
                    int frameType = frame[0];

                    // Only frames of type 0x20 (with 0x00 in the second byte) and 0x21 are handled
                    if((frameType == 0x20 && frame[1]==0x00 && frame.length >= 6) ||  (frameType == 0x21 && frame.length >= 3)){

                        Log.i("Beacons","Found:"+macAddress);
                        synchronized (lock) {
                            if (beaconsFound.containsKey(macAddress)) {
                                BeaconFound b = beaconsFound.get(macAddress);
                                // Update beacon data
                                b.SetBeacon(System.currentTimeMillis(), macAddress, rssi, frame, null);
                                Log.i("Beacons","Update:"+macAddress+" Data:"+b);
                                handleConnect(macAddress, b);
                            } else {
                                BeaconFound b = new EddystoneFound(System.currentTimeMillis(), macAddress, rssi, frame, null, false);
                                handleFound(macAddress, b);
                            }
                        }

                    }
                }
            }
        }
    }

    /**
     * Set to the current time whenever a result enters the Eddystone branch.
     */
    long lastTimeRun = 0;
    /**
     * shutdownNow interrupts a pending startScanner sleep and drops queued results. stopScan has
     * its own try block, so its failure does not skip unregistering the receivers.
     */
    @Override
    public void onDestroy() {
        updateTimeTimer.cancel();
        executor.shutdownNow();
        try{
            mAdapter.getBluetoothLeScanner().stopScan(scanCallback);
        }catch (Exception ex){
            System.out.println();
        }
        try{
            airPlanModeReceiver.unRegister();
            bluetoothStateReceiver.unRegister();
        }catch (Exception ex){
            System.out.println();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Log.d("","");
    }


    /**
     * Applies the same 23-byte minimum and 0x02/0x15 header check as SetBeacon, and returns either
     * a text summary or "Not iBeacon format". The power byte is read as signed. The UUID text uses
     * this class's space-separated bytesToHex.
     */
    private String parseIBeacon(byte[] iBeaconData) {
        if (iBeaconData == null || iBeaconData.length < 23) {
            return "Not iBeacon format";
        }
        // Wrap the byte array in a ByteBuffer and set the byte order to big-endian
        ByteBuffer buffer = ByteBuffer.wrap(iBeaconData).order(ByteOrder.BIG_ENDIAN);

        // Read the type of the beacon (iBeacon is typically 0x02)
        int beaconType = buffer.get(0) & 0xFF;

        // Read the length of the subsequent data (should be 0x15 for iBeacon)
        int length = buffer.get(1) & 0xFF;

        if (beaconType != 0x02 || length != 0x15) {
            return "Not iBeacon format";
        }

        // Read the UUID
        String UUID16Bytes = bytesToHex(Arrays.copyOfRange(iBeaconData, 2, 18));
        String uuid16Str = UUID16Bytes.replaceFirst(
                "(\\p{XDigit}{8})(\\p{XDigit}{4})(\\p{XDigit}{4})(\\p{XDigit}{4})(\\p{XDigit}+)",
                "$1-$2-$3-$4-$5"
        );
        // Read the major, minor, and power
        int major = ((iBeaconData[18] & 0xFF) << 8) | (iBeaconData[19] & 0xFF);
        int minor = ((iBeaconData[20] & 0xFF) << 8 | (iBeaconData[21] & 0xFF));
        int power = (int) iBeaconData[22]; // Signed byte

        return "UUID=" + uuid16Str + " Major=" + major + " Minor=" + minor + " TxPower=" + power;
    }

    @Override
    public void load() {
        try{
            beaconsFound = JsonUtils.fromJson(InternalStorageUtils.readFromFile("bf"), new TypeToken<HashMap<String, EddystoneFound>>(){}.getType());
            if(beaconsFound == null){
                beaconsFound = new HashMap<>();
            }
        }catch (Exception ex){
            beaconsFound = new HashMap<>();
        }
    }
    long lastPeriodicSend = 0;

}
