package com.calvirix.driver.utils;

public class TemperatureUtil {
    /**
     * Below this a bracelet reads the air, not a wrist, and nothing is compensated.
     */
    static final float MIN_SKIN_TEMP = 32f;
    /**
     * How much lower a wrist reads than the body's core temperature.
     */
    static final float WRIST_OFFSET = 1.0f;

    /**
     * The bracelet sends hundredths of a degree Celsius as 4 hex digits, so "0e3c" (3644) gives
     * 36.44.
     */
    public static float getTemByHex(String hex) {
        return Integer.parseInt(hex, 16) / 100f;
    }

    /**
     * Turns a wrist reading into body temperature, rounded to hundredths: 36.44 gives 37.44.
     * Readings below MIN_SKIN_TEMP are returned as they are.
     */
    public static float getCompensateTemp(float temperature) {
        if (temperature < MIN_SKIN_TEMP) {
            return temperature;
        }
        return Math.round((temperature + WRIST_OFFSET) * 100) / 100f;
    }
}
