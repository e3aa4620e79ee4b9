/*
 * Builds URLs for the server's Messaging endpoints with APIQueryBuilder, using the stored server
 * address and auth token. Timestamps are formatted as yyyy-MM-dd HH:mm:ss.SSS in the time zone
 * from PreferenceUtil, then URL-encoded before they are added as parameters.
 */
package messagingmodule.calvirix.com.webservice;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import messagingmodule.calvirix.com.Utils.APIQueryBuilder;
import com.calvirix.driver.utils.PreferenceUtil;

public class MsgUrlHelper {
    static String formatUrlScheme(String url) {
        if (url.startsWith("http")) {
            return url;
        } else {
            return ("https://" + url);
        }
    }

    public static String getMessagesUrl(String userId, long localLastRead, boolean up) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        sdf.setTimeZone(PreferenceUtil.getTimeZone());
        Calendar lastRead = Calendar.getInstance();
        lastRead.setTimeInMillis(localLastRead);
        // The epoch milliseconds become wall-clock text in the configured zone, which need not be
        // the device's zone.
        String fromTime = sdf.format(lastRead.getTime());
        try {
            return new APIQueryBuilder(PreferenceUtil.getServerAddress(), "Messaging", PreferenceUtil.getAuthToken(), "GetMessages")
                    .add("driverId", userId)
                    .add("fromTime", URLEncoder.encode(fromTime, "UTF-8"))
                    .add("getAll", "" + up)
                    .add("appType","driver")
                    .toString();
        } catch (UnsupportedEncodingException ex) {
            // An encoding failure gives an empty URL here, while getReadReceiptUrl throws instead.
            return "";
        }

    }

    public static String getAddMessageUrl() {
        return new APIQueryBuilder(PreferenceUtil.getServerAddress(), "Messaging", PreferenceUtil.getAuthToken(), "AddMessage")
                .add("sendPush", "false")
                .toString();
    }

    public static String getReadReceiptUrl(String userId, long lastReadTime) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        sdf.setTimeZone(PreferenceUtil.getTimeZone());
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(lastReadTime);
        String readTime = sdf.format(time.getTime());
        try {
            return new APIQueryBuilder(PreferenceUtil.getServerAddress(), "Messaging", PreferenceUtil.getAuthToken(), "SetAsRead")
                    .add("driverId", userId)
                    .add("lastRead", URLEncoder.encode(readTime, "UTF-8"))
                    .add("appType","driver")
                    .toString();
        } catch (UnsupportedEncodingException ex) {
            throw new RuntimeException(ex);
        }
    }

}
