/*
 * Wraps a server status string; parse falls back to an empty instance instead of null, and isOK
 * matches "ok" ignoring case, so a missing Status is not OK.
 */
package com.calvirix.driver.models;

import com.calvirix.driver.utils.JsonUtils;

public class WliStatus {

	public String Status;

	public WliStatus() {}

	public static WliStatus parse(String json) {

		WliStatus status = JsonUtils.fromJson(json, WliStatus.class);

		if (status == null) {
			status = new WliStatus();
		}

		return status;
	}

	public boolean isOK()
	{
		return "ok".equalsIgnoreCase(this.Status);
	}
}
