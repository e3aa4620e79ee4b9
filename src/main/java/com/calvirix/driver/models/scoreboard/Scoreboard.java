/*
 * Top-level scoreboard: the Data entries plus group, user and distance-unit settings.
 */
package com.calvirix.driver.models.scoreboard;

import android.content.Context;

import com.calvirix.driver.R;
import com.calvirix.driver.utils.FileReaderUtil;
import com.calvirix.driver.utils.JsonUtils;

import java.util.List;

public class Scoreboard {

    private List<Data> Data;
    private int GroupId;
    private String Username;
    private String DistanceUnits;
    private boolean IsDrivers;

    public List<Data> getData() {
        return Data;
    }

    /**
     * Parses the bundled raw resource named scoreboard, returning whatever the JSON helper yields.
     */
    public static Scoreboard LoadDummyData(Context context) {
        String json = FileReaderUtil.readTextFileFromRawResource(context, R.raw.scoreboard);
        Scoreboard scoreboard = JsonUtils.fromJson(json, Scoreboard.class);
        return scoreboard;
    }

    public String getSpeedUnits() {
        // Only the exact, case-sensitive "Miles" gives MPH; any other value gives KPH.
        if (DistanceUnits.equals("Miles")) {
            return "MPH";
        } else {
            return "KPH";
        }
    }
}
