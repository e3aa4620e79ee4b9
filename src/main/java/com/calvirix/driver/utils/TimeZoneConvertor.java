package com.calvirix.driver.utils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Maps the short time-zone codes the fleet server sends (EST, CST ...) to zones that keep
 * daylight saving.
 */
public final class TimeZoneConvertor {

    private static final Map<String, String> ZONES = new HashMap<>();

    static {
        String[][] pairs = {
                {"EST", "America/New_York"}, {"EDT", "America/New_York"},
                {"CST", "America/Chicago"}, {"CDT", "America/Chicago"},
                {"MST", "America/Denver"}, {"MDT", "America/Denver"},
                {"PST", "America/Los_Angeles"}, {"PDT", "America/Los_Angeles"},
                {"AKST", "America/Anchorage"}, {"AKDT", "America/Anchorage"},
                {"HST", "Pacific/Honolulu"}, {"AST", "America/Puerto_Rico"}};
        for (String[] pair : pairs) {
            ZONES.put(pair[0], pair[1]);
        }
    }

    private TimeZoneConvertor() {
    }

    /**
     * A code it does not know is handed to TimeZone.getTimeZone as it is (GMT if that fails too).
     */
    public static TimeZone getTimeZoneByTimeZoneCode(String code) {
        String id = code == null ? null : ZONES.get(code.trim().toUpperCase(Locale.US));
        return TimeZone.getTimeZone(id != null ? id : String.valueOf(code));
    }
}
