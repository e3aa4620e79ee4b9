// SHELL: signatures only, so that the tree compiles; the issue that owns it writes the real stand-in.
package com.kkmcn.kbeaconlib;

import com.kkmcn.kbeaconlib.KBAdvPackage.KBAdvPacketBase;

public class KBeacon {
    public String getMac() {
        return null;
    }

    public int getRssi() {
        return 0;
    }

    public int getBatteryPercent() {
        return 0;
    }

    public KBAdvPacketBase getAdvPacketByType(int type) {
        return null;
    }
}
