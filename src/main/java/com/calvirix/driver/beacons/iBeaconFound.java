/*
 * Holds one AltBeacon sighting in the shared BeaconFound fields and turns it into a BeaconForm for
 * reporting. setBeacon splits the beacon's three identifiers into a packed device id, a group
 * number, the full UUID and a hex prefix of its first four bytes. It then uses isOurBeacon and
 * isBeaconSupported to decide whether battery and location are filled in. getBeaconForm later
 * joins those fields with the current driver, MDT and vehicle read from PreferenceUtil.
 */
package com.calvirix.driver.beacons;

import com.calvirix.driver.utils.PreferenceUtil;

import java.util.Arrays;

import org.altbeacon.beacon.Beacon;

class iBeaconFound extends BeaconFound {
    private static final char[] HEX_ARRAY = "0123456789ABCDEF".toCharArray();


    public iBeaconFound(long foundedTime, Beacon beacon) {
        super(foundedTime, beacon);
    }

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("BeaconFound{")
                .append("Mac address='").append(macAddress).append('\'')
                .append(", id=").append(id)
                .append(", rssi=").append(rssi)
                .append(", Power=").append(txPower<0? "''" : txPower)
                .append(", foundedTime=").append(foundedTime)
                .append(", shownTime=").append(shownTime)
                .append('}');

        return sb.toString();
    }



    @Override
    public void setBeacon(long foundedTime, Beacon rs) {
        // shownTime takes the passed time; the inherited foundedTime field is not changed here.
        shownTime = foundedTime;

        getDeviceIdFromMinorAndMajorToId(rs);
        this.txPower = rs.getTxPower();
        // Clears bit 15 of the second identifier, so 0x8003 gives group 3, while the packed id
        // above keeps the full value.
        groupIdNumber = rs.getId2().toInt() & ~0x8000;

        UUID = rs.getId1().toString();


        // First four bytes of the UUID as uppercase hex; isOurBeacon compares this against its
        // eight-digit prefix.
        startUUID = bytesToHex(Arrays.copyOfRange(rs.getId1().toByteArray(), 0, 4));

        if (isOurBeacon()) {
            if (isBeaconSupported()) {

               // Battery comes from the power byte only for beacons whose manufacturer code is not
               // 0x0059 and whose power is above zero; otherwise the previous value stays.
               if (!hasTemp(rs) && rs.getTxPower()>0)
               {
                   batteryPercentage = rs.getTxPower();
               }


                setLocation();
            }
        }


    }

    public boolean hasTemp(Beacon rs)
    {
        return rs.getManufacturer()==0x0059;
    }

    private void getDeviceIdFromMinorAndMajorToId(Beacon rs) {
        // Packs the second identifier into the high 16 bits and the third into the low bits, e.g.
        // 3 and 5 give 3*65536+5 = 196613.
        id = (long) (rs.getId2().toInt()) << 16;
        id += rs.getId3().toInt();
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
            // Masking turns a negative byte into 0..255, so -1 becomes 255 and yields "FF".
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = HEX_ARRAY[v >>> 4];
            hexChars[j * 2 + 1] = HEX_ARRAY[v & 0x0F];
        }
        return new String(hexChars);
    }

    public static long[] hexStringToByteArray(String s) {
        int len = s.length();
        long[] data = new long[len / 2];
        // Each pair of hex digits becomes one value, e.g. "1aF0" gives {26, 240}; an odd-length
        // string throws at charAt(i + 1).
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (long) ((Character.digit(s.charAt(i), 16) << 4)
                    + Character.digit(s.charAt(i + 1), 16));
        }
        return data;
    }

    @Override
    public BeaconForm getBeaconForm(int inType, long inReadTime) {

        BeaconForm beaconForm = new BeaconForm();
        beaconForm.id = getId();


        beaconForm.rssi = rssi;


        beaconForm.driverId = PreferenceUtil.getDriverId();

        beaconForm.mdtId = PreferenceUtil.getSelectedMdtId();
        // With no selected vehicle the truck number is an empty string.
        beaconForm.truckNumber = PreferenceUtil.getSelectedVehicle() != null ? PreferenceUtil.getSelectedVehicle().vehicleId : "";


        beaconForm.time = inReadTime;
        beaconForm.status = inType;
        beaconForm.temp = getTemperature();

        beaconForm.batteryPercentage = getBatteryPercentage();
        beaconForm.lat = lat;
        beaconForm.lon = lon;

        return beaconForm;
    }
}
