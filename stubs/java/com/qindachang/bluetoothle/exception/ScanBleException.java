/*
 * Stand-in for the unserved BLE library com.qindachang:BluetoothLELibrary (ScanBleException), with
 * only the members the app calls.
 */
package com.qindachang.bluetoothle.exception;

public class ScanBleException extends Exception {
    public ScanBleException(String message) {
        super(message);
    }
}
