/*
 * Mutable store for the latest J-Bus engine readings, with -1 meaning unknown for numeric fields.
 * Setters record readings, getJBusValuesStr renders the known ones as a comma-separated key:value
 * line, and JBusInfoForm.createForm reads the getters to build a report. setVehicleState takes
 * effect only while setJbusStatus has stored 0, and clearData puts the core readings back to
 * unknown.
 */
package com.calvirix.driver.extDevices;

import java.util.ArrayList;
import java.util.Locale;

public class JBusValues {

	public static final int ENGINE_NA = 0xFF;
	// keys
	public static final String KEY_VEHICLE_ID = "vid";
	public static final String KEY_ENG_STATE = "eng";
	public static final String KEY_MPH = "mph";
	public static final String KEY_RPM = "rpm";
	public static final String KEY_ODOMETER = "odo";
	public static final String KEY_ENG_LOAD = "engL";
	public static final String KEY_OIL_PRUSSURE = "oilP";
	public static final String KEY_FUEL_USED = "flUse";
	public static final String KEY_FUEL_TANK1 = "ful1";
	public static final String KEY_FUEL_TANK2 = "ful2";
	public static final String KEY_ENG_HOURS = "engH";

	public static final int VEHICLE_NA = -1;
	public static final int VEHICLE_OFF = 0;
	public static final int VEHICLE_ON = 1;
	public static final int VEHICLE_MOVING = 2;
	public static final int VEHICLE_STOPPED = 3;

	public static final int	ENGINE_OFF = 0;

	/**
	 * Neither constructor sets engineTemp or batteryLevel, so they start at 0.0 and createForm
	 * treats them as known.
	 */
	private double engineTemp;

	private double batteryLevel;

	private int vehicleState;
	private float mph;
	private int rpm;
	private double odometerMiles;
	private int engineLoad;
	private int engineOilPressure;
	private long fuelUsedGl;
	private int fuelLeftMain;
	private int fuelLeftSec;
	private long engineHours;
	private String vehicleID;
	private String diagStr;
	/**
	 * Raised by setDiagnostics when the diagnostic text changes; only setNeedSend lowers it.
	 */
	private boolean needSend;
	private int jbusStatus;
	private int lastKnownEngineStatus;

	public ArrayList<DiagnosticValue> diagnosticValues = new ArrayList<>();

	public JBusValues() {
		vehicleState = VEHICLE_NA;
		mph = -1;
		rpm = -1;
		odometerMiles = -1;
		engineLoad = -1;
		engineOilPressure = -1;
		fuelUsedGl = -1;
		fuelLeftMain = -1;
		fuelLeftSec = -1;
		engineHours = -1;
		vehicleID = null;
		diagStr = "";
		needSend = false;
		jbusStatus = -1;
		lastKnownEngineStatus = JBusValues.ENGINE_OFF;
	}

	/**
	 * Copies the readings, vehicle ID and diagnostic text only; engineTemp, batteryLevel,
	 * needSend, jbusStatus and lastKnownEngineStatus take Java defaults and diagnosticValues
	 * starts as a new empty list.
	 */
	public JBusValues(JBusValues jd) {
		vehicleState = jd.vehicleState;
		mph = jd.mph;
		rpm = jd.rpm;
		odometerMiles = jd.odometerMiles;
		engineLoad = jd.engineLoad;
		engineOilPressure = jd.engineOilPressure;
		fuelUsedGl = jd.fuelUsedGl;
		fuelLeftMain = jd.fuelLeftMain;
		fuelLeftSec = jd.fuelLeftSec;
		engineHours = jd.engineHours;
		vehicleID = jd.vehicleID;
		diagStr = jd.diagStr;
	}

	public double getEngineTemp() {
		return engineTemp;
	}

	public void setEngineTemp(double engineTemp) {
		this.engineTemp = engineTemp;
	}

	public double getBatteryLevel() {
		return batteryLevel;
	}

	public void setBatteryLevel(double batteryLevel) {
		this.batteryLevel = batteryLevel;
	}

