/*
 * Stand-in for the unserved BLE library com.qindachang:BluetoothLELibrary (BluetoothLe), with only
 * the members the app calls. It scans through Android's BLE scanner, gathers what the scanner finds
 * for one report delay, then hands the batch to each listener and ends the scan.
 */
package com.qindachang.bluetoothle;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qindachang.bluetoothle.exception.ScanBleException;
import com.qindachang.bluetoothle.scanner.ScanResult;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BluetoothLe {
    private static final BluetoothLe instance = new BluetoothLe();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, OnLeScanListener> listeners = new LinkedHashMap<>();
    private final List<ScanResult> found = new ArrayList<>();
    private BluetoothAdapter adapter;
    private BluetoothLeScanner scanner;
    private ScanBleException failure;
    private int reportDelay = 10000;

    public static BluetoothLe getDefault() {
        return instance;
    }

    /**
     * The config is ignored here, unlike the library's init, which takes its settings from it.
     */
    public void init(Context context, BluetoothConfig config) {
        BluetoothManager manager = (BluetoothManager) context.getApplicationContext().getSystemService(Context.BLUETOOTH_SERVICE);
        adapter = manager == null ? null : manager.getAdapter();
    }

    public boolean isSupportBluetooth() {
        return adapter != null;
    }

    public boolean isBluetoothOpen() {
        return adapter != null && adapter.isEnabled();
    }

    public synchronized void setOnScanListener(String tag, OnLeScanListener listener) {
        listeners.put(tag, listener);
    }

    /** The time one scan gathers results before they are handed on as a batch. */
    public BluetoothLe setReportDelay(int millis) {
        reportDelay = millis;
        return this;
    }

    public synchronized void startScan(Activity activity) {
        stopScan();
        failure = null;
        scanner = isBluetoothOpen() ? adapter.getBluetoothLeScanner() : null;
        if (scanner == null) {
            failure = new ScanBleException("Bluetooth is off or not supported");
        } else {
            scanner.startScan(null, new ScanSettings.Builder().setReportDelay(reportDelay).build(), callback);
        }
        handler.postDelayed(endScan, reportDelay);
    }

    public synchronized void stopScan() {
        handler.removeCallbacks(endScan);
        if (scanner != null) {
            scanner.flushPendingScanResults(callback);
            scanner.stopScan(callback);
            scanner = null;
        }
    }

    public synchronized void destroy(String tag) {
        listeners.remove(tag);
    }

    private final Runnable endScan = () -> {
        List<OnLeScanListener> to;
        List<ScanResult> batch;
        ScanBleException failed;
        synchronized (this) {
            stopScan();
            to = new ArrayList<>(listeners.values());
            batch = new ArrayList<>(found);
            found.clear();
            failed = failure;
        }
        for (OnLeScanListener l : to) {
            if (failed != null) {
                l.onScanFailed(failed);
            } else {
                l.onBatchScanResults(batch);
                l.onScanCompleted();
            }
        }
    };

    private final ScanCallback callback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, android.bluetooth.le.ScanResult result) {
            ScanResult r = new ScanResult(result);
            synchronized (BluetoothLe.this) {
                found.add(r);
            }
            for (OnLeScanListener l : listenersNow()) {
                l.onScanResult(r.getDevice(), r.getRssi(), r.getScanRecord());
            }
        }

        @Override
        public void onBatchScanResults(List<android.bluetooth.le.ScanResult> results) {
            for (android.bluetooth.le.ScanResult result : results) {
                onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            synchronized (BluetoothLe.this) {
                failure = new ScanBleException("Scan failed: " + errorCode);
            }
        }
    };

    private synchronized List<OnLeScanListener> listenersNow() {
        return new ArrayList<>(listeners.values());
    }
}
