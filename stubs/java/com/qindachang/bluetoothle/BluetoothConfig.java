/*
 * Stand-in for the unserved BLE library com.qindachang:BluetoothLELibrary (BluetoothConfig), with
 * only the members the app calls. The queue settings pace GATT writes, which this stand-in does not
 * make, so they are accepted and not used.
 */
package com.qindachang.bluetoothle;

public class BluetoothConfig {
    public static class Builder {
        public Builder enableQueueInterval(boolean enable) {
            return this;
        }

        public Builder setQueueIntervalTime(int millis) {
            return this;
        }

        public BluetoothConfig build() {
            return new BluetoothConfig();
        }
    }
}
