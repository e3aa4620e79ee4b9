// SHELL: signatures only, so that the tree compiles; the issue that owns it writes the real stand-in.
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
