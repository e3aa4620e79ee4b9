// SHELL: signatures only, so that the tree compiles; the issue that owns it writes the real stand-in.
package com.qindachang.bluetoothle;

import android.bluetooth.BluetoothDevice;

import com.qindachang.bluetoothle.exception.ScanBleException;
import com.qindachang.bluetoothle.scanner.ScanRecord;
import com.qindachang.bluetoothle.scanner.ScanResult;

import java.util.List;

public abstract class OnLeScanListener {
    public abstract void onScanResult(BluetoothDevice device, int rssi, ScanRecord scanRecord);

    public abstract void onBatchScanResults(List<ScanResult> results);

    public abstract void onScanCompleted();

    public abstract void onScanFailed(ScanBleException e);
}