	/**
	 * Engine state always comes first and the odometer is always present (0 when unknown); other
	 * keys appear only when known, with mph truncated. State ON, mph 55.7, rpm 1400, odometer
	 * 1234.5 and the rest unknown give "eng:ON,mph:55,rpm:1400,odo:1234.50".
	 */
	public String getJBusValuesStr() {

		String s = KEY_ENG_STATE+ ":"+getEngineStateStr();
		if(mph >= 0)
			s+= ","+KEY_MPH+ ":"+(int)mph;
		if(rpm >= 0)
			s+= ","+KEY_RPM+ ":"+rpm;
		if(odometerMiles >= 0) {
			s += "," + KEY_ODOMETER + ":" + getOdometerMilesStr();
		}
		else
			s += "," + KEY_ODOMETER + ":0";
		if(engineLoad >= 0)
			s+= ","+KEY_ENG_LOAD+ ":"+engineLoad;
		if(engineOilPressure >= 0)
			s+= ","+KEY_OIL_PRUSSURE+ ":"+engineOilPressure;
		if(fuelUsedGl >= 0)
			s+= ","+KEY_FUEL_USED+ ":"+fuelUsedGl;
		if(fuelLeftMain >= 0)
			s+= ","+KEY_FUEL_TANK1+ ":"+fuelLeftMain;
		if(fuelLeftSec >= 0)
			s+= ","+KEY_FUEL_TANK2+ ":"+fuelLeftSec;
		if(engineHours >= 0)
			s+= ","+KEY_ENG_HOURS+ ":"+getEngineHoursStr();
		if(vehicleID != null && vehicleID.length() > 0)
			s+= ","+KEY_VEHICLE_ID+ ":"+vehicleID;
		return s;
	}
	public String getEngineHoursStr() {
		return UnitConnectorBase.getEngineHoursSecStr(engineHours);
	}

	/**
	 * Multiplies the minute count by 60 before the same formatter getEngineHoursStr uses, so 90 is
	 * passed as 5400.
	 */
	public static String getEngineHoursMinStr(long engineHoursMin) {
		return UnitConnectorBase.getEngineHoursSecStr(engineHoursMin * 60);
	}

	public String getEngineStateStr() {
		return getEngineStateStr(vehicleState);
	}

	/**
	 * 0 maps to OFF, 1 to 3 to ON, and anything else, including -1, to NA.
	 */
	public static String getEngineStateStr(int engineState) {
		switch (engineState) {
			case VEHICLE_OFF:
				return "OFF";
			case VEHICLE_ON:
			case VEHICLE_MOVING:
			case VEHICLE_STOPPED:
				return "ON";
			default:
				return "NA";
		}
	}

	/**
	 * Zero rpm is OFF, any positive rpm ON, and -1 NA.
	 */
	public void calculateEngineStateByRPM() {
		if (rpm == 0)
			vehicleState = VEHICLE_OFF;
		else if (rpm > 0)
			vehicleState = VEHICLE_ON;
		else
			vehicleState = VEHICLE_NA;
	}

	public int getVehicleState() {
		return vehicleState;
	}

	/**
	 * Ignored unless the status is 0. Positive states record the engine as last on (1) and 0 as
	 * off; a negative state is stored but leaves the last known engine status unchanged.
	 */
	public void setVehicleState(int vehicleState) {
		if(isJbusConnected()) {
			this.vehicleState = vehicleState;
			if (vehicleState > VEHICLE_OFF)
				setLastKnownEngineStatus(1);
			else if (vehicleState == VEHICLE_OFF)
				setLastKnownEngineStatus(JBusValues.ENGINE_OFF);
		}
	}

	public int getMph() {
		return (int)mph;
	}

	/**
	 * The -1 unknown value passes through unchanged; otherwise 60 mph becomes about 26.82 m/s.
	 */
	public double getSpeedMps() {
		if (mph == -1)
			return mph;
		// miles per hour to meters per second
		return mph * 0.44704;
	}

