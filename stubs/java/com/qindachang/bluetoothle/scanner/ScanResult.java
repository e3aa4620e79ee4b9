/*
 * Stand-in for the unserved BLE library com.qindachang:BluetoothLELibrary (ScanResult), with only
 * the members the app calls: a found device with its advertisement, from Android's scan result.
 */
package com.qindachang.bluetoothle.scanner;

import android.bluetooth.BluetoothDevice;

public class ScanResult {
    private final android.bluetooth.le.ScanResult result;

    public ScanResult(android.bluetooth.le.ScanResult result) {
        this.result = result;
    }

    public BluetoothDevice getDevice() {
        return result.getDevice();
    }

    public ScanRecord getScanRecord() {
        android.bluetooth.le.ScanRecord record = result.getScanRecord();
        return new ScanRecord(record == null ? new byte[0] : record.getBytes());
    }

    public int getRssi() {
        return result.getRssi();
    }
}
