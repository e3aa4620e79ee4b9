/*
 * Plain holder for four integer fields of one diagnostic value, with no behaviour.
 */
package com.calvirix.driver.extDevices;

public class DiagnosticValue {
	public int DataChar;
	public int MidSa;
	public int JBusType;
	public int PidSid;
}
