/*
 * Holds one recorded location point in the row shape that LocationDatabaseHandler writes and
 * reads, plus state codes with their labels and drawables. Fields start at fixed defaults, such as
 * -1 for time, GPS time and speed and 360 for longitude, which lies outside real longitudes, so a
 * value that was never set stands apart from a loaded one. Four string setters turn null into an
 * empty string; the other setters store what they are given.
 */
package com.calvirix.driver.gpstracking.db;

import com.calvirix.driver.R;

public class LocationEntry implements Comparable<LocationEntry> {
    /**
     * Codes stored in the type column; getStringOfState and getDrawableOfState map them to a label
     * and an icon.
     */
    public static final int STATE_DRIVE = 0;
    public static final int STATE_STOP = 1;
    public static final int STATE_START_STOP = 2;
    public static final int STATE_END_STOP = 3;
    public static final int STATE_START_SERVICE = 4;
    public static final int STATE_UNKNOWN = -1;
    String _driver_id;
    double _altitude = 360;
    double _longitude = 360;
    double _latitude = 0;
    float _bearingDeg;
    long _time = -1;
    /**
     * No column in the handler's table holds the odometer, so it is back to 0 after a round trip
     * through the database.
     */
    double _odometer = 0;
    float _speed = -1;
    int _type;
    String _truckNum;
    String _gpsCity = "";
    String _gpsState = "";
    String _gpsAddress= "";
    String _gpsCountry= "";
    String  _gpsPostalCode= "";
    long _gpsTime = -1;
    String _jBus = "";
    String _diag = "";
    int _reason=6;
    String _stoppedSince = "";
    String alarmType = "";
    int _stopTime = 0;
    float totalDistance = 0;
    /**
     * Kept as an int, 0 by default, to match its INTEGER column; isTollRoad returns this int, not
     * a boolean.
     */
    int _isTollRoad = 0;
    public float getTotalDistance() {
        return totalDistance;
    }

    public void setTotalDistance(float totalDistance) {
        this.totalDistance = totalDistance;
    }

    public String getAlarmType() {
        return alarmType;
    }

    public void setAlarmType(String alarmType) {
        this.alarmType = alarmType;
    }

    public int isTollRoad() {
        return _isTollRoad;
    }

    public void setTollRoad(int tollRoad) {
        this._isTollRoad = tollRoad;
    }

    public int get_reason() {
        return _reason;
    }

    public void set_reason(int _reason) {
        this._reason = _reason;
    }

    public String get_stoppedSince() {
        return _stoppedSince;
    }

    public void set_stoppedSince(String _stoppedSince) {
        this._stoppedSince = _stoppedSince;
    }

    public int get_stopTime() {
        return _stopTime;
    }

    public void set_stopTime(int _stopTime) {
        this._stopTime = _stopTime;
    }

    /**
     * Compares with < and > instead of subtracting, since the difference of two longs cast to int
     * could overflow and flip the sign. Sorting by this gives oldest first, the reverse of the
     * order getAllLocationEntries returns.
     */
    @Override
    public int compareTo(LocationEntry une) {
        if (getTime() < une.getTime())
            return -1;
        else if (getTime() > une.getTime())
            return 1;
        else
            return 0;

    }

    public String getDriverID() {
        return _driver_id;
    }

    public void setDriverID(String driver_id) {
        _driver_id = driver_id;
    }

    public String getTruckNum() {
        return _truckNum;
    }

    public void setTruckNum(String truckNum) {

        _truckNum = truckNum;
    }
    public double getLongitude() {
        return _longitude;
    }

    public void setLongitude(double longitude) {
        _longitude = longitude;
    }

    public double getLatitude() {
        return _latitude;
    }

    public void setLatitude(double latitude) {
        _latitude = latitude;
    }

    public long getTime() {
        return _time;
    }

    public void setUtcTimeMs(long time) {
        _time = time;
    }

    public double getOdometer() {
        return _odometer;
    }

    /**
     * Any text that Double.parseDouble rejects leaves the odometer at 0, and so does null, whose
     * NullPointerException is caught the same way. For example, "12.5" gives 12.5 and "abc" gives
     * 0.
     */
    public void setOdometer(String odometer) {
        double odometerD=0;
        try {
            odometerD = Double.parseDouble(odometer);
        }catch (Exception e){

        }
        _odometer = odometerD;
    }

    public void setOdometer(double odometer) {
        _odometer = odometer;
    }

    public float getSpeed() {
        return _speed;
    }

    public void setSpeedMeterPerSec(float speed) {
        _speed = speed;
    }

    /**
     * Multiplies metres per second by 3.6 to get km/h, then divides by 1.609 to get miles per
     * hour: 10 m/s becomes 36 km/h, about 22.37 mph. The unset speed of -1 yields about -2.24.
     */
    public float getMph() {
        return _speed * 3.6f / 1.609f;
    }

