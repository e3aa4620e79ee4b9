/*
 * Checks StackLocation's smart GPS grouping. With a 10-degree filter, seven fixes shrink to the
 * two ends and the turns that exceed the filter. The kept points convert to LocationEntry values
 * carrying bearing, time, reason and total distance.
 */
package com.calvirix.driver.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.location.Location;

import com.calvirix.driver.gpstracking.GPSTrackingService;
import com.calvirix.driver.gpstracking.db.LocationEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StackLocationTest {

    static Location fix(long time, float bearing) {
        Location l = new Location("gps");
        l.setTime(time);
        // Latitude follows time so each fix differs, e.g. time 3 gives 40.003.
        l.setLatitude(40 + time / 1000.0);
        l.setBearing(bearing);
        l.setSpeed(12);
        return l;
    }

    @Test
    public void groupingKeepsTheEndsAndEachTurnBeyondTheFilter() {
        PreferenceUtil.setSmartGpsGroupingFilter(10);
        StackLocation stack = StackLocation.instance();
        // StackLocation.instance() is shared, so the test empties it first.
        stack.clear();
        // 3 and 2 stay within 10 degrees of 355 across north, so they are dropped; 33 stays near
        // 30, so it is dropped; 30 and 90 are turns; 355 and 95 are the ends. That leaves 4
        // points.
        float[] bearings = {355, 3, 2, 30, 33, 90, 95};
        for (int i = 0; i < bearings.length; i++) stack.add(fix(i, bearings[i]), 12.5f);
        // A newly built fix with the same values is found, so the lookup compares content.
        assertTrue(stack.isExist(fix(3, 30)));

        List<StackLocation.LocationPoint> kept = stack.getFilteredList();
        assertEquals(4, kept.size());
        LocationEntry turn = kept.get(1).getLocationEntry("driver1", "T7");
        assertEquals(30, turn.getBearingDeg(), 0);
        assertEquals(3, turn.getTime());
        assertEquals(GPSTrackingService.REASON_MOVING_SMART, turn.get_reason());
        // The distance passed with each add comes back as the total distance.
        assertEquals(12.5f, turn.getTotalDistance(), 0);
        assertEquals(90, kept.get(2).getLocationEntry("driver1", "T7").getBearingDeg(), 0);
        assertEquals(95, kept.get(3).getLocationEntry("driver1", "T7").getBearingDeg(), 0);
    }
}
