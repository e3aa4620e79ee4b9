/*
 * Stand-in for the unserved BLE library com.qindachang:BluetoothLELibrary (ScanRecord), with only
 * the members the app calls.
 */
package com.qindachang.bluetoothle.scanner;

public class ScanRecord {
    private final byte[] bytes;

    public ScanRecord(byte[] bytes) {
        this.bytes = bytes;
    }

    /** The raw advertisement and scan response, as received. */
    public byte[] getBytes() {
        return bytes;
    }
}
