/*
 * String codes for the two sensor kinds, rftag and digital.
 */
package com.calvirix.driver.models;

public class SensorTypes {
    public static final String RF_TAG = "rftag";
    public static final String DIGITAL = "digital";
}
