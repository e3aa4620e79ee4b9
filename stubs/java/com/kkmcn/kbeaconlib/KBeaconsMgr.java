// SHELL: signatures only, so that the tree compiles; the issue that owns it writes the real stand-in.
package com.kkmcn.kbeaconlib;

import android.content.Context;

public class KBeaconsMgr {
    public interface KBeaconMgrDelegate {
        void onBeaconDiscovered(KBeacon[] beacons);

        void onCentralBleStateChang(int state);

        void onScanFailed(int errorCode);
    }

    public KBeaconMgrDelegate delegate;

    public static KBeaconsMgr sharedBeaconManager(Context context) {
        return new KBeaconsMgr();
    }

    public void setScanMinRssiFilter(int rssi) {
    }

    public void setScanAdvTypeFilter(int type) {
    }

    public void setScanMode(int mode) {
    }

    public int startScanning() {
        return 0;
    }

    public void stopScanning() {
    }

    public void clearBeacons() {
    }
}
