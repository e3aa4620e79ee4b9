/*
 * Builds the endpoint and page URL strings for the fleet web service. Every method except the
 * login builder reads the server address and auth token from PreferenceUtil and passes the address
 * through formatUrlScheme. The API URLs carry the token as a path segment after the area name,
 * while dashboard pages carry it as a query value. Some arguments are URL-encoded as UTF-8 and the
 * rest are inserted verbatim by String.format. The three report builders also compute a
 * twelve-hour window that ends now, in the preference time zone.
 */
package com.calvirix.driver.webservice;

import com.calvirix.driver.models.AppMode;
import com.calvirix.driver.utils.PreferenceUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class UrlBuilder {

    static String formatUrlScheme(final String serverAddress) {
        if (serverAddress.startsWith("http")) {
            return serverAddress;
        }
        return "https://" + serverAddress;
    }

    /**
     * Takes the server address as an argument instead of from preferences, since no token exists
     * yet. The username is sent as groupId, and both credentials are UTF-8 encoded. If the charset
     * is unsupported, the result is "" rather than a URL.
     */
    public static String getAuthTokenFromFleetNetUrl(String serverAddress, String username, String pswd) {
        try {
            return String.format("%s/FleetWebClient/Api/Login?groupId=%s&password=%s&companyInfo=true", formatUrlScheme(serverAddress),
                    URLEncoder.encode(username, "UTF-8"), URLEncoder.encode(pswd, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    /**
     * The token fills the second %s, the path segment after Data, so an empty stored token gives a
     * path with two adjacent slashes.
     */
    public static String getVehiclesUrl() {
        return String.format("%s/FleetWebClient/API/Data/%s/Vehicles", formatUrlScheme(PreferenceUtil.getServerAddress()), PreferenceUtil.getAuthToken());
    }

    public static String getBraceletStudentsUrl() {
        return String.format("%s/FleetWebClient/API/Data/%s/BraceletStudents", formatUrlScheme(PreferenceUtil.getServerAddress()), PreferenceUtil.getAuthToken());
    }

    public static String getStudentsInfoUrl() {
        return String.format("%s/FleetWebClient/API/Data/%s/Students", formatUrlScheme(PreferenceUtil.getServerAddress()), PreferenceUtil.getAuthToken());
    }

    /**
     * truckIds goes into the query unencoded, so any separators in it reach the server as given.
     */
    public static String getCurrentOdometerUrl(final String truckIds) {
        return String.format("%s/FleetWebClient/API/Data/%s/getCurrentOdometer?truckId=%s", formatUrlScheme(PreferenceUtil.getServerAddress()), PreferenceUtil.getAuthToken(), truckIds);
    }

    public static String getDriverDeviceLoginUrl(final String driverId, final String deviceId) {
        // deviceType and appId are fixed literals. Only driverId and deviceId vary.
        return String.format("%s/FleetWebClient/API/HOS/%s/LoginDriver?driverId=%s&deviceId=%s&deviceType=android&appId=wli_driver",
                formatUrlScheme(PreferenceUtil.getServerAddress()), PreferenceUtil.getAuthToken(), driverId, deviceId);
    }

    public static String getDriverDeviceLogoutUrl(final String driverId, final String deviceId) {
        return String.format("%s/FleetWebClient/API/HOS/%s/LogoutDriver?driverId=%s&deviceId=%s&deviceType=android&appId=wli_driver",
                formatUrlScheme(PreferenceUtil.getServerAddress()), PreferenceUtil.getAuthToken(), driverId, deviceId);
    }

    /**
     * The long mdtId is rendered by %s as its decimal text. Unlike the login and logout builders,
     * deviceId comes from preferences instead of an argument.
     */
    public static String getRegisterVehicleUrl(String driverId, long mdtId) {
        return String.format("%s/FleetWebClient/API/HOS/%s/RegisterVehicle?driverId=%s&mdtId=%s&deviceId=%s",
                formatUrlScheme(PreferenceUtil.getServerAddress()), PreferenceUtil.getAuthToken(), driverId, mdtId, PreferenceUtil.getDeviceId());
    }

    public static String getUnitsUrl(long mdtId) {

        // Temperature status for one vehicle, keyed by mdtId.
        return String.format("%s/FleetWebClient/API/Temperature/%s/TemperatureStatusByVehicleNew?mdtId=%s", formatUrlScheme(PreferenceUtil.getServerAddress()), PreferenceUtil.getAuthToken(), mdtId);
    }

    public static String getRoutesUrl(long mdtId) {
        return String.format("%s/FleetWebClient/API/EstimatedTimeArrival/%s/GetRoutesToday?mdtId=%s", formatUrlScheme(PreferenceUtil.getServerAddress()), PreferenceUtil.getAuthToken(), mdtId);
    }

    /**
     * Only notes is encoded, since it is free text. If encoding fails, the stack trace is printed
     * and null is returned, not "".
     */
    public static String getSendNoteUrl(int primaryKey, String notes) {
        String fullUrl = null;
        try {
            fullUrl = String.format("%s/FleetWebClient/API/Driver/%s/addAlertNotes?Id=%s&notes=%s",
                    formatUrlScheme(PreferenceUtil.getServerAddress()), PreferenceUtil.getAuthToken(), primaryKey, URLEncoder.encode(notes, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return fullUrl;
    }

    /**
     * Nothing inside the try declares a checked exception, so the broad catch only sees runtime
     * failures from formatting. In that case the result is null.
     */
    public static String getGetUnitsSettingsUrl(long mdtId) {
        String fullUrl = null;
        try {
            fullUrl = String.format("%s/FleetWebClient/API/Temperature/%s/GetTemperatureSettings?mdtId=%s",
                    formatUrlScheme(PreferenceUtil.getServerAddress()), PreferenceUtil.getAuthToken(), mdtId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fullUrl;
    }

    /**
     * Same shape as the settings read URL, with the UpdateTemperatureSettings endpoint. A caught
     * exception yields null.
     */
    public static String getSendUnitsSettingsUrl(long mdtId) {
        String fullUrl = null;
        try {
            fullUrl = String.format("%s/FleetWebClient/API/Temperature/%s/UpdateTemperatureSettings?mdtId=%s",
                    formatUrlScheme(PreferenceUtil.getServerAddress()), PreferenceUtil.getAuthToken(), mdtId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fullUrl;
    }

    public static String getRFTagTemperatureReportUrl(long mdtId, String rfTagId) {
        // A new SimpleDateFormat is built on each call, and its zone is set from preferences, so
        // both timestamps are written in that zone rather than the device default.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        sdf.setTimeZone(PreferenceUtil.getTimeZone());

        long nowMsec = System.currentTimeMillis();
        Calendar nowCal = Calendar.getInstance();
        nowCal.setTimeInMillis(nowMsec);
        String nowString = sdf.format(nowCal.getTime());

        // Subtracts twelve hours from the same instant used for the end. For example, an end of
        // 08:30:00 gives a start of 20:30:00 on the previous day.
        nowCal.add(Calendar.HOUR, -12);
        String last12HoursString = sdf.format(nowCal.getTime());

        try {
            // Both timestamps are encoded because they contain a space and colons. rfTagId is
            // inserted as given.
            return String.format("%s/FleetWebClient/API/Reports/%s/RFTagsTemperatureWithColor?from=%s&to=%s&mdtId=%s&rftagId=%s",
                    formatUrlScheme(PreferenceUtil.getServerAddress()), PreferenceUtil.getAuthToken(), URLEncoder.encode(last12HoursString, "UTF-8"),
                    URLEncoder.encode(nowString, "UTF-8"), mdtId, rfTagId);
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    /**
     * Uses the same twelve-hour window as the temperature report, with the RFTagsConnection
     * endpoint.
     */
    public static String getRFTagConnectionReportUrl(long mdtId, String rfTagId) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        sdf.setTimeZone(PreferenceUtil.getTimeZone());

        long nowMsec = System.currentTimeMillis();
        Calendar nowCal = Calendar.getInstance();
        nowCal.setTimeInMillis(nowMsec);
        String nowString = sdf.format(nowCal.getTime());

        nowCal.add(Calendar.HOUR, -12);
        String last12HoursString = sdf.format(nowCal.getTime());

        try {
            return String.format("%s/FleetWebClient/API/Reports/%s/RFTagsConnection?from=%s&to=%s&mdtId=%s&rftagId=%s",
                    formatUrlScheme(PreferenceUtil.getServerAddress()), PreferenceUtil.getAuthToken(), URLEncoder.encode(last12HoursString, "UTF-8"),
                    URLEncoder.encode(nowString, "UTF-8"), mdtId, rfTagId);
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    /**
     * Uses the same window logic, but keys the query by sensorId instead of rftagId.
     */
    public static String getDigitalTemperatureSensorReportUrl(long mdtId, String sensorId) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        sdf.setTimeZone(PreferenceUtil.getTimeZone());

        long nowMsec = System.currentTimeMillis();
        Calendar nowCal = Calendar.getInstance();
        nowCal.setTimeInMillis(nowMsec);
        String nowString = sdf.format(nowCal.getTime());

        nowCal.add(Calendar.HOUR, -12);
        String last12HoursString = sdf.format(nowCal.getTime());

        try {
            return String.format("%s/FleetWebClient/API/Reports/%s/TemperatureWithColor?from=%s&to=%s&mdtId=%s&sensorId=%s",
                    formatUrlScheme(PreferenceUtil.getServerAddress()), PreferenceUtil.getAuthToken(), URLEncoder.encode(last12HoursString, "UTF-8"),
                    URLEncoder.encode(nowString, "UTF-8"), mdtId, sensorId);
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    /**
     * The page depends on the app mode: AppMode.Temperature selects sensorGraph.html and any other
     * mode selects DisconnectReport.html. The token goes in as uid, and the dates are inserted
     * verbatim.
     */
    public static String getWebChartUrl(long mdtId, String sensorId, String trackersType, String startDate, String endDate) {

        return String.format("%s/FleetWebClient/dashboard/mobile/%s?uid=%s&mdtId=%s&sensorId=%s&type=%s&from=%s&to=%s",
                formatUrlScheme(PreferenceUtil.getServerAddress()), PreferenceUtil.getAppMode() == AppMode.Temperature ? "sensorGraph.html" : "DisconnectReport.html",
                PreferenceUtil.getAuthToken(), mdtId, sensorId, trackersType, startDate, endDate);
    }

    /**
     * hostname carries the scheme-qualified server address itself, unencoded. Only the two dates
     * and the recipients are encoded.
     */
    public static String getSendReportToEmailUrl(long mdtId, String startDate, String endDate, String recipients) {
        try {
            // driverId is read from preferences and appended unencoded.
            return String.format("%s/FleetWebClient/API/Temperature/%s/SendReportToEmail?mdtId=%s&from=%s&to=%s&hostname=%s&recipients=%s&driverId=%s",
                    formatUrlScheme(PreferenceUtil.getServerAddress()), PreferenceUtil.getAuthToken(), mdtId,
                    URLEncoder.encode(startDate, "UTF-8"), URLEncoder.encode(endDate, "UTF-8"), formatUrlScheme(PreferenceUtil.getServerAddress()), URLEncoder.encode(recipients, "UTF-8"),
                     PreferenceUtil.getDriverId());
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    /**
     * The dashboard page takes the token as the id query value, not as a path segment.
     * isDriverLink is fixed to true.
     */
    public static String getScoreboardPageUrl(String driverId) {
        try {
            return String.format("%s/FleetWebClient/dashboard/Scoreboard.html?id=%s&isDriverLink=true&driver_id=%s",
                    formatUrlScheme(PreferenceUtil.getServerAddress()), PreferenceUtil.getAuthToken(), driverId);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Same page as getScoreboardPageUrl, plus event_mdt and event_time, which are appended as
     * given.
     */
    public static String getScoreboardPageForSpecificEventUrl(String driverId, String eventMdt, String eventTime) {
        try {
            return String.format("%s/FleetWebClient/dashboard/Scoreboard.html?id=%s&isDriverLink=true&driver_id=%s&event_mdt=%s&event_time=%s",
                    formatUrlScheme(PreferenceUtil.getServerAddress()), PreferenceUtil.getAuthToken(), driverId, eventMdt, eventTime);
        } catch (Exception e) {
            return "";
        }
    }

    public static String getScoreboardUrl(String driverId) {
        try {
            // from and to are deliberately sent with empty values. Only the driver id varies.
            return String.format("%s/FleetWebClient/API/ScoreBoard/%s/getScoreboard?from=&to=&id=%s",
                    formatUrlScheme(PreferenceUtil.getServerAddress()), PreferenceUtil.getAuthToken(), driverId);
        } catch (Exception e) {
            return "";
        }
    }

    public static String getDriverEventForReviewUrl(String driverId) {
        try {
            return String.format("%s/FleetWebClient/API/Reports/%s/DriverBehaviorForReview?driverId=%s",
                    formatUrlScheme(PreferenceUtil.getServerAddress()), PreferenceUtil.getAuthToken(), driverId);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The bracelet id is sent as tagId, unencoded.
     */
    public static String getRingUrl(String braceletId) {
        return String.format("%s/FleetWebClient/API/KKM/%s/ring?tagId=%s",
                formatUrlScheme(PreferenceUtil.getServerAddress()), PreferenceUtil.getAuthToken(), braceletId);
    }

    /**
     * Same as getRingUrl, using the ringstatus endpoint.
     */
    public static String getRingStatusUrl(String braceletId) {
        return String.format("%s/FleetWebClient/API/KKM/%s/ringstatus?tagId=%s",
                formatUrlScheme(PreferenceUtil.getServerAddress()), PreferenceUtil.getAuthToken(), braceletId);
    }
}
