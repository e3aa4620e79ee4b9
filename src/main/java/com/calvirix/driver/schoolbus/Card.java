/*
 * Holds one scanned card's id and its UTC time for a StopForm.
 */
package com.calvirix.driver.schoolbus;

public class Card {
    public String id;
    public long utcTime;
}
