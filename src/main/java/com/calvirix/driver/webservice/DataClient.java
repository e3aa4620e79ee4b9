/*
 * Wraps the driver app's server calls: each method builds a URL with UrlBuilder, sends it through
 * HttpClient, and decodes the JSON reply into a model with JsonUtils, or with org.json for the
 * ring calls. Results go to a small listener interface declared next to the method that uses it.
 * Once a request is sent, each branch of its handler calls the listener once, and falls back to a
 * newly built empty model when the request fails, the body parses to null, or decoding throws.
 * Most calls are asynchronous; SendUnitsSettings blocks and answers before it returns, and the two
 * static ring calls move their callback onto the main thread.
 */
package com.calvirix.driver.webservice;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.calvirix.driver.models.BraceletStudents;
import com.calvirix.driver.models.Report;
import com.calvirix.driver.models.Routes;
import com.calvirix.driver.models.SensorSettings;
import com.calvirix.driver.models.StudentInfo;
import com.calvirix.driver.models.Unit;
import com.calvirix.driver.models.Vehicles;
import com.calvirix.driver.utils.HttpClient;
import com.calvirix.driver.utils.JsonUtils;
import com.calvirix.driver.utils.Logger;
import com.calvirix.driver.utils.PreferenceUtil;
import com.calvirix.driver.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no request state between calls, so one instance can issue any number of overlapping
 * requests; each response is routed only through the listener passed to that call.
 */
public class DataClient {

    private static final String TAG = "DataClient";
    /**
     * Set only by init; none of the request methods shown here read it.
     */
    Context context;

    /**
     * Static factory: every call returns a new instance rather than a shared one, so callers that
     * want one client must keep the returned object themselves.
     */
    public static DataClient init(Context context) {
        DataClient c = new DataClient();
        c.context = context;

        return c;
    }

    /////////////////////
    ///// vehicles
    ////////////////////

    public interface OnGetVehiclesResponse {
        void done(Vehicles result);
    }

    /**
     * Always delivers a non-null Vehicles: the parsed object when decoding succeeds, otherwise a
     * default-constructed one. A caller therefore cannot tell a network failure from an empty
     * fleet by this callback alone. The callback runs on whatever thread HttpClient uses for
     * completion, since no main-thread hop is done here.
     */
    public void getVehicles(OnGetVehiclesResponse response) {
        HttpClient.get(UrlBuilder.getVehiclesUrl(), new HttpClient.OnRequestDone() {
            @Override
            public void done(boolean success, String result) {
                Vehicles vechicles = new Vehicles();
                if (success) {
                    try {
                        Logger.i(TAG, "Get vehicles response:" + result);
                        vechicles = JsonUtils.fromJson(result, Vehicles.class);
                        // JsonUtils.fromJson can yield null, for example for an empty or "null"
                        // body, so that case is mapped to an empty Vehicles instead of passing
                        // null on.
                        if (vechicles == null) {
                            response.done(new Vehicles());
                        } else {
                            response.done(vechicles);
                        }
                    } catch (Exception e) {
                        Logger.i(TAG, "Get vehicles exception:" + e.getMessage());
                        response.done(new Vehicles());
                    }
                } else {
                    Logger.i(TAG, "Get vehicles failed");
                    response.done(new Vehicles());
                }
            }
        });
    }

    /////////////////////
    ///// Reports
    ////////////////////

    public class WliStatus {
        /**
         * Fallback instances built in this class keep this "Error" value, so a caller that sees
         * wli_status equal to "Error" may be looking at a failed request rather than a server
         * answer.
         */
        public String wli_status = "Error";
    }

    public interface OnGetReportResponse {
        void done(Report result);
    }

    /**
     * Chooses the report endpoint from sensorType and reportType: 1 with "digital" gives the
     * digital temperature report, 1 with any other type gives the RF tag temperature report, 2
     * gives the RF tag connection report, and any other number also falls back to the RF tag
     * temperature report. The return value is that of the chosen method, so false means no request
     * was sent and the listener will not be called.
     */
    public boolean getReport(long vechicleHwId, String vehicleId, String reportType, OnGetReportResponse response, int sensorType) {
        switch (sensorType) {
            case 1:
                // reportType is only read when sensorType is 1, and there it must be non-null or
                // equals throws before any request is made.
                if (reportType.equals("digital"))
                    return getDigitalTemperatureReport(vechicleHwId, vehicleId, response);
                else
                    return getRFTagTemperatureReport(vechicleHwId, vehicleId, response);
            case 2:
                return getRFTagConnectionReport(vechicleHwId, vehicleId, response);
            default:
                return getRFTagTemperatureReport(vechicleHwId, vehicleId, response);
        }
    }

