/*
 * Holds a map of student strings together with a maximum temperature expressed in TempUnit.
 */
package com.calvirix.driver.models;

import java.util.HashMap;

public class BraceletStudents {
    public HashMap<String , String > Students = new HashMap<>();
    public String TempUnit;
    public double MaxTemp;


    /**
     * Any unit other than C is treated as Fahrenheit, so 100.4 becomes (100.4 - 32) * 5 / 9 =
     * 38.0.
     */
    public double getTempLimitInCelsius() {
        if (TempUnit.equals("C")) {
            return MaxTemp;
        } else {
            return ((MaxTemp - 32) * 5 / 9);
        }
    }
}
