package com.calvirix.driver.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Patterns;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Small static helpers shared by the app.
 */
public final class Utils {

    private static final Pattern VIN_PATTERN = Pattern.compile("[A-HJ-NPR-Z0-9]{17}");

    private Utils() {
    }

    public static boolean isNullOrEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public static boolean isNetworkAvailable(Context context) {
        return Logger.isNetworkAvailable(context);
    }

    /**
     * The server address with its scheme, the base of the upload URLs.
     */
    public static String getHttpTag(String serverAddress) {
        return HttpClient.formatUrlScheme(serverAddress);
    }

    /**
     * "2024-01-01T07:05:00" or "2024-01-01 07:05:00" gives "7:05 AM"; an empty time gives "",
     * and a time that can't be read is returned as it is.
     */
    public static String getRouteTimeString(String time) {
        if (isNullOrEmpty(time)) {
            return "";
        }
        try {
            Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(time.replace("T", " "));
            return new SimpleDateFormat("h:mm a", Locale.US).format(date);
        } catch (Exception e) {
            return time;
        }
    }

    /**
     * Total memory of the device in GB, read from /proc/meminfo; 0 when it can't be read.
     */
    public static float getTotalRAM() {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("MemTotal:")) {
                    long kb = Long.parseLong(line.replaceAll("[^0-9]", ""));
                    return kb / (1024f * 1024f);
                }
            }
        } catch (Exception ignored) {
        }
        return 0;
    }

    public static String getDateTimeNowForEmail() {
        return new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.US).format(new Date());
    }

    public static boolean isValidEmailAddress(String email) {
        return !isNullOrEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }

    /**
     * Link quality of a BLE signal strength in dBm.
     */
    public static String toLinkQualityString(int rssi) {
        if (rssi >= -60) return "Excellent";
        if (rssi >= -70) return "Good";
        if (rssi >= -80) return "Fair";
        return "Poor";
    }

    /**
     * The first run of 17 VIN characters inside the id a vehicle unit reports (upper-cased,
     * padding dropped); the trimmed id when it holds none.
     */
    public static String extractVIN(String vehicleId) {
        String id = vehicleId.trim().toUpperCase(Locale.US);
        Matcher matcher = VIN_PATTERN.matcher(id);
        return matcher.find() ? matcher.group() : id;
    }

    /**
     * The picture behind a content uri, as JPEG in base64 (no line breaks); null if it can't be
     * read or decoded.
     */
    public static String convertImageToBase64(Context context, android.net.Uri uri) {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap == null)
                return null;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The bytes behind a content uri in base64 (no line breaks); null if they can't be read.
     */
    public static String convertFileToBase64(Context context, android.net.Uri uri) {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0)
                out.write(buffer, 0, n);
            return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }
}
