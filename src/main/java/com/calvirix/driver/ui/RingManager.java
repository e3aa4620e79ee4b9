/*
 * Tracks ring requests sent to tags and polls their status. requestRing asks the server to ring a
 * tag and, when the request is accepted, records it through addRingRequest, which starts a
 * one-second Timer if none is running. Each tick is posted to the main thread, where
 * updateRingsStatus queries the status of every tracked request, drops entries older than 30
 * seconds and broadcasts a tag-list refresh. The timer stops once no requests remain.
 */
package com.calvirix.driver.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.calvirix.driver.WliDriverApplication;
import com.calvirix.driver.models.Unit;
import com.calvirix.driver.webservice.DataClient;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class RingManager {
    /**
     * Keyed by tag id; a repeated request for the same tag replaces its entry and restarts its
     * 30-second window.
     */
    private final Map<Long, RingStatus> ringRequests = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Timer ringTimer;
    private RecyclerView.Adapter adapter;
    private Context context;

    public RingManager(Context context, RecyclerView.Adapter adapter) {
        this.context = context;
        this.adapter = adapter;
    }

    public void requestRing(Unit.Status unitStatus) {
        DataClient.init(WliDriverApplication.getApp());
        // The tag id must parse as a long, or parseLong throws before any request is sent. Only
        // "ring_requested" is tracked; a successful result other than that or "unit_not_connected"
        // shows nothing.
        DataClient.requestRing(Long.parseLong(unitStatus.id), (success, result) -> {
            if (success) {
                if ("ring_requested".equals(result)) {
                    showAlert("Success", String.format("Ring request sent to tag '%s'", unitStatus.name));
                    addRingRequest(Long.parseLong(unitStatus.id), new Date(), result);
                } else if ("unit_not_connected".equals(result)) {
                    showAlert("Success", String.format("Tag '%s' is disconnected", unitStatus.name));
                }
            } else {
                showAlert("Error", String.format("Failed to send ring request to '%s'", unitStatus.name));
            }
        });
    }

    public void addRingRequest(long id, Date time, String status) {
        ringRequests.put(id, new RingStatus(id, time, status));
        // Timer runs its tasks on its own thread, so each tick posts to mainHandler to do the work
        // on the main thread; the first tick comes at once, then one every 1000 ms.
        if (ringTimer == null) {
            ringTimer = new Timer();
            ringTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    mainHandler.post(RingManager.this::updateRingsStatus);
                }
            }, 0, 1000);
        }
    }

    public String getRingStatus(long id) {
        RingStatus ringStatus = ringRequests.get(id);
        // Returns an empty string for ids that are not tracked.
        return ringStatus != null ? ringStatus.getStatus() : "";
    }

    private void updateRingsStatus() {
        Iterator<Map.Entry<Long, RingStatus>> iterator = ringRequests.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Long, RingStatus> entry = iterator.next();
            long id = entry.getKey();
            RingStatus ringStatus = entry.getValue();

            DataClient.init(WliDriverApplication.getApp());
            DataClient.requestRingStatus(ringStatus.getId(), (success, result) -> {
                if (success) {
                    if ("ring_request_sent".equals(result)) {
                        ringStatus.setStatus(result);
                    } else if ("unit_not_connected".equals(result)) {
                        ringRequests.remove(id);
                        showAlert("Error", "Tag is disconnected");
                    }
                } else {
                    ringRequests.remove(id);
                }

                // Ask the tag list to refresh
                if (adapter != null) {
                    context.sendBroadcast(new Intent("com.calvirix.driver.refresh_tags"));
                }
            });

            // Expires a request 30000 ms after it was added: one added at time t is removed on the
            // first tick after t plus 30 seconds, whatever its status responses were.
            if (System.currentTimeMillis() - ringStatus.getTime().getTime() > 30000) {
                iterator.remove();
            }
        }

        if (adapter != null) {
            context.sendBroadcast(new Intent("com.calvirix.driver.refresh_tags"));
        }

        // Cancelling and clearing the timer lets the next addRingRequest start a fresh one.
        if (ringRequests.isEmpty() && ringTimer != null) {
            ringTimer.cancel();
            ringTimer = null;
        }
    }

    private void showAlert(String title, String message) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("OK", null)
                .show();
    }
}
