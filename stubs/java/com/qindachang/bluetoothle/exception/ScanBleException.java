// SHELL: signatures only, so that the tree compiles; the issue that owns it writes the real stand-in.
package com.qindachang.bluetoothle.exception;

public class ScanBleException extends Exception {
}
