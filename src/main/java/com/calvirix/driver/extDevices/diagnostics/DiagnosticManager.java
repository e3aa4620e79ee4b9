package com.calvirix.driver.extDevices.diagnostics;

import android.content.Intent;

import com.calvirix.driver.WliDriverApplication;
import com.calvirix.driver.ui.jbus.DiagnosticsFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the diagnostic codes the vehicle unit last reported as active. Each new list is announced
 * with the DiagnosticDataReceive broadcast, which refreshes the JBus screen.
 */
public class DiagnosticManager {
    private static final DiagnosticManager instance = new DiagnosticManager();

    private volatile List<DiagnosticItem> list = new ArrayList<>();

    public static DiagnosticManager instance() {
        return instance;
    }

    public List<DiagnosticItem> getList() {
        return list;
    }

    public void setList(List<DiagnosticItem> list) {
        this.list = list;
        WliDriverApplication.getApp().sendBroadcast(new Intent(DiagnosticsFragment.ACTION_DiagnosticDataReceive));
    }
}
