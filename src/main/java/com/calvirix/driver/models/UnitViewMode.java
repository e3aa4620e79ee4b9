/*
 * Integer codes choosing whether units show on a map or as a list.
 */
package com.calvirix.driver.models;

public class UnitViewMode {
    public static final int MAP = 0;
    public static final int LIST = 1;
}