    /**
     * Returns false without a request or a callback when UrlBuilder yields a null or empty URL.
     * Otherwise it starts the request, returns true at once, and later calls the listener with the
     * parsed Report or with an empty Report on any failure.
     */
    public boolean getDigitalTemperatureReport(long vechicleHwId, String vehicleName, OnGetReportResponse response) {
        String Url = UrlBuilder.getDigitalTemperatureSensorReportUrl(vechicleHwId,vehicleName);
        // This guard is what lets callers use the boolean to decide whether to wait for a callback
        // at all.
        if (Utils.isNullOrEmpty(Url))
            return false;
        HttpClient.get(Url, new HttpClient.OnRequestDone() {
            @Override
            public void done(boolean success, String result) {
                Report report = new Report();
                if (success) {
                    try {
                        report = JsonUtils.fromJson(result, Report.class);
                        if (report == null) {
                            response.done(new Report());
                        } else {
                            response.done(report);
                        }
                    } catch (Exception e) {
                        response.done(new Report());
                    }
                } else {
                    response.done(new Report());
                }
            }
        });
        // True only means the request was handed to HttpClient; the outcome arrives later through
        // response.
        return true;
    }

    /**
     * Same contract as the digital report: false when the URL is null or empty, true once the
     * request is started, and an empty Report in place of any failure.
     */
    public boolean getRFTagConnectionReport(long vechicleHwId, String vehicleName, OnGetReportResponse response) {
        String Url = UrlBuilder.getRFTagConnectionReportUrl(vechicleHwId,vehicleName);
        if (Utils.isNullOrEmpty(Url))
            return false;
        HttpClient.get(Url, new HttpClient.OnRequestDone() {
            @Override
            public void done(boolean success, String result) {
                Report report = new Report();
                if (success) {
                    try {
                        report = JsonUtils.fromJson(result, Report.class);
                        if (report == null) {
                            response.done(new Report());
                        } else {
                            response.done(report);
                        }
                    } catch (Exception e) {
                        response.done(new Report());
                    }
                } else {
                    response.done(new Report());
                }
            }
        });
        return true;
    }

    /**
     * Also reached from getReport as the default for unknown sensor types, so a bad sensorType
     * still produces a request rather than an error.
     */
    public boolean getRFTagTemperatureReport(long vechicleHwId, String vehicleName, OnGetReportResponse response) {
        String Url = UrlBuilder.getRFTagTemperatureReportUrl(vechicleHwId,vehicleName);
        if (Utils.isNullOrEmpty(Url))
            return false;
        HttpClient.get(Url, new HttpClient.OnRequestDone() {
            @Override
            public void done(boolean success, String result) {
                Report report = new Report();
                if (success) {
                    try {
                        report = JsonUtils.fromJson(result, Report.class);
                        if (report == null) {
                            response.done(new Report());
                        } else {
                            response.done(report);
                        }
                    } catch (Exception e) {
                        response.done(new Report());
                    }
                } else {
                    response.done(new Report());
                }
            }
        });

        return true;
    }

    /**
     * Shared by loginDriverDevice and logoutDriverDevice; both always hand over a non-null
     * WliStatus.
     */
    public interface OnDriverDeviceLoginResponse {
        void done(WliStatus result);
    }

    public class OdometerResult {
        /**
         * -1 marks "no reading"; every failure branch of getOdometer passes a new OdometerResult
         * still holding this value.
         */
        public float odo = -1;
    }

