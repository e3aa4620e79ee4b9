// SHELL: signatures only, so that the tree compiles; the issue that owns it writes the real stand-in.
package com.qindachang.bluetoothle;

import android.app.Activity;
import android.content.Context;

public class BluetoothLe {
    private static final BluetoothLe instance = new BluetoothLe();

    public static BluetoothLe getDefault() {
        return instance;
    }

    public void init(Context context, BluetoothConfig config) {
    }

    public boolean isSupportBluetooth() {
        return false;
    }

    public boolean isBluetoothOpen() {
        return false;
    }

    public void setOnScanListener(String tag, OnLeScanListener listener) {
    }

    public BluetoothLe setReportDelay(int millis) {
        return this;
    }

    public void startScan(Activity activity) {
    }

    public void stopScan() {
    }

    public void destroy(String tag) {
    }
}
