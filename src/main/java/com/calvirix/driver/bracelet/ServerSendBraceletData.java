/*
 * Runs on an AsyncTask worker thread. doInBackground first checks that it has forms, a network, a
 * stored server address and an auth token. It then fills in each form's place fields by reverse
 * geocoding and posts all the forms to the bracelet endpoint in one request. Nothing is queued or
 * retried: readings are dropped when a check fails, and a failed post is only logged. The task's
 * result is always null.
 */
package com.calvirix.driver.bracelet;

import android.content.Context;
import android.os.AsyncTask;

import com.calvirix.driver.gpstracking.GPSTracker;
import com.calvirix.driver.gpstracking.GeocodeResult;
import com.calvirix.driver.utils.HttpClient;
import com.calvirix.driver.utils.JsonUtils;
import com.calvirix.driver.utils.Logger;
import com.calvirix.driver.utils.PreferenceUtil;
import com.calvirix.driver.utils.Utils;

/**
 * Uploads bracelet readings, all the forms of one call as one JSON array. A known position is
 * reverse geocoded first, as beacon readings are.
 */
public class ServerSendBraceletData extends AsyncTask<BraceletForm, String, String> {

    /**
     * Used for the network check, for logging and for the geocoder.
     */
    Context context;
    String driverId;

    public ServerSendBraceletData(Context context, String driverId) {
        this.context = context;
        this.driverId = driverId;
    }

    @Override
    protected String doInBackground(BraceletForm... forms) {
        if (forms == null || forms.length == 0)
            return null;

        if (!Utils.isNetworkAvailable(context)) {
            Logger.i(context, "Send Bracelet", "No internet connection, " + forms.length + " readings dropped");
            return null;
        }

        String serverAddress = PreferenceUtil.getServerAddress();
        String authToken = PreferenceUtil.getAuthToken();
        // Without both of these there is no URL to post to, so the readings are dropped without a
        // log line.
        if (Utils.isNullOrEmpty(serverAddress) || authToken == null)
            return null;

        // Each lookup blocks this worker thread, and it runs once for every form that still lacks
        // an address, so geocoding happens before the post starts.
        for (BraceletForm form : forms) {
            addAddress(form);
        }

        String url = Utils.getHttpTag(serverAddress) + "/FleetWebClient/Api/Bracelet/" + authToken + "/BraceletData";
        try {
            Logger.v(context, "Send Bracelet", String.format("Try to send %s readings of driver %s", forms.length, driverId));
            // postDataSync blocks until the server answers; the response is only logged, so the
            // forms are gone whether the post succeeds or fails.
            HttpClient.SyncResponse response = HttpClient.postDataSync(url, JsonUtils.toJson(forms));
            Logger.v(context, "Send Bracelet", "Send Bracelet: " + (response.success ? "success" : "failed " + response.responseCode));
        } catch (Exception ex) {
            Logger.e(context, "Send Bracelet", "Send Bracelet Failed ", ex);
        }
        return null;
    }

    /**
     * Skips the 360 marker of an unknown position. A missing or "OT" state is replaced by the
     * country.
     */
    void addAddress(BraceletForm form) {
        // A form that already has an address keeps it. A lat or lon of 360 is outside any real
        // coordinate range, so no lookup is made for it.
        if (!Utils.isNullOrEmpty(form.address) || form.lat == 360 || form.lon == 360)
            return;
        GeocodeResult result = new GeocodeResult(form.lat, form.lon);
        // If the geocoder finds nothing, the form keeps its fields and is sent without an address.
        // If the lookup returns state "OT" with country "Canada", both state and country become
        // "Canada".
        if (GPSTracker.reverseGeocodeFor(context, form.lat, form.lon, result, "Bracelet")) {
            form.country = result.Country;
            String state = result.State;
            if (Utils.isNullOrEmpty(state) || state.equalsIgnoreCase("OT"))
                state = result.Country;
            form.state = state;
            form.city = result.City;
            form.address = result.Address;
        }
    }
}
