// Stand-in for KKM's KBeacon library (com.kkmcn.kbeaconlib), which no registry serves: only the
// members this app calls, written from its callers.
package com.kkmcn.kbeaconlib.KBAdvPackage;

import java.util.Locale;

/**
 * An iBeacon advertisement: Apple manufacturer data 02 15, 16-byte UUID, big-endian major and
 * minor, then the signed measured power.
 */
public class KBAdvPacketIBeacon extends KBAdvPacketBase {
    private final String uuid;
    private final int majorID;
    private final int minorID;
    private final int refTxPower;

    private KBAdvPacketIBeacon(String uuid, int majorID, int minorID, int refTxPower) {
        this.uuid = uuid;
        this.majorID = majorID;
        this.minorID = minorID;
        this.refTxPower = refTxPower;
    }

    /**
     * Decodes the manufacturer data of company 0x004C (without the company id); null when it is
     * no iBeacon packet.
     */
    public static KBAdvPacketIBeacon parse(byte[] data) {
        if (data == null || data.length < 23 || data[0] != 0x02 || data[1] != 0x15) {
            return null;
        }
        StringBuilder hex = new StringBuilder();
        for (int i = 2; i < 18; i++) {
            hex.append(String.format(Locale.US, "%02X", data[i]));
            if (i == 5 || i == 7 || i == 9 || i == 11) hex.append('-');
        }
        return new KBAdvPacketIBeacon(hex.toString(),
                ((data[18] & 0xFF) << 8) | (data[19] & 0xFF),
                ((data[20] & 0xFF) << 8) | (data[21] & 0xFF),
                data[22]);
    }

    public String getUuid() {
        return uuid;
    }

    public int getMajorID() {
        return majorID;
    }

    public int getMinorID() {
        return minorID;
    }

    public int getRefTxPower() {
        return refTxPower;
    }
}
