/*
 * Background task that sends beacon reports to the server through a local database cache. Each run
 * first stores the given forms, with reverse-geocoded address fields added where missing, as one
 * database entry. It then uploads every cached entry for the driver, oldest handling set by the
 * database, deleting each one that the server accepts. A static busy flag stops a second run from
 * uploading at the same time. After an HTTP 503, uploads pause for about a minute. The database
 * handler and upload state are static, so all instances share them.
 */
package com.calvirix.driver.beacons;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;

import com.calvirix.driver.beacons.db.BeaconEntry;
import com.calvirix.driver.beacons.db.BeaconsDatabaseHandler;
import com.calvirix.driver.gpstracking.GPSTracker;
import com.calvirix.driver.gpstracking.GeocodeResult;
import com.calvirix.driver.utils.HttpClient;
import com.calvirix.driver.utils.JsonUtils;
import com.calvirix.driver.utils.Logger;
import com.calvirix.driver.utils.PreferenceUtil;
import com.calvirix.driver.utils.Utils;

import java.util.List;

public class ServerSendBeaconsData  extends AsyncTask<BeaconForm, String, String> {

    /**
     * Static monitor that serializes the upload loop across task instances.
     */
    static Object syncloc = new Object();
    /**
     * Created by the first instance and then shared by all later ones.
     */
    static BeaconsDatabaseHandler db;

    String serverAddress;
    String authToken;

    Context context;
    String driverId;

    public ServerSendBeaconsData(Context context, String driverId){
        if(db == null)
            db = new BeaconsDatabaseHandler(context);
        this.driverId = driverId;
        this.context = context;
    }

    /**
     * Shared upload state: isBusy marks a run in progress, while the last response code and the
     * time of the last 503 drive the back-off.
     */
    static boolean isBusy;
    static int lastResponseCode;
    static long lastTime503;

    @Override
    protected String doInBackground(BeaconForm... params) {
        // Storing happens before the busy check, so reports are cached even when this run does not
        // upload.
        storeToDb(params);
        if (isBusy)
            return null;
        isBusy = true;

        // Skips uploading for 60*1000+5 = 60005 ms after a 503 response.
        if (lastResponseCode == 503 &&
                System.currentTimeMillis() - lastTime503 <
                        60 * 1000 + 5) {
            isBusy = false;
            return null;
        }

        List<BeaconEntry> entries = db.getAllEntries(driverId);
        if (entries.size() == 0) {
            Logger.i(context, "Send Beacons", "no entries in cache");
            return null;
        }

        if (!GPSTracker.isNetworkAvailable(context)) {
            Logger.i(context, "Send Beacons", "Have " + entries.size() + " entries in cache but no internet connection");
            return null;
        }

        // The server address and auth token are read inside the lock; with either missing, nothing
        // is sent and the cache is kept.
        synchronized (syncloc) {
            serverAddress = PreferenceUtil.getServerAddress();
            if(serverAddress == null || serverAddress.length() == 0)
                return null;
            authToken = PreferenceUtil.getAuthToken();
            if(authToken == null)
                return null;

            boolean writeOk;
            Logger.i(context, "Send Beacons", String.format("Try to sync %s Beacon entries", entries.size()));
            for (BeaconEntry e : entries) {
                writeOk = writeSingleEntryToServer(e);

                if (writeOk) {
                    // An entry is deleted only after the server accepts it, and the 1 s pause
                    // spaces out requests. A failure other than 503 leaves the entry and moves on
                    // to the next.
                    db.deleteEntryDriver(driverId, e.date);
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                    }
                }
                else if (lastResponseCode == 503) {
                    lastTime503 = System.currentTimeMillis();
                    break;
                }
            }
        }
        isBusy = false;
        return null;
    }


    protected void onProgressUpdate(String... progress) {
    }

    protected void onPostExecute(String unused) {
        isBusy = false;
    }

    protected void onPreExecute() {
    }

    /**
     * Fills country, state, city and address by reverse geocoding when the address is empty and
     * both coordinates are known, that is, not 360. The forms are changed in place, and then all
     * of them are stored as one JSON-array entry dated now. A state that is empty or "OT" is
     * replaced by the country.
     */
    public void storeToDb(BeaconForm... locations){
        if(locations == null) return;
        for ( BeaconForm l:
                locations ) {

            Location location = new Location(LocationManager.GPS_PROVIDER);
            location.setLatitude(l.lat);
            location.setLongitude(l.lon);
            if (Utils.isNullOrEmpty(l.address)){
                if(l.lat != 360 && l.lon != 360) {
                    GeocodeResult result = new GeocodeResult(l.lat, l.lon);
                    boolean isFindPlace = GPSTracker.reverseGeocodeFor(context, l.lat, l.lon, result, "Bracelet");
                    if (isFindPlace) {
                        l.country = result.Country;
                        String state = result.State;
                        if(Utils.isNullOrEmpty(state) || state.equalsIgnoreCase("OT"))
                            state = result.Country;
                        l.state = state;
                        l.city = result.City;
                        l.address = result.Address;
                    }
                }
            }
        }

        BeaconEntry e = new BeaconEntry();
        e.groupId = PreferenceUtil.getGroupId();
        e.driverId = PreferenceUtil.getDriverId();
        e.date = System.currentTimeMillis();
        e.data = JsonUtils.toJson(locations);
        db.addEntry(e);

    }

    /**
     * Stores one form as a one-element array, using the form's own driver id and time as the entry
     * key instead of the current values.
     */
    public void storeToDb(BeaconForm location){
        BeaconEntry e = new BeaconEntry();
        e.groupId = PreferenceUtil.getGroupId();
        e.driverId = location.driverId;
        e.date = location.time;
        e.data = "[" + location.toJson() + "]";
        db.addEntry(e);
    }

    /**
     * Builds the beacon API URL from the server address and auth token and posts the cached JSON.
     * Any exception counts as a failure, so the entry stays cached.
     */
    private boolean writeSingleEntryToServer(BeaconEntry e) {
        boolean sendOk;
        try
        {
            String url = Utils.getHttpTag(serverAddress) + "/FleetWebClient/Api/Beacons/" + authToken + "/Beacon";
            sendOk = postRequestGetReply(url, e.data);
        } catch (Exception ex) {
            Logger.e(context, "Send Location", "writeSingleEntryToServer Failed ", ex);
            return false;
        }
        if (!sendOk) {
            return false;
        }

        return true;
    }


    private boolean postRequestGetReply(String url, String json)
    {
        try
        {
            // the URL carries the auth token, so it is masked before logging
            String logUrl = Utils.isNullOrEmpty(authToken) ? url : url.replace(authToken, "***");
            Logger.v(context, "Send Beacon", "Try to Send Beacon: " + logUrl +" json=" + json);
            lastResponseCode = 0;
            lastTime503 = 0;
            HttpClient.SyncResponse response = HttpClient.postDataSync(url, json);
            if(response.responseCode == 503){
                lastResponseCode = 503;
            }
            // Returns true only when the client reports success; failures are logged, and a 503
            // status is also recorded.
            if(response.success)
            {
                Logger.v(context, "Send Beacon", "Send Beacon: success");

                return true;
            }
        }
        catch(Exception ex)
        {
            Logger.e(context, "Send Beacon", "Send Beacon Failed ", ex);

            return false;
        }
        Logger.v(context, "Send Beacon", "Send Beacon: failed");

        return false;
    }

}
