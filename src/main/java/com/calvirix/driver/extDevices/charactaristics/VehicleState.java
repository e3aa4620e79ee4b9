/*
 * Maps vehicle state codes 0 to 4 to names; getById scans all constants and returns null for any
 * other code.
 */
package com.calvirix.driver.extDevices.charactaristics;

public enum VehicleState {
	POWER_DOWN(0), POWER_UP(1), START_TO_MOVE(2), STOPPED(3), INTERMEDIATE_LOG(4);

	int id;

	private VehicleState(int id) {
		this.id = id;
	}

	public int id() {
		return this.id;
	}

	static public VehicleState getById(int id) {
		for (VehicleState vState : VehicleState.values()) if (vState.id == id) return vState;
		return null;
	}
}
