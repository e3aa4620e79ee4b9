/*
 * getSettings requests the driver's settings with the stored auth token and an empty extra
 * argument. On success the answer is parsed into LoginInfo and handed to store, which copies it
 * into PreferenceUtil. The caller's callback then gets the raw answer. Settings are written only
 * from a successful answer that can be read, but the callback runs in every case, including
 * failure. isLogin, fixed at construction, decides whether store also writes the time zone and the
 * login time.
 */
package com.calvirix.driver.controllers;

import com.calvirix.driver.models.LoginInfo;
import com.calvirix.driver.utils.HttpClient;
import com.calvirix.driver.utils.JsonUtils;
import com.calvirix.driver.utils.Logger;
import com.calvirix.driver.utils.PreferenceUtil;
import com.calvirix.driver.utils.Utils;

/**
 * Fetches the driver's settings (HOS Login) and stores the LoginInfo answer through
 * PreferenceUtil. At login the group's time zone and the login time are stored too; a refresh on a
 * vehicle tap keeps the time zone that the vehicle has just set.
 */
public class GetSettingsController {
    /**
     * Log tag passed to Logger.
     */
    private static final String TAG = "GetSettingsController";

    private final String serverAddress;
    private final String groupId;
    private final String driverId;
    /**
     * True when the request is made at login. store reads it to decide whether to write the time
     * zone fields and the last-login time.
     */
    private final boolean isLogin;

    public GetSettingsController(String serverAddress, String groupId, String driverId, boolean isLogin) {
        this.serverAddress = serverAddress;
        this.groupId = groupId;
        this.driverId = driverId;
        this.isLogin = isLogin;
    }

    /**
     * The callback gets the server's answer as it came, after the settings are stored; an answer
     * that can't be read stores nothing.
     */
    public void getSettings(HttpClient.OnRequestDone callback) {
        // groupId is used only in this log line; the request itself is keyed by the token and
        // driverId.
        Logger.i(TAG, "Get settings of " + groupId + "/" + driverId);
        HttpClient.getSettings(serverAddress, PreferenceUtil.getAuthToken(), driverId, "", (success, result) -> {
            if (success) {
                try {
                    // A body that cannot be parsed throws and is logged below. A null result is
                    // skipped. In both cases the earlier stored settings stay as they were.
                    LoginInfo info = JsonUtils.fromJson(result, LoginInfo.class);
                    if (info != null)
                        store(info);
                } catch (Exception e) {
                    Logger.i(TAG, "Settings not read: " + e.getMessage());
                }
            }
            // This runs outside the success branch so the caller always hears the outcome. It runs
            // after store, so a caller reading PreferenceUtil inside the callback sees the new
            // values.
            callback.done(success, result);
        });
    }

    /**
     * Each value goes to PreferenceUtil exactly as the server sent it, with no range checks, so a
     * zero from the server replaces an earlier setting.
     */
    void store(LoginInfo info) {
        if (isLogin) {
            // The time zone changes only when both codes are present. If either is missing, all
            // four time zone values keep their previous setting and stay consistent with each
            // other. setTimeZoneShortCode takes no argument and is called only after the other
            // three are stored.
            if (!Utils.isNullOrEmpty(info.timeZoneCode) && !Utils.isNullOrEmpty(info.timeZoneCodeOlson)) {
                PreferenceUtil.setTimeZoneOffset(info.timeZone);
                PreferenceUtil.setTimeZoneCode(info.timeZoneCode);
                PreferenceUtil.setTimeZoneOlson(info.timeZoneCodeOlson);
                PreferenceUtil.setTimeZoneShortCode();
            }
            // This is written on every login, even when the time zone was skipped.
            PreferenceUtil.setLastLogin(System.currentTimeMillis());
        }
        // From here on, every field is written both at login and on a refresh.
        PreferenceUtil.setGroupIdNumber(info.groupIdNumber);
        PreferenceUtil.setAppMode(info.wliDriverAppMode);
        PreferenceUtil.setBeaconSendInterval(info.beaconSendInterval);
        PreferenceUtil.setBeaconDisconnectTimeout(info.beaconDisconnectTimeout);
        PreferenceUtil.setBeaconConnectTimeout(info.beaconConnectTimeout);
        PreferenceUtil.setBeaconType(info.beaconProtocol);
        PreferenceUtil.setSendGpsOnStartStop(info.sendGpsOnStartStop);
        PreferenceUtil.setSendGpsOnCourseChangedDegree(info.sendGpsOnCourseChangedDegree);
        PreferenceUtil.setEnableGpsTracking(info.enableGpsTracking);
        PreferenceUtil.setGpsSendDriveIntervalMin(info.gpsSendDriveIntervalMin);
        PreferenceUtil.setGpsSendStopIntervalMin(info.gpsSendStopIntervalMin);
        PreferenceUtil.setEnableTemperatureBubble(info.enableTemperatureBubble);
        PreferenceUtil.setRollOffTracking(info.rollOffTracking);
        PreferenceUtil.setRollOffTrackingMoveTimeout(info.rollOffMoveTimeoutMin);
        PreferenceUtil.setEnableJBusService(info.enableJbusService);
        PreferenceUtil.setJBusSendInterval(info.jbusSendInterval);
        PreferenceUtil.setEnableBeaconsService(info.enableBeaconsService);
        PreferenceUtil.setEnableBeaconsServiceForPiccolo(info.enableBeaconsServiceForPiccolo);
        PreferenceUtil.setDriverLinkEnableMap(info.driverLinkEnableMap);
        PreferenceUtil.setSmartGpsGroupingEnable(info.smartGpsGrouping);
        PreferenceUtil.setSmartGpsGroupingFilter(info.smartGpsGroupingFilter);
        PreferenceUtil.setEnableSchoolBus(info.enableSchoolBus);
        PreferenceUtil.setEnableRFIDReader(info.enableRFIDReader);
        PreferenceUtil.setEnableScoreboard(info.enableScoreboard);
        PreferenceUtil.setEnableBracelet(info.enableBracelet);
        PreferenceUtil.setBraceletSendInterval(info.braceletSendInterval);
        PreferenceUtil.setBraceletDisconnectTimeout(info.braceletDisconnectTimeout);
        PreferenceUtil.setBraceletTempClimit(info.braceletTempClimit);
        PreferenceUtil.setTempUnit(info.tempUnit);
        PreferenceUtil.setReportChangeTemp(info.reportChangeTemp);
        PreferenceUtil.setReportChangeTempValue(info.reportChangeTempValue);
        PreferenceUtil.setEnableTempSettings(info.enableTempSettings);
        PreferenceUtil.setAllowDriverEmailTempReport(info.allowDriverEmailTempReport);
        PreferenceUtil.setA2DMode(info.a2dMode);
        PreferenceUtil.setAllowMessaging(info.allowMessaging);
        PreferenceUtil.setEnableRoute(info.enableRoute);
        PreferenceUtil.setAutoUploadRfTagTemperatureHistory(info.autoUploadRfTagTemperatureHistory);
        PreferenceUtil.setAutoUploadRfTagTemperatureHistoryTimeoutMin(info.autoUploadRfTagTemperatureHistoryTimeoutMin);
    }
}
