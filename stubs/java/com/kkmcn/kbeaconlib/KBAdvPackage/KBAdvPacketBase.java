// Stand-in for KKM's KBeacon library (com.kkmcn.kbeaconlib), which no registry serves: only the
// members this app calls, written from its callers.
package com.kkmcn.kbeaconlib.KBAdvPackage;

/**
 * One decoded advertisement of a beacon.
 */
public class KBAdvPacketBase {
}
