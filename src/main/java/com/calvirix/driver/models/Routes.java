/*
 * Holds one day's routes with a day string and an mdtId, sorts them by status, and parses the day
 * into a Date.
 */
package com.calvirix.driver.models;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class Routes {
    public String day;
    public long mdtId;
    /**
     * transient keeps the formatter out of serialization; it parses day/month/year.
     */
    transient SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");

    public ArrayList<Route> routes = new ArrayList<>();

    /**
     * Sorts ascending by Status, so InProgress (0) comes first and Missed (3) last;
     * Collections.sort is stable, so routes with equal status keep their order.
     */
    public void sort() {
        Collections.sort(routes, new Comparator<Route>() {
            @Override
            public int compare(Route o1, Route o2) {
                if (o1.Status < o2.Status) {
                    return -1;
                } else if (o1.Status == o2.Status) {
                    return 0;
                } else {
                    return 1;
                }
            }
        });
    }

    /**
     * Text that cannot be parsed falls back to the current time instead of throwing.
     */
    public Date getDay() {
        try {
            return  dateFormat.parse(day);
        } catch (ParseException e) {
        }
        return  new Date();

    }
}