    /**
     * Unlike the report calls, this listener also gets a success flag: true only when the body
     * decoded to a non-null object, false with an odo of -1 otherwise.
     */
    public void getOdometer(String getCurrentOdometerUrl, OnOdometerResult response) {
        // The incoming string is given to UrlBuilder to build the final URL, not used as the URL
        // directly.
        String url = UrlBuilder.getCurrentOdometerUrl(getCurrentOdometerUrl);
        Logger.i(TAG, "getCurrentOdometer, query url:" + url);
        HttpClient.get(url, new HttpClient.OnRequestDone() {
            @Override
            public void done(boolean success, String result) {
                 OdometerResult mOdometerResult = new  OdometerResult();
                if (success) {
                    try {

                        mOdometerResult = JsonUtils.fromJson(result, OdometerResult.class);
                        if (mOdometerResult == null) {
                            Logger.i(TAG, "getCurrentOdometer, failed parse:" + result);
                            response.done(false, new OdometerResult());
                        } else {
                            Logger.i(TAG, "getCurrentOdometer, download " + mOdometerResult.odo);
                            response.done(true, mOdometerResult);
                        }
                    } catch (Exception e) {
                        Logger.i(TAG, "getCurrentOdometer, failed: " + e.getMessage());
                        response.done(false, new OdometerResult());
                    }
                } else {
                    Logger.i(TAG, "getCurrentOdometer, download failed. error message:" + result);
                    response.done(false, new OdometerResult());
                }
            }
        });
    }


    /**
     * Sends driver and device to the login endpoint and passes back the decoded WliStatus, or a
     * fresh one with wli_status "Error" if the request, decoding or null check fails.
     */
    public void loginDriverDevice(String driver, String device, OnDriverDeviceLoginResponse response) {
        HttpClient.get(UrlBuilder.getDriverDeviceLoginUrl(driver, device), new HttpClient.OnRequestDone() {
            @Override
            public void done(boolean success, String result) {
                WliStatus status = new WliStatus();
                if (success) {
                    try {
                        Logger.i(TAG, "Login driver device response:" + result);
                        status = JsonUtils.fromJson(result, WliStatus.class);
                        if (status == null) {
                            response.done(new WliStatus());
                        } else {
                            response.done(status);
                        }
                    } catch (Exception e) {
                        Logger.i(TAG, "Login driver device exception:" + e.getMessage());
                        response.done(new WliStatus());
                    }
                } else {
                    Logger.i(TAG, "Login driver device failed");
                    response.done(new WliStatus());
                }
            }
        });
    }

    /**
     * Same handling as loginDriverDevice but against the logout URL and without logging, so logout
     * failures leave no trace in the log.
     */
    public void logoutDriverDevice(String driver, String device, OnDriverDeviceLoginResponse response) {
        HttpClient.get(UrlBuilder.getDriverDeviceLogoutUrl(driver, device), new HttpClient.OnRequestDone() {
            @Override
            public void done(boolean success, String result) {
                WliStatus status = new WliStatus();
                if (success) {
                    try {
                        status = JsonUtils.fromJson(result, WliStatus.class);
                        if (status == null) {
                            response.done(new WliStatus());
                        } else {
                            response.done(status);
                        }
                    } catch (Exception e) {
                        response.done(new WliStatus());
                    }
                } else {
                    response.done(new WliStatus());
                }
            }
        });
    }

    public interface OnRegisterVehicleResponse {
        void done(WliStatus vehicleRegisterResult);
    }

    public interface OnSendNoteResponse {
        void done(WliStatus result);
    }

    /**
     * The driver id is read from PreferenceUtil at call time, not from the caller, so it must be
     * stored before this is called. The vehicle's MdtId is read before the request, so a null
     * vehicle throws here instead of reaching the listener.
     */
    public void registerVehicle(Vehicles.Vehicle vehicle, OnRegisterVehicleResponse response) {
        HttpClient.get(UrlBuilder.getRegisterVehicleUrl(PreferenceUtil.getDriverId(), vehicle.MdtId), new HttpClient.OnRequestDone() {
            @Override
            public void done(boolean success, String result) {
                WliStatus status = new WliStatus();
                if (success) {
                    try {
                        Logger.i(TAG, "Login register vehicle response:" + result);
                        status = JsonUtils.fromJson(result, WliStatus.class);
                        if (status == null) {
                            response.done(new WliStatus());
                        } else {
                            response.done(status);
                        }
                    } catch (Exception e) {
                        Logger.i(TAG, "Login register vehicle exception:" + e.getMessage());
                        response.done(new WliStatus());
                    }
                } else {
                    Logger.i(TAG, "Login register vehicle failed");
                    response.done(new WliStatus());
                }
            }
        });
    }

