// SHELL: signatures only, so that the tree compiles; the issue that owns it writes the real stand-in.
package com.qindachang.bluetoothle.scanner;

public class ScanRecord {
    public byte[] getBytes() {
        return null;
    }
}
