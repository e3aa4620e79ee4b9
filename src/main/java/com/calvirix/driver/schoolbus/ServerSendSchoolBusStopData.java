/*
 * Uploads cached school-bus stop batches from one task that runs for the life of the process.
 * sendStop reverse-geocodes each form, saves the batch as one JSON row through the database
 * handler, and wakes the task. doInBackground loops on Worker, which posts each of the current
 * driver's cached rows, deletes each row that succeeds, and stops the pass on an HTTP 503, then
 * skips passes for about 60 s. Worker, sendStop and the wait in doInBackground all lock the task
 * object, and the static db and response fields are shared with the posting code.
 */
package com.calvirix.driver.schoolbus;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;

import com.calvirix.driver.gpstracking.GPSTracker;
import com.calvirix.driver.gpstracking.GeocodeResult;
import com.calvirix.driver.utils.HttpClient;
import com.calvirix.driver.utils.JsonUtils;
import com.calvirix.driver.utils.Logger;
import com.calvirix.driver.utils.PreferenceUtil;
import com.calvirix.driver.utils.Utils;

import java.util.List;

public class ServerSendSchoolBusStopData extends AsyncTask<StopForm, String, String> {

    /**
     * Created by the first constructor call with that call's context, then shared by every later
     * instance.
     */
    static SchoolBuStopDatabaseHandler db;

    private static ServerSendSchoolBusStopData _instance;

    Context context;
    boolean isRunning;
    String serverAddress;
    String authToken;
    String driverId;
    /**
     * Time of the last 503, set by Worker and reset at each post. Worker uses it to measure the
     * backoff.
     */
    static long lastTime503;
    /**
     * Code of the last post: 503 or 0. Each post resets it first.
     */
    static int lastResponseCode;