    /**
     * Returns false with no callback only when UrlBuilder returns null; unlike the report calls,
     * an empty URL is still sent.
     */
    public boolean sendNote(int vechicle, String note, OnSendNoteResponse response) {
        String Url = UrlBuilder.getSendNoteUrl(vechicle, note);
        if (Url == null)
            return false;
        HttpClient.get(Url, new HttpClient.OnRequestDone() {
            @Override
            public void done(boolean success, String result) {
                WliStatus status = new WliStatus();
                if (success) {
                    try {
                        status = JsonUtils.fromJson(result, WliStatus.class);
                        if (status == null) {
                            response.done(new WliStatus());
                        } else {
                            response.done(status);
                        }
                    } catch (Exception e) {
                        response.done(new WliStatus());
                    }
                } else {
                    response.done(new WliStatus());
                }
            }
        });

        // True means the request was started and response will be called later with the decoded
        // status or an "Error" fallback.
        return true;
    }

    public interface OnGetUnitsResponse {
        void done(boolean success, Unit units);
    }

    public interface OnGetRoutesResponse {
        void done(boolean success, Routes response);
    }


    public interface OnGetBraceletStudents {
        void done(boolean success, BraceletStudents response);
    }



    public interface OnGetStudentsInfo {
        void done(boolean success, List<StudentInfo> response);
    }


    public interface OnOdometerResult {
        void done(boolean success, OdometerResult response);
    }

    public interface OnGetSensorsSettingsResponse {
        void done(boolean success, List<SensorSettings> result);
    }

    /**
     * Reports success together with the Unit. The success log reads units.status, so a decoded
     * object whose status list is null throws inside the try and reaches the caller as false with
     * a new Unit.
     */
    public void getUnits(long uid, OnGetUnitsResponse response) {
        String url = UrlBuilder.getUnitsUrl(uid);
        Logger.i(TAG, "getUnits, query url:" + url);
        HttpClient.get(url, new HttpClient.OnRequestDone() {
            @Override
            public void done(boolean success, String result) {
                Unit units = new Unit();
                if (success) {
                    try {
                        units = JsonUtils.fromJson(result, Unit.class);
                        if (units == null) {
                            Logger.i(TAG, "getUnits, failed parse:" + result);
                            response.done(false, new Unit());
                        } else {
                            Logger.i(TAG, "getUnits, download " + units.status.size() + " units");
                            response.done(true, units);
                        }
                    } catch (Exception e) {
                        Logger.i(TAG, "getUnits, failed: " + e.getMessage());
                        response.done(false, new Unit());
                    }
                } else {
                    Logger.i(TAG, "getUnits, download failed. error message:" + result);
                    response.done(false, new Unit());
                }
            }
        });
    }

    public interface OnSendUnitsSettingsResponse {
        void done(boolean success, List<SensorSettings> result);
    }

    /**
     * Blocking call: postDataSync runs on the calling thread, and the listener is called before
     * this method returns, so it must not be called from a thread that may not do network work.
     * The body is sent as given; the server's reply is decoded as a list of SensorSettings.
     */
    public void SendUnitsSettings(long uid, String  Dispatchsettings, OnSendUnitsSettingsResponse response) {

        HttpClient.SyncResponse respone = HttpClient.postDataSync(UrlBuilder.getSendUnitsSettingsUrl(uid), Dispatchsettings);
        List<SensorSettings> sensorSettings = new ArrayList<>();
        if (respone.success) {
            try {
                // A TypeToken is needed because the reply is a generic List, whose element type a
                // plain Class argument cannot carry.
                sensorSettings = JsonUtils.fromJson(respone.response,  new TypeToken<List<SensorSettings>>(){}.getType());
                if (sensorSettings == null) {
                      response.done(false, new ArrayList<SensorSettings>());
                } else {
                       response.done(true, sensorSettings);
                }
            } catch (Exception e) {
                    response.done(false, new ArrayList<SensorSettings>());
            }
        } else {
            response.done(false, new ArrayList<SensorSettings>());
        }

        Log.i("","");
    }

