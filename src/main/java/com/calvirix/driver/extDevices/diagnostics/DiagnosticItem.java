// SHELL: signatures only, so that the tree compiles; the issue that owns it writes the real class.
package com.calvirix.driver.extDevices.diagnostics;

public class DiagnosticItem {
    public DiagnosticItem(int sourceAddress, boolean active, int fmiValue, int itemId, int codeType) {
    }

    public String getPresentation() {
        return "";
    }
}
