// SHELL: signatures only, so that the tree compiles; the issue that owns it writes the real class.
package com.calvirix.driver.extDevices.diagnostics;

import java.util.ArrayList;
import java.util.List;

public class DiagnosticManager {
    private static final DiagnosticManager instance = new DiagnosticManager();

    public static DiagnosticManager instance() {
        return instance;
    }

    public List<DiagnosticItem> getList() {
        return new ArrayList<>();
    }

    public void setList(List<DiagnosticItem> list) {
    }
}