    public double getAltitude() {
        return _altitude;
    }

    public void setAltitude(double altitude) {
        _altitude = altitude;
    }

    public float getBearingDeg() {
        return _bearingDeg;
    }

    public void setBearingDeg(float bearing) {
        _bearingDeg = bearing;
    }

    public int getType() {
        return _type;
    }

    public void setType(int type) {
        _type = type;
    }

    /**
     * STATE_UNKNOWN and any code not listed return an empty string.
     */
    public static String getStringOfState(int state) {
        switch (state) {
            case STATE_DRIVE:
                return "DRIVING";
            case STATE_STOP:
                return "STOPPED";
            case STATE_START_STOP:
                return "START-STOP";
            case STATE_END_STOP:
                return "END-STOP";
            case STATE_START_SERVICE:
                return "START-SERVICE";
            case STATE_UNKNOWN:
            default:
                return "";
        }//end switch
    }//end getStringOfState

    /**
     * STATE_START_SERVICE has no case here, so it, STATE_UNKNOWN and any other code get the
     * default wli_service drawable.
     */
    public static int getDrawableOfState(int state) {
        switch (state) {
            case STATE_DRIVE:
                return R.drawable.wli_service_drive;
            case STATE_STOP:
                return R.drawable.wli_service_stop;
            case STATE_START_STOP:
                return R.drawable.wli_service_start_stop;
            case STATE_END_STOP:
                return R.drawable.wli_service_start_drive;
            case STATE_UNKNOWN:
            default:
                return R.drawable.wli_service;
        }//end switch
    }//end getDrawableOfState

    public String getGpsAddress() {
        return _gpsAddress;
    }

    /**
     * Unlike the city, state, jBus and diag setters, the address, country and postal code setters
     * keep null as given, so their getters can return null after a NULL column is read.
     */
    public void setGpsAddress(String address) {
        this._gpsAddress = address;
    }

    public String getGpsCountry() {
        return _gpsCountry;
    }

    public void setGpsCountry(String country) {
        this._gpsCountry = country;
    }

    public String getGpsPostalCode() {
        return _gpsPostalCode;
    }

    public void setGpsPostalCode(String postalCode) {
        this._gpsPostalCode = postalCode;
    }

    public long getGpsTime() {
        return _gpsTime;
    }

    public void setGpsTime(long gpsTime) {
        this._gpsTime = gpsTime;
    }

    public String getGpsCity() {
        return _gpsCity;
    }

    public void setGpsCity(String city) {
        // Turning null into "" means getGpsCity never returns null, even when the handler reads a
        // NULL city column; setGpsState, setJBus and setDiag do the same.
        if (city == null) {
            this._gpsCity = "";
            return;
        }
        this._gpsCity = city;
    }

    public String getGpsState() {
        return _gpsState;
    }

    public void setGpsState(String state) {
        if (state == null) {
            this._gpsState = "";
            return;
        }
        this._gpsState = state;
    }

    public String getJBus() {
        return _jBus;
    }

    public void setJBus(String jBus) {
        if (jBus == null) {
            this._jBus = "";
            return;
        }
        this._jBus = jBus;
    }

    public String getDiag() {
        return _diag;
    }

    public void setDiag(String diag) {
        if (diag == null) {
            this._diag = "";
            return;
        }
        this._diag = diag;
    }


    /**
     * alarmType and totalDistance are left out, so two entries that differ only in those print the
     * same.
     */
    @Override
    public String toString() {
        return "LocationEntry{" +
                "driver_id='" + _driver_id + '\'' +
                ", truckNum='" + _truckNum + '\'' +
                ", altitude=" + _altitude +
                ", longitude=" + _longitude +
                ", latitude=" + _latitude +
                ", bearingDeg=" + _bearingDeg +
                ", time=" + _time +
                ", odometer=" + _odometer +
                ", speed=" + _speed +
                ", type=" + _type +
                ", gpsCity='" + _gpsCity + '\'' +
                ", gpsState='" + _gpsState + '\'' +
                ", gpsAddress='" + _gpsAddress + '\'' +
                ", gpsCountry='" + _gpsCountry + '\'' +
                ", gpsPostalCode='" + _gpsPostalCode + '\'' +
                ", gpsTime=" + _gpsTime +
                ", jBus='" + _jBus + '\'' +
                ", diag='" + _diag + '\'' +
                ", reason=" + _reason +
                ", stoppedSince='" + _stoppedSince + '\'' +
                ", stopTime=" + _stopTime +
                ", isTollRoad=" + _isTollRoad +
                '}';
    }
}
