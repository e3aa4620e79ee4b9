/*
 * Pairs a bracelet's latest Bracelet reading with the time it was last seen. setBracelet replaces
 * both together, and BraceletService checks that time against its disconnect timeout.
 */
package com.calvirix.driver.bracelet;

import com.calvirix.driver.models.Bracelet;

public class BraceletFound {
    public long timeStamp;
    public Bracelet bracelet;

    public BraceletFound(long foundedTime, Bracelet bracelet) {
        this.timeStamp = foundedTime;
        this.bracelet = bracelet;
    }

    public void setBracelet(long foundTime, Bracelet bracelet) {
        this.timeStamp = foundTime;
        this.bracelet = bracelet;
    }

    public long getFoundedTime() {
        return timeStamp;
    }

    @Override
    public String toString() {

        return "BraceletFound{" +
                "Mac address='" + bracelet.Id + '\'' +
                ", Temp=" + bracelet.Temp +
                '}';
    }

    public long getId() {
        // Reads the Id as hexadecimal, e.g. "A1B2" gives 41394; an Id containing colons or other
        // non-hex characters throws NumberFormatException.
        return Long.parseLong(bracelet.Id, 16);
    }
}
