// SHELL: signatures only, so that the tree compiles; the issue that owns it writes the real stand-in.
package com.kkmcn.kbeaconlib.KBAdvPackage;

public class KBAdvPacketBase {
}
