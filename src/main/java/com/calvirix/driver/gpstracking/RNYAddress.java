/*
 * Serializable address record with public fields for a place name, street parts, city, state code,
 * postal code, country and coordinates, plus helpers to copy it and to set its position.
 */
package com.calvirix.driver.gpstracking;

import android.location.Location;

import java.io.Serializable;

public class RNYAddress implements Serializable {

    /**
     * A fixed serialVersionUID keeps stored instances readable after compatible changes to the
     * class.
     */
    private static final long serialVersionUID = 10000002L;

    public String name;
    public String fullAddress;
    public String streetNumber;
    public String neighborhood;
    public String route;
    public String city;
    public String stateCode;
    public String postalCode;
    public String countryName;
    public double latitude;
    public double longitude;

    public RNYAddress() {
    }

    RNYAddress(String name, String fullAddress, String streetNumber, String neighborhood, String route, String city, String stateCode, String postalCode, String countryName, double latitude, double longitude) {
        this.name = name;
        this.fullAddress = fullAddress;
        this.streetNumber = streetNumber;
        this.neighborhood = neighborhood;
        this.route = route;
        this.city = city;
        this.stateCode = stateCode;
        this.postalCode = postalCode;
        this.countryName = countryName;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /**
     * Updates only the coordinates; the address text fields keep their values.
     */
    public void setLocation(Location address) {
        latitude = address.getLatitude();
        longitude = address.getLongitude();
    }

    /**
     * Returns null for null input; otherwise a new instance with every field copied, the strings
     * shared with the source.
     */
    public static RNYAddress copy(RNYAddress addr) {
        if (addr == null) return null;
        return new RNYAddress(addr.name, addr.fullAddress, addr.streetNumber, addr.neighborhood, addr.route, addr.city, addr.stateCode, addr.postalCode, addr.countryName, addr.latitude, addr.longitude);
    }
}
