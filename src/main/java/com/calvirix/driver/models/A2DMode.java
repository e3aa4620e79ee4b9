/*
 * Int constants for the A2D mode: NONE is 0 and AMPERE is 1.
 */
package com.calvirix.driver.models;

public class A2DMode {
    public static final int NONE = 0;
    public static final int AMPERE = 1;
}
