/*
 * Report payload for one J-Bus sample, serialized by toJson. createForm scales raw JBusValues
 * readings into the report's units and fills only the engine and diagnostic fields; time,
 * position, identifiers and address stay at their defaults for the caller to set.
 */
package com.calvirix.driver.extDevices;

import com.calvirix.driver.utils.JsonUtils;

import java.util.ArrayList;

public class JBusInfoForm {

	public long mdtId;
	public long time;
	public double lat;
	public double lon;
	public double total_dist;
	public int speed;
	public int rpt_type;
	public int engine_speed;
	public int engine_time;
	public	double total_fuel;
	public	int prim_fuel_level;
	public	int sec_fuel_level;
	public	int engine_temp;
	public	int battery_level;
	public String truckNumber;
	public String country;
	public String state;
	public String city;
	public String address;
	public String driverId;
	public ArrayList<DiagnosticValue> diagnosticValues;

	public static JBusInfoForm createForm(JBusValues jdata){
		JBusInfoForm jbusInfoForm = new JBusInfoForm();
		// Odometer is divided by 100, so 12345 becomes 123.45; a negative source value is sent as
		// 0 rather than -1.
		if(jdata.getOdometerMiles() >= 0)
			jbusInfoForm.total_dist = (jdata.getOdometerMiles()/100);
		else
			jbusInfoForm.total_dist = 0;
		// Speed is doubled, so 55 becomes 110; here and below a negative source value becomes -1.
		if(jdata.getMph() >= 0)
			jbusInfoForm.speed = jdata.getMph()*2;
		else
			jbusInfoForm.speed = -1;
		// Multiplying by 0.25 and truncating turns 2002 into 500.
		if(jdata.getRpm() >= 0)
			jbusInfoForm.engine_speed = (int) (jdata.getRpm()*0.25);
		else
			jbusInfoForm.engine_speed = -1;
		if(jdata.getEngineHours() >= 0)
			jbusInfoForm.engine_time = (int) jdata.getEngineHours();
		else
			jbusInfoForm.engine_time = -1;
		// Ten gallons become about 37.85 liters.
		if(jdata.getFuelUsedGl() >= 0)
			jbusInfoForm.total_fuel = (double) jdata.getFuelUsedGl()*3.78541178; //in Liters
		else
			jbusInfoForm.total_fuel = -1;
		// Dividing by 0.5 doubles the level, so 40 becomes 80.
		if(jdata.getFuelLeftMain() >= 0)
			jbusInfoForm.prim_fuel_level = (int) (jdata.getFuelLeftMain() / 0.5);
		else
			jbusInfoForm.prim_fuel_level = -1;
		if(jdata.getFuelLeftSec() >= 0)
			jbusInfoForm.sec_fuel_level = (int) (jdata.getFuelLeftSec() / 0.5);
		else
			jbusInfoForm.sec_fuel_level = -1;
		if(jdata.getBatteryLevel() >= 0)
			jbusInfoForm.battery_level = (int) jdata.getBatteryLevel();
		else
			jbusInfoForm.battery_level = -1;
		if(jdata.getEngineTemp() >= 0)
			jbusInfoForm.engine_temp = (int) jdata.getEngineTemp();
		else
			jbusInfoForm.engine_temp = -1;
		// Shares the source's list rather than copying it, so later changes to that list show up
		// here.
		jbusInfoForm.diagnosticValues = jdata.diagnosticValues;
		return jbusInfoForm;
	}

	public String toJson() {
		return JsonUtils.toJson(this);
	}
}
