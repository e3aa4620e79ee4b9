/*
 * Stand-in for the unserved BLE library com.qindachang:BluetoothLELibrary (OnLeScanListener), with
 * only the members the app calls.
 */
package com.qindachang.bluetoothle;

import android.bluetooth.BluetoothDevice;

import com.qindachang.bluetoothle.exception.ScanBleException;
import com.qindachang.bluetoothle.scanner.ScanRecord;
import com.qindachang.bluetoothle.scanner.ScanResult;

import java.util.List;

public abstract class OnLeScanListener {
    /** Each advertisement as the scanner sees it. */
    public abstract void onScanResult(BluetoothDevice device, int rssi, ScanRecord scanRecord);

    /** What one scan found during its report delay, handed on when the scan ends. */
    public abstract void onBatchScanResults(List<ScanResult> results);

    /** The scan has ended, after its batch. */
    public abstract void onScanCompleted();

    /** The scan could not run (Bluetooth off, or the scanner refused it). */
    public abstract void onScanFailed(ScanBleException e);
}
