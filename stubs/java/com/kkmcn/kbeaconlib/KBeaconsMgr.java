// Stand-in for KKM's KBeacon library (com.kkmcn.kbeaconlib), which no registry serves: only the
// members this app calls, written from its callers. It scans through Android's BLE scanner.
package com.kkmcn.kbeaconlib;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;

import com.kkmcn.kbeaconlib.KBAdvPackage.KBAdvPacketIBeacon;

import java.util.HashMap;

/**
 * Scans BLE advertisements, keeps the beacons seen by MAC address and hands each sighting of a
 * beacon with a wanted packet to the delegate.
 */
public class KBeaconsMgr {
    public interface KBeaconMgrDelegate {
        void onBeaconDiscovered(KBeacon[] beacons);

        void onCentralBleStateChang(int state);

        void onScanFailed(int errorCode);
    }

    /** startScanning result when Bluetooth is off or missing. */
    private static final int SCAN_ERROR_BLE_NOT_ENABLE = 1;

    private static KBeaconsMgr instance;

    public KBeaconMgrDelegate delegate;

    private final HashMap<String, KBeacon> beacons = new HashMap<>();
    private int minRssi = -100;
    private int advTypeFilter = KBeacon.ADV_TYPE_IBEACON;
    private int scanMode = ScanSettings.SCAN_MODE_LOW_POWER;
    private BluetoothLeScanner scanner;

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            if (result.getRssi() < minRssi || result.getScanRecord() == null
                    || (advTypeFilter & KBeacon.ADV_TYPE_IBEACON) == 0) {
                return;
            }
            KBAdvPacketIBeacon packet = KBAdvPacketIBeacon.parse(
                    result.getScanRecord().getManufacturerSpecificData(0x004C));
            if (packet == null) {
                return;
            }
            KBeacon beacon;
            synchronized (beacons) {
                String mac = result.getDevice().getAddress();
                beacon = beacons.get(mac);
                if (beacon == null) {
                    beacon = new KBeacon(mac);
                    beacons.put(mac, beacon);
                }
                beacon.rssi = result.getRssi();
                beacon.iBeacon = packet;
            }
            if (delegate != null) {
                delegate.onBeaconDiscovered(new KBeacon[]{beacon});
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            if (delegate != null) {
                delegate.onScanFailed(errorCode);
            }
        }
    };

    private KBeaconsMgr() {
    }

    public static synchronized KBeaconsMgr sharedBeaconManager(Context context) {
        if (instance == null) {
            instance = new KBeaconsMgr();
        }
        return instance;
    }

    public void setScanMinRssiFilter(int rssi) {
        minRssi = rssi;
    }

    /**
     * A mask of advertisement types; the stand-in decodes the iBeacon type (4) only.
     */
    public void setScanAdvTypeFilter(int type) {
        advTypeFilter = type;
    }

    /**
     * One of ScanSettings' scan modes.
     */
    public void setScanMode(int mode) {
        scanMode = mode;
    }

    /**
     * 0 when the scan started.
     */
    public int startScanning() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled() || adapter.getBluetoothLeScanner() == null) {
            return SCAN_ERROR_BLE_NOT_ENABLE;
        }
        scanner = adapter.getBluetoothLeScanner();
        scanner.startScan(null, new ScanSettings.Builder().setScanMode(scanMode).build(), scanCallback);
        return 0;
    }

    public void stopScanning() {
        if (scanner != null) {
            scanner.stopScan(scanCallback);
            scanner = null;
        }
    }

    public void clearBeacons() {
        synchronized (beacons) {
            beacons.clear();
        }
    }
}
