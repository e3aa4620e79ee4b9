/*
 * License record for a driver and group, with an expiry time in epoch milliseconds and an auth
 * token. Demo and dev accounts skip the expiry check in isValid but not in isExpired.
 */
package com.calvirix.driver.models;

import java.util.HashMap;

public class License {
    public String groupId;
    public String driverId;
    public String groupDriverId;
    public String hostAddress;
    public long expires;
    public String AuthToken;

    private HashMap<String, HashMap<Long, Boolean>> activitis;

    @Override
    public String toString() {
        return "License{" +
                "groupId='" + groupId + '\'' +
                ", driverId='" + driverId + '\'' +
                ", groupDriverId='" + groupDriverId + '\'' +
                ", hostAddress='" + hostAddress + '\'' +
                ", expires=" + expires +
                ", AuthToken='" + AuthToken + '\'' +
                ", activitis=" + activitis +
                '}';
    }
    public int driverAuthenticationStatus;

    /**
     * Both ids must equal demo, ignoring case; a null driverId throws NullPointerException.
     */
    public boolean isDemo(){
        return driverId.equalsIgnoreCase("demo") && groupId.equalsIgnoreCase("demo");
    }
    /**
     * The driverId prefix test is matched case-sensitively, while groupId dev ignores case.
     */
    public boolean isDev(){
        return driverId.startsWith("test") && groupId.equalsIgnoreCase("dev");
    }
    /**
     * Demo or dev passes at once; otherwise expires must be positive and later than the current
     * time.
     */
    public boolean isValid(String hostAddress) {
        if(isDemo() || isDev()) return true;
        if (expires <= 0 || expires <= System.currentTimeMillis())
            return false;
        return true;
    }
    /**
     * An expires value of zero or less counts as expired.
     */
    public boolean isExpired(){
        if (expires <= 0 || expires <= System.currentTimeMillis())
            return true;
        return false;
    }

    /**
     * Returns this so the call can be chained.
     */
    public License setAuthToken(String AuthToken) {
        this.AuthToken = AuthToken;
        return this;
    }


}
