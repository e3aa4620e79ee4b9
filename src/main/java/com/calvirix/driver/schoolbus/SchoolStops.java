/*
 * Gathers the students scanned at one bus stop. The first addStudent stamps the stop's time and
 * takes a location fix once; later calls only add cards that are not already listed. getForm turns
 * the gathered cards, time and position into a StopForm for upload. A coordinate of 360.0 means
 * the position is unknown, since it lies outside every valid latitude and longitude.
 */
package com.calvirix.driver.schoolbus;

import android.location.Location;

import com.calvirix.driver.WliDriverApplication;
import com.calvirix.driver.gpstracking.RNYLocationManager;
import com.calvirix.driver.models.StudentInfo;
import com.calvirix.driver.utils.PreferenceUtil;

import java.util.ArrayList;

public class SchoolStops {

    /**
     * 360.0 is the "no position" marker, which storeToDb tests for before it geocodes.
     */
    public double latitude = 360.0;
    public double longitude = 360.0;
    public long timeStamp;
    public ArrayList<StudentOnStop> students = new ArrayList<>();

    protected void setLocation() {
        // The position is set once; after a valid fix it never changes.
        if (latitude != 360.0) return;

        RNYLocationManager gps = WliDriverApplication.getLocationManager();

        // Without a location manager or a valid fix, the stop keeps the 360.0 marker.
        if (gps == null || !gps.hasValidLocation()) {
            latitude = longitude = 360.0;
            return;
        }

        Location location = gps.getLocation();

        // Check if GPS exists & get the Lat and Lon
        latitude = location.getLatitude();
        longitude = location.getLongitude();

    }

    public StudentOnStop addStudent(String cardId, StudentInfo studentInfo) {
        // A zero timestamp means no student has been added yet, so the first scan fixes the stop's
        // time and position.
        if (timeStamp == 0) {
            timeStamp = System.currentTimeMillis();
            setLocation();
        }

        StudentOnStop one = new StudentOnStop(cardId, studentInfo);
        // Duplicates are detected with StudentOnStop's equals. The freshly built object is
        // returned even when an equal one was already stored.
        if (!students.contains(one))
            students.add(one);
        return one;
    }

    public StopForm getForm() {
        StopForm form = new StopForm();
        // The form's id comes from the time getForm is called, not from the stop's timestamp.
        form.id = System.currentTimeMillis();
        form.mdtId = PreferenceUtil.getSelectedMdtId();
        form.driverId = PreferenceUtil.getDriverId();
        form.lat = this.latitude;
        form.lon = this.longitude;
        form.time = this.timeStamp;
        form.cards = new ArrayList<>();
        for (StudentOnStop one : students) {
            Card card = new Card();
            card.id = one.cardID;
            card.utcTime = one.utcTime;
            form.cards.add(card);
        }
        return form;
    }

}
