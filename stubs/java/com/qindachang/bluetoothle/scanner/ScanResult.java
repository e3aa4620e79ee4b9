// SHELL: signatures only, so that the tree compiles; the issue that owns it writes the real stand-in.
package com.qindachang.bluetoothle.scanner;

import android.bluetooth.BluetoothDevice;

public class ScanResult {
    public BluetoothDevice getDevice() {
        return null;
    }

    public ScanRecord getScanRecord() {
        return null;
    }

    public int getRssi() {
        return 0;
    }
}
