/*
 * Holds a list of vehicles, each with identity, customer and time-zone fields, a display label and
 * a name-based ordering.
 */
package com.calvirix.driver.models;

import com.calvirix.driver.utils.Utils;

import java.util.ArrayList;

public class Vehicles {

    public ArrayList<Vehicle> Items = new ArrayList<>();

    public class Vehicle implements Comparable<Vehicle> {

        public String displayName;
        public String UnitType;
        public String vehicleId;
        public String vehicleName;

        public long MdtId;
        public int CustomerId;

        /**
         * Prefers displayName; otherwise the name with the id in parentheses, e.g. vehicleName
         * "Truck" and vehicleId "42" give "Truck(42)", or just the id when the name is null or
         * empty.
         */
        public String getVehicleName() {

            if (Utils.isNullOrEmpty(displayName)) {
                if (Utils.isNullOrEmpty(vehicleName))
                    return vehicleId;
                else
                    return String.format("%s(%s)", vehicleName, vehicleId);
            } else {
                return displayName;
            }
        }


        @Override
        public int compareTo(Vehicle vehicle) {
            // Null names sort first: null against "A" gives -1, "A" against null gives 1, and two
            // nulls give 0.
            if (vehicleName == null || vehicle.vehicleName == null)
                return vehicleName == null ? (vehicle.vehicleName == null ? 0 : -1) : 1;
            return  vehicleName.compareTo(vehicle.vehicleName);
        }


        public double timeZone;
        public String timeZoneCode;
        public String timeZoneCodeOlson;
    }
}
