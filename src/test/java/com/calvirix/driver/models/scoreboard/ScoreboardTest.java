/*
 * Loads the scoreboard data bundled with the app through Scoreboard.LoadDummyData under
 * Robolectric, then checks the parsed speed units, the first entry's total score, the timestamp of
 * that entry's latest event and the name it gives for event type 1.
 */
package com.calvirix.driver.models.scoreboard;

import static org.junit.Assert.assertEquals;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScoreboardTest {

    @Test
    public void bundledScoreboardParsesWithItsLatestEvent() {
        Scoreboard scoreboard = Scoreboard.LoadDummyData(RuntimeEnvironment.getApplication());
        assertEquals("MPH", scoreboard.getSpeedUnits());
        Data data = scoreboard.getData().get(0);
        assertEquals(92.5, data.getScoreTotal(), 0.001);
        assertEquals("2026-12-10 08:15:00", data.getLatestEvent().getDateTime());
        assertEquals("Harsh braking", data.getEventNameByType("1"));
    }
}