    /**
     * Same pattern as getUnits: true with the decoded Routes, or false with a fresh Routes. A
     * decoded object with a null routes list throws in the log line and is reported as a failure.
     */
    public void getRoutes(long uid, OnGetRoutesResponse response) {
        String url = UrlBuilder.getRoutesUrl(uid);
        Logger.i(TAG, "getRoutes, query url:" + url);
        HttpClient.get(url, new HttpClient.OnRequestDone() {
            @Override
            public void done(boolean success, String result) {
                Routes routes = new Routes();
                if (success) {
                    try {
                        routes = JsonUtils.fromJson(result, Routes.class);
                        if (routes == null) {
                            Logger.i(TAG, "getRoutes, failed parse:" + result);
                            response.done(false, new Routes());
                        } else {
                            Logger.i(TAG, "getRoutes, download " + routes.routes.size() + " routes");
                            response.done(true, routes);
                        }
                    } catch (Exception e) {
                        Logger.i(TAG, "getRoutes, failed: " + e.getMessage());
                        response.done(false, new Routes());
                    }
                } else {
                    Logger.i(TAG, "getRoutes, download failed. error message:" + result);
                    response.done(false, new Routes());
                }
            }
        });
    }

    /**
     * Takes no id; UrlBuilder supplies the whole URL. A decoded object whose Students list is null
     * fails in the log line and reaches the caller as false.
     */
    public void getBraceletStudents(OnGetBraceletStudents response) {
        String url = UrlBuilder.getBraceletStudentsUrl();
        Logger.i(TAG, "getBraceletStudents, query url:" + url);
        HttpClient.get(url, new HttpClient.OnRequestDone() {
            @Override
            public void done(boolean success, String result) {
                // The local variable shares the model class's name; in BraceletStudents.class the
                // name still means the type, so fromJson gets the right target.
                BraceletStudents BraceletStudents = new BraceletStudents();
                if (success) {
                    try {
                        BraceletStudents = JsonUtils.fromJson(result, BraceletStudents.class);
                        if (BraceletStudents == null) {
                            Logger.i(TAG, "getBraceletStudents, failed parse:" + result);
                            response.done(false, new BraceletStudents());
                        } else {
                            Logger.i(TAG, "getBraceletStudents, download " + BraceletStudents.Students.size() + " BraceletStudents");
                            response.done(true, BraceletStudents);
                        }
                    } catch (Exception e) {
                        Logger.i(TAG, "getBraceletStudents, failed: " + e.getMessage());
                        response.done(false, new BraceletStudents());
                    }
                } else {
                    Logger.i(TAG, "getBraceletStudents, download failed. error message:" + result);
                    response.done(false, new BraceletStudents());
                }
            }
        });
    }

    /**
     * The reply is a JSON array, decoded straight into a List of StudentInfo. An empty array gives
     * true with an empty list, which is only distinct from a failure by the flag.
     */
    public void getStudentsInfo(OnGetStudentsInfo response) {
        String url = UrlBuilder.getStudentsInfoUrl();
        Logger.i(TAG, "getStudentsInfo, query url:" + url);
        HttpClient.get(url, new HttpClient.OnRequestDone() {
            @Override
            public void done(boolean success, String result) {
                List<StudentInfo> StudentsInfo = new ArrayList<StudentInfo>();
                if (success) {
                    try {
                        StudentsInfo = JsonUtils.fromJson(result, new TypeToken<List<StudentInfo>>() {}.getType());
                        if (StudentsInfo == null) {
                            Logger.i(TAG, "getStudentsInfo, failed parse:" + result);
                            response.done(false, new ArrayList<StudentInfo>());
                        } else {
                            Logger.i(TAG, "getStudentsInfo, download " + StudentsInfo.size() + " StudentsInfo");
                            response.done(true, StudentsInfo);
                        }
                    } catch (Exception e) {
                        Logger.i(TAG, "getStudentsInfo, failed: " + e.getMessage());
                        response.done(false, new ArrayList<StudentInfo>());
                    }
                } else {
                    Logger.i(TAG, "getStudentsInfo, download failed. error message:" + result);
                    response.done(false, new ArrayList<StudentInfo>());
                }
            }
        });
    }

