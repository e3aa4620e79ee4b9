package com.calvirix.driver.ui;

import java.util.Date;

/**
 * A ring request for one tag: when it was made and the last status the server reported.
 */
public class RingStatus {
    private final long id;
    private final Date time;
    private String status;

    public RingStatus(long id, Date time, String status) {
        this.id = id;
        this.time = time;
        this.status = status;
    }

    public long getId() {
        return id;
    }

    public Date getTime() {
        return time;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
