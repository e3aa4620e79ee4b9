// Stand-in for KKM's KBeacon library (com.kkmcn.kbeaconlib), which no registry serves: only the
// members this app calls, written from its callers.
package com.kkmcn.kbeaconlib;

import com.kkmcn.kbeaconlib.KBAdvPackage.KBAdvPacketBase;
import com.kkmcn.kbeaconlib.KBAdvPackage.KBAdvPacketIBeacon;

/**
 * A beacon seen by KBeaconsMgr, with its last signal strength and iBeacon packet.
 */
public class KBeacon {
    /** Advertisement type of the iBeacon packet. */
    static final int ADV_TYPE_IBEACON = 4;

    private final String mac;
    int rssi;
    KBAdvPacketIBeacon iBeacon;

    KBeacon(String mac) {
        this.mac = mac;
    }

    public String getMac() {
        return mac;
    }

    public int getRssi() {
        return rssi;
    }

    /**
     * The battery level comes from KKM's own system packet, which the stand-in does not decode.
     */
    public int getBatteryPercent() {
        throw new IllegalStateException("battery level not advertised");
    }

    /**
     * The last packet of that type, or null when none was seen.
     */
    public KBAdvPacketBase getAdvPacketByType(int type) {
        return type == ADV_TYPE_IBEACON ? iBeacon : null;
    }
}