    /**
     * Fetches the saved sensor settings for uid; same list decoding and fallback as
     * SendUnitsSettings, but asynchronous through HttpClient.get with a lambda listener.
     */
    public void getSensorsSettings(long uid, OnGetSensorsSettingsResponse response) {
        String url = UrlBuilder.getGetUnitsSettingsUrl(uid);
        Logger.i(TAG, "getSensorsSettings, query url:" + url);
        HttpClient.get(url, (success, result) -> {
            if (success) {
                try {
                    List<SensorSettings> sensorSettings = JsonUtils.fromJson(result, new TypeToken<List<SensorSettings>>() {}.getType());
                    if (sensorSettings == null) {
                        Logger.i(TAG, "getSensorsSettings, failed parse:" + result);
                        response.done(false, new ArrayList<SensorSettings>());
                    } else {
                        Logger.i(TAG, "getSensorsSettings, download " + sensorSettings.size() + " sensorSettings");
                        response.done(true, sensorSettings);
                    }
                } catch (Exception e) {
                    Logger.i(TAG, "getSensorsSettings, failed: " + e.getMessage());
                    response.done(false, new ArrayList<SensorSettings>());
                }
            } else {
                Logger.i(TAG, "getSensorsSettings, download failed. error message:" + result);
                response.done(false, new ArrayList<SensorSettings>());
            }
        });
    }

    //////////////////////////Ring/////////////////////////////

    public interface RingStatusCallback {
        /**
         * status is the server's "status" string when success is true, and the literal "error" on
         * every failure branch.
         */
        void onResult(boolean success, String status);
    }

    /**
     * Static, so it needs no DataClient instance. The callback is always posted to the main
     * looper, so it may touch UI directly, unlike the other listeners in this class.
     */
    public static void requestRing(long vehicleId, RingStatusCallback callback) {
        // The id is written as upper-case hex padded to at least eight digits; for example 255
        // becomes "000000FF" and 3735928559 becomes "DEADBEEF". Larger values give more than eight
        // digits.
        String url = UrlBuilder.getRingUrl(String.format("%08X",vehicleId));

        HttpClient.get(url, (success, result) -> {
            // A new Handler on the main looper is made for each reply; parsing and the callback
            // both run on the main thread.
            new Handler(Looper.getMainLooper()).post(() -> {
                // A null body is treated like a failed request, so JSONObject is never built from
                // null.
                if (success && result != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // Only a reply object with a "status" key counts as success; valid JSON
                        // without it gives false and "error".
                        if (jsonObject.has("status")) {
                            String status = jsonObject.getString("status");
                            Log.d(TAG, "✅ Received status: " + status);
                            callback.onResult(true, status);
                        } else {
                            Log.w(TAG, "⚠️ JSON parsing error or 'status' key not found.");
                            callback.onResult(false, "error");
                        }
                    } catch (JSONException e) {
                        Log.e(TAG, "❌ Error parsing JSON: " + e.getLocalizedMessage());
                        callback.onResult(false, "error");
                    }
                } else {
                    Log.e(TAG, "❌ API request failed or no data received.");
                    callback.onResult(false, "error");
                }
            });
        });
    }

    /**
     * Same flow as requestRing, including the hex id format and the main-thread callback; only the
     * endpoint differs, querying the ring state instead of starting a ring.
     */
    public static void requestRingStatus(long vehicleId, RingStatusCallback callback) {
        // Formatting must match requestRing, so both calls address the same vehicle id on the
        // server.
        String url = UrlBuilder.getRingStatusUrl(String.format("%08X",vehicleId));

        HttpClient.get(url, (success, result) -> {
            new Handler(Looper.getMainLooper()).post(() -> {
                if (success && result != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.has("status")) {
                            String status = jsonObject.getString("status");
                            Log.d(TAG, "✅ Received status: " + status);
                            callback.onResult(true, status);
                        } else {
                            Log.w(TAG, "⚠️ JSON parsing error or 'status' key not found.");
                            callback.onResult(false, "error");
                        }
                    } catch (JSONException e) {
                        Log.e(TAG, "❌ Error parsing JSON: " + e.getLocalizedMessage());
                        callback.onResult(false, "error");
                    }
                } else {
                    Log.e(TAG, "❌ API request failed or no data received.");
                    callback.onResult(false, "error");
                }
            });
        });
    }
}
