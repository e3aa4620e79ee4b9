/*
 * Holds one telemetry reading parsed from a device reply and renders it compactly. convertToJsone
 * reshapes raw key=value reply text, clone takes a field-by-field snapshot, and toString(prev)
 * prints only fields that differ from an earlier snapshot, so a caller can keep the previous clone
 * and log just the changes.
 */
package com.calvirix.driver.extDevices;

@SuppressWarnings("unused")
public class DeviceResponse{

    public int State;
    public int V;
    public int Flg;
    public float Lat;
    public float Lon;
    public long ENGRUN;
    public long RPM;
    public long CLOST;
    public double ODO;

    /**
     * Strips every "OK", line feed and carriage return, turns each '=' into ':' and wraps the rest
     * in braces; for example "A=1,B=2\r\nOK" becomes "{A:1,B:2}".
     */
    public static String convertToJsone(String text) {
        text = text.replace("OK", "");
        text = text.replace("\n", "");
        text = text.replace("\r", "");

        text = text.replace("=", ":");

        text = String.format("{%s}", text);
        return text;
    }

    @Override
    public DeviceResponse clone() {
        DeviceResponse ret = new DeviceResponse();
        ret.State = this.State;
        ret.V = this.V;
        ret.ENGRUN = this.ENGRUN;
        ret.RPM = this.RPM;
        ret.CLOST = this.CLOST;
        ret.ODO = this.ODO;
        ret.Flg = this.Flg;
        ret.Lat = this.Lat;
        ret.Lon = this.Lon;
        return ret;
    }

    /**
     * With prev null every field is printed. Lon and Lat are omitted when equal to prev or when
     * neither Lat is 360; RPM, ENGRUN and ODO print only when they switch between -1 and another
     * value, so 900 after 850 prints nothing but 900 after -1 prints RPM=900.
     */
    public String toString(DeviceResponse prev) {
        StringBuilder sb = new StringBuilder();

        sb.append("{");

        if (prev != null && (State == prev.State)) {
            sb.append("");
        } else
            sb.append("State=").append(State);

        if (prev != null && (Flg == prev.Flg)) {
            sb.append("");
        } else
            sb.append(", Flg=").append(Flg);

        if (prev != null && (CLOST == prev.CLOST)) {
            sb.append("");
        } else
            sb.append(", CLOST=").append(CLOST);

        if (prev != null && (Lon == prev.Lon || (Lat != 360 && prev.Lat != 360))) {
            sb.append("");
        } else
            sb.append(", Lon=").append(Lon);

        if (prev != null && (Lat == prev.Lat || (Lat != 360 && prev.Lat != 360))) {
            sb.append("");
        } else
            sb.append(", Lat=").append(Lat);

        if (prev != null && (V == prev.V)) {
            sb.append("");
        } else
            sb.append(", V=").append(V);

        if (prev != null && ((RPM == -1 && prev.RPM == -1) || (RPM != -1 && prev.RPM != -1))) {
            sb.append("");
        } else
            sb.append(", RPM=").append(RPM);

        if (prev != null && ((ENGRUN == -1 && prev.ENGRUN == -1) || (ENGRUN != -1 && prev.ENGRUN != -1))) {
            sb.append("");
        } else
            sb.append(", ENGRUN=").append(ENGRUN);

        if (prev != null && ((ODO == -1 && prev.ODO == -1) || (ODO != -1 && prev.ODO != -1))) {
            sb.append("");
        } else
            sb.append(", ODO=").append(ODO);

        sb.append('}');
        return sb.toString();
    }
}
