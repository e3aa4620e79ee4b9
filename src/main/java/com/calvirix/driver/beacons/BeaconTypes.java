/*
 * Holds string constants naming beacon modes and the list of services to start. At present that
 * list holds only the Eddystone service.
 */
package com.calvirix.driver.beacons;

import com.calvirix.driver.eddystone.EddystoneService;

import java.util.List;

public class BeaconTypes {
    public static final String Eddystone = "eddystone";
    public static final String iBeacon = "ibeacon";
    public static final String Both = "both";
    public static List<Class> getPreferredServices(){
        // List.of returns an immutable list, so callers cannot add services to it.
        return List.of(EddystoneService.class);
    }


}