	/**
	 * Readings above 120 become -1, so 130 reads back as -1 while 120 is kept.
	 */
	public void setMph(float mph) {
		if(mph <= 120)
			this.mph = mph;
		else
			this.mph = -1;
	}

	public int getRpm() {
		return rpm;
	}

	public void setRpm(int rpm) {
		this.rpm = rpm;
	}

	public double getOdometerMiles() {
		return odometerMiles;
	}
	/**
	 * Locale.ENGLISH keeps '.' as the decimal separator whatever the device locale, so 1234.5
	 * gives "1234.50".
	 */
	public String getOdometerMilesStr() {
		if(odometerMiles < 0)
			return "NA";
		return ""+String.format(Locale.ENGLISH,"%.2f",odometerMiles);
	}

	public void setOdometerMiles(double odometerMiles) {
		this.odometerMiles = odometerMiles;
	}

	public int getEngineLoad() {
		return engineLoad;
	}

	public void setEngineLoad(int engineLoad) {
		this.engineLoad = engineLoad;
	}

	public int getEngineOilPressure() {
		return engineOilPressure;
	}

	public void setEngineOilPressure(int engineOilPressure) {
		this.engineOilPressure = engineOilPressure;
	}

	public long getFuelUsedGl() {
		return fuelUsedGl;
	}

	public void setFuelUsedGl(long fuelUsedGl) {
		this.fuelUsedGl = fuelUsedGl;
	}

	public int getFuelLeftMain() {
		return fuelLeftMain;
	}

	public void setFuelLeftMain(int fuelLeftMain) {
		this.fuelLeftMain = fuelLeftMain;
	}

	public int getFuelLeftSec() {
		return fuelLeftSec;
	}

	public void setFuelLeftSec(int fuelLeftSec) {
		this.fuelLeftSec = fuelLeftSec;
	}

	public long getEngineHours() {
		return engineHours;
	}

	public void setEngineHours(long engineHours) {
		this.engineHours = engineHours;
	}

	public String getVehicleID() {
		return vehicleID;
	}

	public void setVehicleID(String vehicleID) {
		this.vehicleID = vehicleID;
	}

	/**
	 * A null is stored as an empty string; needSend is raised only when the text differs from the
	 * stored one.
	 */
	public void setDiagnostics(String diag) {
		if (diag == null)
			diag = "";
		if(diagStr.compareTo(diag) != 0)
			needSend = true;
		this.diagStr = diag;
	}

	public boolean isNeedSend() {
		return needSend;
	}

	public void setNeedSend(boolean needSend) {
		this.needSend = needSend;
	}

	public String getDiagStr() {
		return diagStr;
	}

	/**
	 * Unlike setDiagnostics, this leaves needSend untouched.
	 */
	public void setDiagStr(String diagStr) {
		this.diagStr = diagStr;
	}

	public void setJbusStatus(int state) {
		jbusStatus = state;
	}

	public int getJbusStatus() {
		return jbusStatus;
	}
	/**
	 * The constructor and clearData both set the status to -1, so only an explicit 0 counts as
	 * connected.
	 */
	public boolean isJbusConnected() {
		return jbusStatus == 0;
	}

	/**
	 * A -1 in any of the four readings makes this false.
	 */
	public boolean isJbusAllDataAvailable() {
		return rpm > -1 && mph > -1 && odometerMiles > -1 && engineHours > -1;
	}

	public int getLastKnownEngineStatus() {
		return lastKnownEngineStatus;
	}

	public void setLastKnownEngineStatus(int lastKnownEngineStatus) {
		this.lastKnownEngineStatus = lastKnownEngineStatus;
	}

	public boolean isLastEngineOn() {
		return getLastKnownEngineStatus() == 1;
	}

	/**
	 * Vehicle state, fuel, load, pressure and diagnostics keep their values; setVehicleState has
	 * no effect until the status is set to 0 again.
	 */
	public void clearData() {
		rpm = -1;
		odometerMiles = -1;
		engineHours = -1;
		mph = -1;
		jbusStatus = -1;
	}
}
