/*
 * Abstract base for one detected beacon: the constructors store the detection time and pass the
 * raw scan data to the setBeacon/SetBeacon hooks that subclasses fill in, and getBeaconForm turns
 * the state into a report. Unknown readings default to -1, and coordinates default to 360, which
 * lies outside any valid latitude or longitude. BeaconService reads and changes status, shownTime,
 * the coordinates and the door-change flag to drive connect, disconnect and periodic reports.
 */
package com.calvirix.driver.beacons;

import android.location.Location;

import com.kkmcn.kbeaconlib.KBeacon;
import com.calvirix.driver.WliDriverApplication;
import com.calvirix.driver.gpstracking.RNYLocationManager;
import com.calvirix.driver.utils.Utils;

import org.altbeacon.beacon.Beacon;

public abstract class BeaconFound {

    /**
     * Time the beacon was first detected. BeaconService compares shownTime against it to decide
     * when a beacon counts as connected.
     */
    protected long foundedTime;

    protected String UUID;

    protected boolean isiBeacon = false;

    protected String startUUID;
    protected int groupIdNumber;
    protected long id;
    protected String macAddress;
    protected int rssi;
    protected double temp = -1;
    protected int batteryMv;

    protected int txPower = -1;
    protected int batteryPercentage = -1;
    protected double lat = 360;
    protected double lon = 360;
    protected double humidity = -1;
    protected int status; //0-disconnect, 1-connect, -1=not change
    /**
     * Last time the beacon was seen. BeaconService uses it for both the connect delay and the
     * disconnect and cleanup timeouts.
     */
    protected long shownTime;
    protected int doorSensorStatus = -1;
    protected int doorTamperStatus = -1;
    protected int doorMagnetStatus = -1;
    /**
     * Set when a door reading changes; BeaconService clears it after it queues a report, so each
     * change is sent once.
     */
    protected boolean isDoorSensorChanged = false;

    /**
     * Refreshes the position from the app's location manager. A position already set is kept
     * unless the beacon is connected, so a disconnected beacon keeps its first fix while a
     * connected one follows the vehicle. With no valid fix, both coordinates go back to 360.
     */
    protected void setLocation(){
        // keep an existing location unless the beacon is connected
        if(lat != 360 && status != BeaconForm.Status.CONNECT) return;
        boolean ret = false;
        RNYLocationManager locationManager = WliDriverApplication.getLocationManager();
        if (locationManager != null &&
                locationManager.hasValidLocation()) {
            Location location = locationManager.getLocation();
            lat = location.getLatitude();
            lon = location.getLongitude();
            ret = true;
        }
        if(!ret) {
            lon = 360;
            lat = 360;
        }
    }

    /**
     * Compares startUUID with a fixed prefix, ignoring case; a null or empty value gives false.
     */
    public boolean isOurBeacon(){
        return (!Utils.isNullOrEmpty(startUUID) && startUUID.
                equalsIgnoreCase("FDA50693"));
    }
    /**
     * Same check on the full UUID against one fixed value, ignoring case.
     */
    public boolean isBeaconSupported(){
        return (!Utils.isNullOrEmpty(UUID) && UUID.
                equalsIgnoreCase("FDA50693-A4E2-4FB1-AFCF-C6EB07647825"));
    }
    /**
     * The hook runs inside the base constructor, before subclass field initializers, so overrides
     * must not rely on subclass fields being initialized.
     */
    public BeaconFound(long foundedTime, KBeacon beacon){
        this.foundedTime = foundedTime;
        setBeacon(foundedTime, beacon);
    }
    public BeaconFound(long foundedTime, Beacon beacon){
        this.foundedTime = foundedTime;
        setBeacon(foundedTime, beacon);
    }

    public BeaconFound(long foundedTime, String startUUID, int groupIdNumber,
                       byte[] serviceData, byte[] macAddress, boolean isiBeacon){
        this.foundedTime = foundedTime;
        this.isiBeacon = isiBeacon;
        SetBeacon(foundedTime, startUUID, groupIdNumber, serviceData, macAddress);
    }

    /**
     * No-op by default; subclasses that parse raw service data and a MAC address override it.
     */
    public void SetBeacon(long foundedTime, String startUUID, int groupIdNumber,
                            byte[] serviceData, byte[] macAddress){}

    abstract public long getFoundedTime();

    public void setBeacon(long foundedTime, KBeacon beacon){
    }

    public void setBeacon(long time, Beacon beacon){
    }

    /**
     * Builds the report for the given status code and time; BeaconService passes the status that
     * the report should carry.
     */
    abstract public BeaconForm getBeaconForm(int status, long time);
}
