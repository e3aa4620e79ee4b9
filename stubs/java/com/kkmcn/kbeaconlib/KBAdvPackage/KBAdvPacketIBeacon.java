// SHELL: signatures only, so that the tree compiles; the issue that owns it writes the real stand-in.
package com.kkmcn.kbeaconlib.KBAdvPackage;

public class KBAdvPacketIBeacon extends KBAdvPacketBase {
    public String getUuid() {
        return null;
    }

    public int getMajorID() {
        return 0;
    }

    public int getMinorID() {
        return 0;
    }

    public int getRefTxPower() {
        return 0;
    }
}
