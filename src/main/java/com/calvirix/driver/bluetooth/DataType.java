package com.calvirix.driver.bluetooth;

/**
 * Kind of a record a temperature tag hands over: none left, the current reading, or a stored one.
 */
public enum DataType {
    NONE, CURRENT, HISTORICAL;

    /**
     * The record's first byte: 0 none, 1 current, 2 historical; any other value counts as none.
     */
    public static DataType fromValue(byte value) {
        return value >= 0 && value < values().length ? values()[value] : NONE;
    }
}
