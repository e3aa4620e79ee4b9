/*
 * getPresentation builds an HTML summary of one code. It chooses a name table by codeType: the SPN
 * table for J1939, the PID table, or for SIDs the Commons table or the per-subsystem table picked
 * by the MID in sourceAddress. It then adds the FMI, the named source address and an inactive
 * marker. Codes or MIDs missing from their tables show as the Unknown string.
 */
package com.calvirix.driver.extDevices.diagnostics;

import com.calvirix.driver.R;
import com.calvirix.driver.WliDriverApplication;

import java.util.HashMap;
import java.util.Map;

/**
 * One diagnostic trouble code of the vehicle unit. codeType 0 is a J1939 SPN from the controller
 * at source address sa; 1 a J1708 PID and 2 a J1708 SID from the module with MID sa.
 */
public class DiagnosticItem {
    /**
     * SIDs below 0x97 are numbered per subsystem: the MID that reports one picks its table.
     */
    private static final Map<Integer, HashMap<Integer, String>> SID_TABLES = new HashMap<>();

    static {
        // Each call maps every listed MID to the same shared table. A MID passed twice would keep
        // only the table from its last call.
        putSidTable(SIDs.Engines, 0x80, 0xAF, 0xB7);
        putSidTable(SIDs.Transmissions, 0x82, 0xB0, 0xDF);
        putSidTable(SIDs.Brakes, 0x88, 0x89, 0x8A, 0x8B, 0xF6, 0xF7);
        putSidTable(SIDs.InstrumentPanel, 0x8C, 0xEA);
        putSidTable(SIDs.VehicleManagement, 0x8E, 0xBB, 0xBC);
        putSidTable(SIDs.FuelSystem, 0x8F);
        putSidTable(SIDs.CabClimateControl, 0x92, 0xC8);
        putSidTable(SIDs.Suspension, 0x96, 0x97);
        putSidTable(SIDs.ParkBrakeController, 0x9D);
        putSidTable(SIDs.VehicleNavigation, 0xA2);
        putSidTable(SIDs.VehicleSecurity, 0xA3);
        putSidTable(SIDs.Tire, 0xA6, 0xA7, 0xA8, 0xA9, 0xBA);
        putSidTable(SIDs.ParticulateTrap, 0xB1);
        putSidTable(SIDs.VehicleSensorsToDataConverter, 0xB2);
        putSidTable(SIDs.RefrigerantManagementSystems, 0xBE);
        putSidTable(SIDs.TractorTrailerBridge, 0xD9, 0xDA);
        putSidTable(SIDs.CollisionAvoidanceSystems, 0xDB);
        putSidTable(SIDs.DrivelineRetarder, 0xDE);
        putSidTable(SIDs.SafetyRestraintSystem, 0xE8, 0xFE);
        putSidTable(SIDs.ForwardRoadImageProcessor, 0xF8);
        putSidTable(SIDs.BrakeStrokeAlertMonitor, 0xFD);
    }

    private static void putSidTable(HashMap<Integer, String> table, int... mids) {
        for (int mid : mids) SID_TABLES.put(mid, table);
    }

    /**
     * For J1939 this is the source address; for J1708 it is the MID, which also selects the SID
     * table.
     */
    private final int sourceAddress;
    private final boolean active;
    private final int fmiValue;
    private final int itemId;
    private final int codeType;

    public DiagnosticItem(int sourceAddress, boolean active, int fmiValue, int itemId, int codeType) {
        this.sourceAddress = sourceAddress;
        this.active = active;
        this.fmiValue = fmiValue;
        this.itemId = itemId;
        this.codeType = codeType;
    }

    /**
     * HTML, e.g. "<b>SPN 110:</b> Engine Coolant Temperature<br/><b>FMI:</b> 0<br/><b>SA:</b>
     * Engine #1 (0)"; a code missing from its table shows as unknown.
     */
    public String getPresentation() {
        String res;
        switch (codeType) {
            case 0:
                // The SPN table is loaded through SPNs.instance with the application context; PIDs
                // and SIDs are static tables.
                res = "<b>SPN " + itemId + ":</b> " + name(SPNs.instance(WliDriverApplication.getApp()).Values);
                break;
            case 1:
                res = "<b>PID " + itemId + ":</b> " + name(PIDs.Values);
                break;
            case 2:
                // For example, SID 0x10 from MID 0x80 is looked up in Engines. SID 0x97 or above
                // always uses Commons, whatever the MID. A MID with no entry gives a null table
                // and so Unknown.
                res = "<b>SID " + itemId + ":</b> " + name(itemId >= 0x97 ? SIDs.Commons : SID_TABLES.get(sourceAddress));
                break;
            default:
                // An unknown codeType returns only the Unknown string, without the FMI or source
                // lines.
                return WliDriverApplication.getApp().getString(R.string.Unknown);
        }
        res += "<br/><b>FMI:</b> " + fmiValue
                + "<br/>" + SourceAddress.getString(codeType == 0 ? 0 : 1, sourceAddress) + " (" + sourceAddress + ")";
        if (!active) res += " (not active)";
        return res;
    }

    private String name(Map<Integer, String> table) {
        // Both a null table and an id missing from the table fall through to Unknown.
        String name = table == null ? null : table.get(itemId);
        return name != null ? name : WliDriverApplication.getApp().getString(R.string.Unknown);
    }
}
