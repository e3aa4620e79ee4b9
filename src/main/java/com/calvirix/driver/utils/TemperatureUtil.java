// SHELL: signatures only, so that the tree compiles; the issue that owns it writes the real class.
package com.calvirix.driver.utils;

public class TemperatureUtil {
    public static float getTemByHex(String hex) {
        return 0;
    }

    public static float getCompensateTemp(float temperature) {
        return temperature;
    }
}
