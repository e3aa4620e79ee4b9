/*
 * Bit-flag permission kinds, distinct powers of two so they combine.
 */
package com.calvirix.driver.utils;

public interface Permission {
    int LOCATION = 0x01;
    int WRITE = 0x02;
}
