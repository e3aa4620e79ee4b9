/*
 * Holds one KBeacon sighting in the shared BeaconFound fields and turns it into a BeaconForm for
 * reporting. setBeacon reads the beacon's iBeacon advertisement packet for the major, minor and
 * UUID. Only for beacons passing isOurBeacon and isBeaconSupported does it then refresh battery,
 * signal strength and location. getBeaconForm copies those fields, plus humidity and door state
 * held in the base class, together with the current driver, MDT and vehicle from PreferenceUtil.
 */
package com.calvirix.driver.beacons;

import com.kkmcn.kbeaconlib.KBAdvPackage.KBAdvPacketIBeacon;
import com.kkmcn.kbeaconlib.KBeacon;
import com.calvirix.driver.utils.PreferenceUtil;

class kBeaconFound extends BeaconFound {
    private static final char[] HEX_ARRAY = "0123456789ABCDEF".toCharArray();


    public kBeaconFound(long foundedTime, KBeacon beacon) {
        super(foundedTime, beacon);
    }

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("BeaconFound{")
                .append("Mac address='").append(macAddress).append('\'')
                .append(", id=").append(id)
                .append(", rssi=").append( rssi)
                .append(", Battery percent=").append(batteryPercentage<0? "''" : batteryPercentage)
                .append(", foundedTime=").append(foundedTime)
                .append(", shownTime=").append(shownTime)
                .append('}');

        return sb.toString();
    }



    @Override
    public void setBeacon(long foundedTime, KBeacon rs) {
        shownTime = foundedTime;

        // Unlike signal and battery, the MAC address is taken from every beacon, supported or not.
        macAddress = rs.getMac();
        // advertisement type 4 is the iBeacon packet
        KBAdvPacketIBeacon foundedPacket =   (KBAdvPacketIBeacon)rs.getAdvPacketByType(4);

        getDeviceIdFromMinorAndMajorToId(foundedPacket);
        // Major with bit 15 cleared, e.g. 0x8003 gives group 3.
        groupIdNumber = foundedPacket.getMajorID() & ~0x8000;

        UUID = foundedPacket.getUuid();


        // First eight characters of the UUID text, matching the eight-hex-digit prefix isOurBeacon
        // expects.
        startUUID = foundedPacket.getUuid().substring(0, 8);
        if (isOurBeacon()) {
            if (isBeaconSupported()) {

                // When reading the beacon's battery throws, a non-negative reference power from
                // the packet is used instead; otherwise the old value is kept.
                try {
                    batteryPercentage = rs.getBatteryPercent();
                }
                catch (Exception e)
                {
                    if (foundedPacket.getRefTxPower() >=0)
                    {
                        batteryPercentage =foundedPacket.getRefTxPower();
                    }
                }
                rssi = rs.getRssi();

                setLocation();
            }
        }


    }

    private void getDeviceIdFromMinorAndMajorToId(KBAdvPacketIBeacon rs) {
        // Major in the high 16 bits and minor in the low bits, e.g. major 3 and minor 5 give
        // 196613.
        id = (long) (rs.getMajorID()) << 16;
        id += rs.getMinorID();
    }


    public long getId() {
        return id;
    }

    public int getGroupIdNumber() {
        return groupIdNumber;
    }

    public int getBatteryPercentage() {
        return batteryPercentage;
    }


    public double getTemperature() {
        return -127;
    }

    @Override
    public boolean isOurBeacon() {
        return startUUID.equalsIgnoreCase("FDA50693");
    }

    @Override
    public boolean isBeaconSupported() {
        return UUID.equalsIgnoreCase("FDA50693-A4E2-4FB1-AFCF-C6EB07647825");
    }

    @Override
    public long getFoundedTime() {
        return foundedTime;
    }


    public static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            // Masking turns a negative byte into 0..255 before it is split into two hex digits.
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = HEX_ARRAY[v >>> 4];
            hexChars[j * 2 + 1] = HEX_ARRAY[v & 0x0F];
        }
        return new String(hexChars);
    }

    public static long[] hexStringToByteArray(String s) {
        int len = s.length();
        long[] data = new long[len / 2];
        // Each pair of hex digits becomes one value, e.g. "0A1F" gives {10, 31}; an odd-length
        // string throws.
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (long) ((Character.digit(s.charAt(i), 16) << 4)
                    + Character.digit(s.charAt(i + 1), 16));
        }
        return data;
    }

    public int getRssi() {
        return rssi;
    }

    @Override
    public BeaconForm getBeaconForm(int inType, long inReadTime) {

        BeaconForm beaconForm = new BeaconForm();
        beaconForm.id = getId();


        beaconForm.rssi = rssi;


        beaconForm.driverId = PreferenceUtil.getDriverId();

        beaconForm.mdtId = PreferenceUtil.getSelectedMdtId();
        beaconForm.truckNumber = PreferenceUtil.getSelectedVehicle() != null ? PreferenceUtil.getSelectedVehicle().vehicleId : "";


        beaconForm.time = inReadTime;
        beaconForm.status = inType;
        beaconForm.temp = getTemperature();

        beaconForm.batteryPercentage = getBatteryPercentage();
        beaconForm.lat = lat;
        beaconForm.lon = lon;

        // Humidity and door fields are copied from the base class as they stand; setBeacon does
        // not set them.
        beaconForm.humidity = humidity;
        beaconForm.isDoorSensorChanged = isDoorSensorChanged;

        beaconForm.doorTamperStatus = doorTamperStatus;
        beaconForm.doorMagnetStatus = doorMagnetStatus;


        return beaconForm;
    }



}