    /**
     * Only the first call's context is used. Each call sets the driver whose stops are sent.
     */
    public static synchronized ServerSendSchoolBusStopData Instance(Context context, String driverId) {

        if (_instance == null) {
            _instance = new ServerSendSchoolBusStopData(context, driverId);
            // doInBackground never returns, so this task runs on the thread pool: on the shared
            // serial executor it would hold back every other AsyncTask (the GPS and beacon uploads).
            _instance.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        _instance.driverId = driverId;

        return _instance;
    }

    @Override
    protected void onPreExecute() {
    }

    public ServerSendSchoolBusStopData(Context context, String driverId) {
        // Only the first construction creates the handler.
        if (db == null)
            db = new SchoolBuStopDatabaseHandler(context);

        this.driverId = driverId;
        this.context = context;
    }

    @Override
    protected String doInBackground(StopForm... Params) {
        while (true) {
            try {
                int sendCount = Worker();
                Logger.i(context, "Send Stop", "Worker result:" + sendCount);
                // 0 means nothing was sent: the task waits for sendStop if the cache is empty,
                // else retries after 1 s. Any other result, including an error code, retries after 1 s.
                if (sendCount == 0) {
                    synchronized (this) {
                        // Checked again under the lock sendStop takes, so a batch stored since
                        // Worker returned isn't left waiting for the next one.
                        if (db.getAllEntries(driverId).isEmpty())
                            this.wait();
                        else
                            this.wait(1000);
                    }
                } else {
                    Thread.sleep(1000);
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected void onPostExecute(String result) {
    }

    @Override
    protected void onProgressUpdate(String... values) {

    }

    /**
     * Returns the number sent (0 for an empty cache or nothing sent), or an error code: -1 for a 503 backoff, -2
     * for no network, -3 for no server address, -4 for no auth token.
     */
    synchronized int Worker() {

        int count = 0;

        // Backoff: after a 503 at time t, every pass before t plus 60005 ms returns -1, so the
        // loop polls once a second until the window ends.
        if (lastResponseCode == 503) {
            if (System.currentTimeMillis() - lastTime503 < 60005) return -1;
        }

        List<StopEntry> stops = db.getAllEntries(driverId);
        // An empty cache returns 0, which makes doInBackground wait for sendStop instead of
        // polling.
        if (stops.size() == 0) {
            Logger.i(context, "Send Stop", "no entries in cache");
            return 0;
        } else if (!GPSTracker.isNetworkAvailable(context)) {
            Logger.i(context, "Send Stop", "Have " + stops.size() + " entries in cache but no internet connection");
            return -2;
        } else {
            serverAddress = PreferenceUtil.getServerAddress();
            if (serverAddress == null || serverAddress.length() == 0) return -3;

            authToken = PreferenceUtil.getAuthToken();
            // Only a null token is refused, so an empty token still reaches the URL.
            if (authToken == null) return -4;

            Logger.i(context, "Send Stop", String.format("Try to sync %s Stop entries", stops.size()));

            // Rows arrive newest first, so the most recent batch is sent first.
            for (StopEntry stop : stops) {
                if (writeSingleEntryToServer(stop)) {

                    db.deleteEntryDriver(driverId, stop.date);
                    count++;
                    // Each successful post is followed by a 1 s pause before the next row.
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                else {
                    // A failure other than 503 leaves the row cached and moves on to the next one,
                    // to be tried again on the next pass.
                    if (lastResponseCode == 503) {
                        lastTime503 = System.currentTimeMillis();
                        break;
                    }
                }
            }
        }

        return count;
    }

    /**
     * This takes the same lock as Worker, so storing waits until any upload pass in progress ends.
     * The notify then wakes doInBackground if it is waiting without a timeout. The inner block
     * re-enters the lock it already holds.
     */
    public void sendStop(StopForm... Params) {
        synchronized (this) {
            storeToDb(Params);
            synchronized (this) {
                this.notify();
            }
        }
    }

    private void storeToDb(StopForm... stops) {
        // A null array stores nothing. An empty array still stores a row holding an empty JSON
        // array.
        if (stops == null) return;

        for (StopForm stop : stops) {
            Location loc = new Location(LocationManager.GPS_PROVIDER);
            loc.setLatitude(stop.lat);
            loc.setLongitude(stop.lon);
            if (Utils.isNullOrEmpty(stop.address)) {
                // Only forms with no address and a known position are reverse-geocoded. If the
                // lookup fails, the form keeps its empty address fields.
                if (stop.lat != 360.0 && stop.lon != 360.0) {
                    GeocodeResult result = new GeocodeResult(stop.lat, stop.lon);
                    if (GPSTracker.reverseGeocodeFor(context, stop.lat, stop.lon, result, "Stop")) {
                        stop.country = result.Country;
                        String state = result.State;
                        // An empty state, or the value "OT", falls back to the country.
                        if (Utils.isNullOrEmpty(state) || state.equalsIgnoreCase("OT")) state = result.Country;
                        stop.state = state;
                        stop.city = result.City;
                        stop.address = result.Address;
                    }
                }
            }
        }

        // All forms in one call become a single row. Group and driver ids come from preferences,
        // not from the forms.
        StopEntry entry = new StopEntry();
        entry.groupId = PreferenceUtil.getGroupId();
        entry.driverId = PreferenceUtil.getDriverId();
        entry.date = System.currentTimeMillis();
        entry.data = JsonUtils.toJson(stops);

        db.addEntry(entry);
    }

    private boolean writeSingleEntryToServer(StopEntry entry) {

        try {
            // The token is part of the path, so the URL changes whenever the stored token changes.
            String url = Utils.getHttpTag(serverAddress) + "/FleetWebClient/Api/SchoolBus/"+ authToken + "/Stop";
            if (!postRequestGetReply(url, entry.data)) return false;

        } catch (Exception ex) {
            Logger.e(context, "Send Stop", "writeSingleEntryToServer Failed ", ex);
            return false;
        }

        return true;
    }

    private boolean postRequestGetReply(String urlPath, String json) {
        try {
            // The URL carries the auth token, so it is kept out of the log
            Logger.v(context, "Send Stop", "Try to Send Stop: json=" + json);
            // Both values are reset before each post, so a 503 counts only if this post got it.
            // Worker then records the time.
            lastResponseCode = 0;
            lastTime503 = 0;
            HttpClient.SyncResponse response = HttpClient.postDataSync(urlPath, json);
            if (response.responseCode == 503) {
                lastResponseCode = 503;
            }

            // The reply's success flag alone decides the result; a 503 only sets the backoff state
            // above.
            if (response.success) {
                Logger.v(context, "Send Stop", "Send Stop: success");
                return true;
            }

            Logger.v(context, "Send Stop", "Send Stop: failed");

        } catch (Exception e) {
            Logger.e(context, "Send Stop", "Send Stop Failed ", e);
        }

        return false;
    }
}
