/*
 * Writes log messages to Android logcat and, through one background thread, appends them to one
 * log file per day in the app's files directory, pruning older daily files. The e/i/d/v methods
 * build a LogItem and queue it. The thread started in the static initializer drains that queue,
 * waiting up to ten minutes when it is empty, and on each pass looks for stored problem reports to
 * send. A problem report is made by zipping the daily logs into external app storage and storing a
 * JSON ProblemReport under the zip's file name. The sending pass reads that JSON back, hands it
 * with the zip to ProblemReportSender, and deletes both once sent.
 */
package com.calvirix.driver.utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.calvirix.driver.WliDriverApplication;
import com.calvirix.driver.ui.MainActivity;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Runnable only so the static initializer can run one instance as the consumer thread, whose run
 * loop never returns.
 */
public class Logger implements Runnable {

    /**
     * fileTimeStamp gives the year-month-day key used in log file names, shortMilTimeFormat the
     * per-entry time; both are shared instances whose time zone is reset from PreferenceUtil
     * before each format call.
     */
    public static final SimpleDateFormat shortMilTimeFormat, fileTimeStamp;

    /**
     * Null means no file is open; saveTimeStamp holds the day key of the open file, so a change of
     * day makes the next write close and reopen.
     */
    static BufferedWriter writer = null, debugWriter = null;
    static String saveTimeStamp = "";
    /**
     * Taken once when the class loads; the consumer thread and the report sender use it for file
     * access and the network check.
     */
    static Context context = WliDriverApplication.getApp();

    /**
     * Number of newest daily log files checkDeleteOldFiles keeps.
     */
    static final int MAX_LOG_BACK_DAYS = 3;
    /**
     * While false, the debug methods do nothing and d() sends text to the queued daily file
     * instead of the debug file.
     */
    static final boolean debugMode = false;
    static String APP_NAME = "DriverLink";
    /**
     * With APP_NAME this gives "DriverLinkLogs_%s.zip"; compressLogs fills %s with
     * PreferenceUtil.getNextZipFileId(), and getProblemReportFiles matches the same prefix.
     */
    static final String ZIP_NAME = APP_NAME + "Logs" + "_%s.zip";
    private static final int BUFFER = 2048;
    /**
     * The consumer thread waits on monitor; add() and sendErrorMailAsync notify it.
     */
    static Object monitor = new Object();
    /**
     * Guarded by its own lock, separate from monitor, so producers never block on a waiting
     * consumer.
     */
    static LinkedList<LogItem> queue = new LinkedList<LogItem>();
    /**
     * True while a zip and its JSON report are being built; sendProblemReports skips its pass
     * meanwhile so it does not read a half-written report.
     */
    static boolean isCreateZippedLogfileBusy;
    static String[] recipients = null;

    static {
        fileTimeStamp = new SimpleDateFormat("yyyy-MM-dd");
        recipients = new String[]{
                "reports@company.example",
                "reports.backup@mail.example"
        };
        // Starts the one consumer thread as soon as the class loads; nothing stops it.
        new Thread(new Logger()).start();
    }

    static {
        shortMilTimeFormat = new SimpleDateFormat("HH:mm:ss");
    }

    /**
     * Returns false for a null context or when there is no active network; true only when the
     * active network reports connected.
     */
    public static boolean isNetworkAvailable(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Each debug overload forwards to v() only in debugMode; this one uses the caller's simple
     * class name as the tag.
     */
    public static void debug(Object object, String text) {
        if (debugMode) {
            v(object.getClass().getSimpleName(), text);
        }
    }

    public static void debug(Context context, String tag, String text) {
        if (debugMode) {
            v(context, tag, text);
        }
    }

    public static void debug(String tag, String text) {
        if (debugMode) {
            v(tag, text);
        }
    }

    /**
     * Current date as year-month-day in the preference time zone; it names the daily log file and
     * decides when to rotate.
     */
    public static String getFileTimeStamp() {
        Calendar now = Calendar.getInstance(PreferenceUtil.getTimeZone());
        fileTimeStamp.setTimeZone(PreferenceUtil.getTimeZone());
        return fileTimeStamp.format(now.getTime());
    }

    @Override
    public void run() {

        // Each pass first tries to send problem reports, then writes at most one queued item, so
        // reports are checked at least every ten minutes even with no logging.
        while (true) {
            // check pending problem reports
            sendProblemReports();
            // process log queue
            LogItem item = poll();
            if (item == null) {
                // Emptiness is rechecked while holding monitor. Because notifyQueue also needs
                // monitor, an add() made after this check cannot notify before wait() starts, and
                // so its wake-up is not lost.
                synchronized (monitor) {
                    try {
                        boolean empty;
                        synchronized (queue) {
                            empty = queue.isEmpty();
                        }
                        // 10 min
                        if (empty) {
                            monitor.wait(10 * 60 * 1000);
                        }
                    } catch (InterruptedException e) {
                        // An interrupt is only printed; the loop carries on.
                        e.printStackTrace();
                    }
                }
            } else {
                // Uses the timestamp captured when the item was queued, not the time of writing.
                logToFile(context, item.timeStamp, item.tag, item.message);
            }
        }
    }

    /**
     * Set while a sender thread is running and cleared only after it has walked every file, so
     * passes never send in parallel.
     */
    boolean isBusy = false;
    /**
     * Returns at once if a send or a zip is in progress or the network is down; otherwise one new
     * thread walks all matching zip files.
     */
    void sendProblemReports() {
        if (isBusy || isCreateZippedLogfileBusy || !isNetworkAvailable(context)) {
            // wait till the next iteration
            return;
        }

        final ArrayList<File> problemReportFiles = getProblemReportFiles();
        if (problemReportFiles == null || problemReportFiles.size() == 0) {
            return;
        }
        isBusy = true;
        new Thread(() -> {
            for (File problemReportFile : problemReportFiles) {
                String fileName = problemReportFile.getName();
                // Existence is checked again because a file may have been deleted since it was
                // listed.
                File file1 = new File(problemReportFile.getAbsolutePath());
                if (file1.exists()) {
                    String json;
                    // Reads under the Logger.class lock, which the report creators also hold while
                    // writing, so the JSON is never read mid-write.
                    synchronized (Logger.class) {
                        json = InternalOldExternalStorageUtils.readFromFile(fileName);
                    }
                    ProblemReport problemReport = JsonUtils.fromJson(json, Logger.ProblemReport.class);
                    try {
                        // With no readable report the zip is deleted, so it is not retried on
                        // every pass.
                        if (problemReport == null) {
                            file1.delete();
                            continue;
                        }
                        ProblemReportSender.ProblemReportItem pri = new ProblemReportSender.ProblemReportItem();
                        pri.message = problemReport.message;
                        pri.info = problemReport.info;
                        pri.file = file1;
                        pri.isCrash = problemReport.isCrash;
                        String groupId = PreferenceUtil.getGroupId();
                        String driverId = PreferenceUtil.getDriverId();
                        String dateTimeNow = Utils.getDateTimeNowForEmail();
                        // For example group "G1" and driver "D7" give
                        // "DriverLinkLog_G1_D7_<now>.zip" as the attachment name, unlike the
                        // stored zip's name.
                        String filename_ = String.format("%sLog_%s_%s_%s.zip", APP_NAME, groupId, driverId, dateTimeNow);
                        pri.fileName = filename_;
                        // The HTML body joins the interactive part, the error content and a device
                        // info line formatted by DeviceInfo.toString().
                        String body = problemReport.interactivePart + problemReport.errorContent + String.format("<font color=\"#4EB1BA\">Device info</font>: %s<br>", Logger.DeviceInfo.getDeviceInfo());
                        pri.mailBody = body;

                        // Toasts must be shown on the UI thread, so they are posted through the
                        // MainActivity instance.
                        MainActivity.getInstance().runOnUiThread(() -> Toast.makeText(MainActivity.getInstance(), "Sending Problem Report...", Toast.LENGTH_SHORT).show());
                        boolean sent = ProblemReportSender.sendProblemReport(pri);

                        // On failure both the zip and its stored JSON are kept for a later pass.
                        if (sent) {
                            // remove the report file and its stored reference; a failed one
                            // is sent again on a later pass
                            file1.delete();
                            InternalOldExternalStorageUtils.delete(fileName);
                            MainActivity.getInstance().runOnUiThread(() -> Toast.makeText(MainActivity.getInstance(), "Problem Report sent successfully.", Toast.LENGTH_SHORT).show());
                        } else {
                            MainActivity.getInstance().runOnUiThread(() -> Toast.makeText(MainActivity.getInstance(), "Failed to send Bug Report, please check your internet connection", Toast.LENGTH_SHORT).show());
                        }
                    } catch (Exception ex) {
                        // The zip and JSON stay in place after an exception, so that report is
                        // tried again.
                        Logger.e(context, "sendErrorMail", "Exception: ", ex);
                    }
                }
            }
            isBusy = false;
        }).start();
    }

    /**
     * Lists the external app files directory and keeps names matching "DriverLinkLogs_….zip". A
     * null directory or a listing that throws yields an empty list.
     */
    ArrayList<File> getProblemReportFiles() {
        String patternStr = APP_NAME + "Logs_" + ".*\\.zip";
        ArrayList<File> selectedFiles = new ArrayList<File>();
        try {
            File dir = InternalOldExternalStorageUtils.getExternalStorageAppFilesFile();
            if (dir != null) {
                for (final File file : dir.listFiles()) {
                    if (file.getName().matches(patternStr)) {
                        selectedFiles.add(file);
                    }
                }
            }
        } catch (Exception ex) {
        }

        return selectedFiles;
    }

    /**
     * Enqueues first, then notifies, so a woken consumer always finds the item.
     */
    public static void add(LogItem item) {
        synchronized (queue) {
            queue.add(item);
        }
        notifyQueue();
    }

    public static void notifyQueue() {
        synchronized (monitor) {
            monitor.notify();
        }
    }

    /**
     * Returns null when the queue is empty rather than blocking.
     */
    public static LogItem poll() {
        synchronized (queue) {
            return queue.isEmpty() ? null : queue.poll();
        }
    }

    /**
     * Null text is dropped. CRLF becomes LF for logcat only; the file gets the original text.
     */
    public static void e(Context context, String tag, String text) {
        if (text == null) {
            return;
        }
        android.util.Log.e(tag, text.replace("\r\n", "\n"));
        logToFileQueued(tag, text);
    }

    /**
     * The message is appended and then toString(), so IOException("disk") adds "
     * Exception:diskjava.io.IOException: disk".
     */
    public static void e(Context context, String tag, String text, Exception ex) {
        if (text == null) {
            return;
        }
        String msg = "";
        if (ex != null) {
            msg = ex.getMessage() != null && ex.getMessage().length() > 0 ? " Exception:" + ex.getMessage() : " Exception:";
            msg += ex.toString();
        }
        android.util.Log.e(tag, (text + msg).replace("\r\n", "\n"));
        logToFileQueued(tag, text + msg);
    }

    /**
     * Logcat gets the throwable itself; the file gets the text, CRLF, then the full stack trace.
     */
    public static void e(Context context, String tag, String text, Throwable throwable) {
        if (text == null) {
            return;
        }
        android.util.Log.e(tag, (text).replace("\r\n", "\n"), throwable);
        logToFileQueued(tag, text + "\r\n" + android.util.Log.getStackTraceString(throwable));
    }

    public static void i(Context context, String tag, String text) {
        if (text == null) {
            return;
        }
        android.util.Log.i(tag, text.replace("\r\n", "\n"));
        logToFileQueued(tag, text);
    }

    /**
     * In debugMode the text is written straight to the debug file on the caller's thread;
     * otherwise it is queued like the other levels.
     */
    public static void d(Context context, String tag, String text) {

        android.util.Log.d(tag, (text).replace("\r\n", "\n"));
        if (debugMode) {
            logToDebugFile(context, tag, text);
        } else {
            logToFileQueued(tag, text);
        }
    }

    public static void v(Context context, String tag, String text) {
        if (text == null) {
            return;
        }
        android.util.Log.v(tag, (text).replace("\r\n", "\n"));
        logToFileQueued(tag, text);
    }

    public static void e(String tag, String text) {
        if (text == null) {
            return;
        }
        android.util.Log.e(tag, text.replace("\r\n", "\n"));
        logToFileQueued(tag, text);
    }

    public static void e(String tag, String text, Exception ex) {
        if (text == null) {
            return;
        }
        String msg = "";
        if (ex != null) {
            msg = ex.getMessage() != null && ex.getMessage().length() > 0 ? " Exception:" + ex.getMessage() : " Exception:";
            msg += ex.toString();
        }
        android.util.Log.e(tag, (text + msg).replace("\r\n", "\n"));
        logToFileQueued(tag, text + msg);
    }

    public static void e(String tag, String text, Throwable throwable) {
        if (text == null) {
            return;
        }
        android.util.Log.e(tag, (text).replace("\r\n", "\n"), throwable);
        logToFileQueued(tag, text + "\r\n" + android.util.Log.getStackTraceString(throwable));
    }

    public static void i(String tag, String text) {
        if (text == null) {
            return;
        }
        android.util.Log.i(tag, text.replace("\r\n", "\n"));
        logToFileQueued(tag, text);
    }

    public static void d(String tag, String text) {
        if (text == null) {
            return;
        }
        android.util.Log.d(tag, (text).replace("\r\n", "\n"));
        if (debugMode) {
            logToDebugFile(tag, text);
        } else {
            logToFileQueued(tag, text);
        }
    }

    public static void v(String tag, String text) {
        if (text == null) {
            return;
        }
        android.util.Log.v(tag, (text).replace("\r\n", "\n"));
        logToFileQueued(tag, text);
    }

    /**
     * Per-entry time (HH:mm:ss) in the preference time zone.
     */
    private static String getDateTimeStamp() {
        Calendar now = Calendar.getInstance(PreferenceUtil.getTimeZone());
        shortMilTimeFormat.setTimeZone(PreferenceUtil.getTimeZone());
        return shortMilTimeFormat.format(now.getTime());
    }

    /**
     * Stamps the time at the call, so entries keep the order and times of their callers even if
     * writing lags.
     */
    private static synchronized void logToFileQueued(String tag, String text) {
        LogItem item = new LogItem();
        item.tag = tag;
        item.message = text;
        item.timeStamp = getDateTimeStamp();
        add(item);
    }

    static class LogItem {
        public String tag;
        public String message;
        public String timeStamp;

    }

    /**
     * Opens the day's file in append mode when no writer is open, and closes the open file first
     * when the day key has changed. Pruning runs only right after a file is opened.
     */
    private static synchronized void logToFile(Context context, String timeStamp, String tag, String text) {

        try {
            String timeStampFile = getFileTimeStamp();
            if (writer != null && timeStampFile.compareTo(saveTimeStamp) != 0) {
                // time to close current log file
                closeLog();
            }
            boolean checkOldFiles = false;
            File directory = null;
            if (writer == null) {
                checkOldFiles = true;
                directory = context.getFilesDir();
                String fileName = APP_NAME + "-" + timeStampFile + ".log";
                File file = new File(directory, fileName);
                if (!file.exists()) {
                    file.createNewFile();
                }
                saveTimeStamp = timeStampFile;
                writer = new BufferedWriter(new FileWriter(file, true));

            }
            // The widths are minimums, so longer values are not cut, but a one-letter tag "A" is
            // written as " A", e.g. "08:15:02 [ A]:started".
            writer.write(String.format("%1s [%2s]:%3s\r\n", timeStamp, tag, text));
            writer.flush();
            if (checkOldFiles) {
                checkDeleteOldFiles(context, directory);
            }
        } catch (Exception e) {
            // Write failures are reported only to logcat; the entry is lost.
            android.util.Log.e("Logger", "Unable to log exception to file.");
        }
    }

    private static synchronized void logToDebugFile(String tag, String text) {
        logToDebugFile(context, tag, text);
    }

    /**
     * Writes to a subdirectory named APP_NAME. It shares saveTimeStamp with the daily file, and
     * closeLog() closes both writers on a day change.
     */
    private static synchronized void logToDebugFile(Context context, String tag, String text) {

        try {
            String timeStampFile = getFileTimeStamp();
            if (debugWriter != null && timeStampFile.compareTo(saveTimeStamp) != 0) {
                // time to close current log file
                closeLog();
            }
            if (debugWriter == null) {

                File directory = new File(context.getFilesDir(), APP_NAME);
                if (!directory.exists()) {
                    directory.mkdir();
                }
                String fileName = APP_NAME + "-" + timeStampFile + ".log";
                File file = new File(directory, fileName);
                if (!file.exists()) {
                    file.createNewFile();
                }
                saveTimeStamp = timeStampFile;
                debugWriter = new BufferedWriter(new FileWriter(file, true));

            }
            // Takes the time at writing, since debug entries are not queued.
            debugWriter.write(String.format("%1s [%2s]:%3s\r\n", getDateTimeStamp(), tag, text));
            debugWriter.flush();

        } catch (Exception e) {
            android.util.Log.e("Logger", "Unable to log exception to file.");
        }
    }

    /**
     * Keeps the MAX_LOG_BACK_DAYS newest daily files. With five matching files the ascending sort
     * puts the oldest first, deleteCount is 2, and the two oldest are removed. getFileTimeStamp
     * always pads month and day to two digits, so for its files name order equals date order.
     */
    public static void checkDeleteOldFiles(Context context, final File directory) {
        try {
            if (!directory.exists() || !directory.isDirectory()) {
                return;
            }

            final String patternStr = APP_NAME + "-[0-9]{4}-[0-9]{1,2}-[0-9]{1,2}\\.log";

            ArrayList<String> fileNamesToSort = new ArrayList<String>();
            final String[] fileNames = directory.list();

            // This early exit counts every entry in the directory, not only log files.
            if (fileNames == null || fileNames.length < MAX_LOG_BACK_DAYS) {
                // log files less than minimum to keep
                return;
            }

            for (int i = 0; i < fileNames.length; i++) {
                if (patternStr == null || fileNames[i].matches(patternStr)) {
                    fileNamesToSort.add(fileNames[i]);
                }
            }

            if (fileNamesToSort.size() <= MAX_LOG_BACK_DAYS) {
                // log files less than minimum to keep
                return;
            }

            // sorts in ascending order
            Collections.sort(fileNamesToSort, String.CASE_INSENSITIVE_ORDER);
            int keepFiles = MAX_LOG_BACK_DAYS;
            // number of oldest files to delete
            int deleteCount = fileNamesToSort.size() - keepFiles;
            String fileDelName;

            for (String name : fileNamesToSort) {

                if (deleteCount <= 0) {
                    return;
                }

                fileDelName = name;
                File toDelete = new File(directory, fileDelName);
                boolean success = toDelete.delete();
                final String msg = "File : " + fileDelName + " was deleted : " + success;
                // Called on the consumer thread, so this message is queued and written on a later
                // pass.
                v(context, "Logger", msg);
                deleteCount--;
            }

        } catch (Exception ex) {
            e(context, "Logger", "Exception: " + ex.getMessage());
        }
    }

    /**
     * Closes both writers and nulls them so the next write reopens for the current day.
     */
    public static synchronized void closeLog() {
        try {
            if (writer != null) {
                writer.close();
                writer = null;
            }

            if (debugWriter != null) {
                debugWriter.close();
                debugWriter = null;
            }

        } catch (Exception e) {
            android.util.Log.e("Logger", "Unable to log exception to file.");
        }
    }

    // compresses the logs and stores a problem report to be sent by the logger thread
    public static void sendErrorMailAsync(Activity activity, boolean isCrash, String problemProductUrl, final String infoHeader,
                                          final String errorContent, final String interactivePart) {
        // The busy flag is raised before the lock is taken, so a sending pass skips instead of
        // queueing behind it. The JSON is stored only when a zip was made. notifyQueue wakes the
        // consumer so the report goes out without waiting ten minutes.
        new Thread(() -> {
            isCreateZippedLogfileBusy = true;
            synchronized (Logger.class) {
                File compressed = compressLogs(activity);
                ProblemReport problemReport = new ProblemReport();
                problemReport.subject = APP_NAME + " Problem Report";
                problemReport.errorContent = errorContent;
                problemReport.interactivePart = interactivePart;
                problemReport.message = problemProductUrl;
                problemReport.info = infoHeader;
                problemReport.isCrash = isCrash;

                String json = JsonUtils.toJson(problemReport);
                if (compressed != null) {
                    InternalOldExternalStorageUtils.writeToFile(compressed.getName(), json);
                }
            }
            isCreateZippedLogfileBusy = false;
            notifyQueue();
        }).start();
    }

    /**
     * Same as sendErrorMailAsync but with the caller's subject, no interactive part and isCrash
     * set. Without a notify, the report waits for the next logged item or the ten-minute wake-up.
     */
    public static void sendCrashMail(Context context, String comment, final String subject, final String errorContent) {
        new Thread(() -> {
            isCreateZippedLogfileBusy = true;
            synchronized (Logger.class) {
                File compressed = compressLogs(context);
                ProblemReport problemReport = new ProblemReport();
                problemReport.subject = subject;
                problemReport.errorContent = errorContent;
                problemReport.interactivePart = "";
                problemReport.message = comment;
                problemReport.isCrash = true;

                String json = JsonUtils.toJson(problemReport);
                if (compressed != null) {
                    InternalOldExternalStorageUtils.writeToFile(compressed.getName(), json);
                }
            }
            isCreateZippedLogfileBusy = false;
        }).start();
    }


    /**
     * Replaces any zip of the same name, then adds every "DriverLink-….log" in the files
     * directory; the debug subdirectory's name does not match. Returns null when no log file
     * matches. After an exception it is logged and the File is still returned.
     */
    public synchronized static File compressLogs(Context context) {
        BufferedInputStream origin = null;
        FileOutputStream dest = null;
        ZipOutputStream out = null;
        File compressed = null;
        try {
            final File directory = context.getFilesDir();
            final File dir = InternalOldExternalStorageUtils.getExternalStorageAppFilesFile();

            final String fileName = String.format(ZIP_NAME, PreferenceUtil.getNextZipFileId());
            compressed = new File(dir, fileName);

            if (compressed.exists()) {
                compressed.delete();
            }
            dest = new FileOutputStream(compressed);
            BufferedOutputStream buff = new BufferedOutputStream(dest);
            out = new ZipOutputStream(buff);
            byte data[] = new byte[BUFFER];

            String patternStr = APP_NAME + "-" + ".*\\.log";
            ArrayList<String> selectedFiles = new ArrayList<String>();
            final String[] filenames = directory.list();
            if (filenames == null || filenames.length == 0) {
                return null;
            }
            for (int i = 0; i < filenames.length; i++) {
                if (patternStr == null || filenames[i].matches(patternStr)) {
                    selectedFiles.add(filenames[i]);
                }
            }

            if (selectedFiles.size() == 0) {
                return null;
            }

            for (String filename : selectedFiles) {
                v("Compress", "Adding: " + filename);
                File logFile = new File(directory, filename);
                FileInputStream fi = new FileInputStream(logFile);
                origin = new BufferedInputStream(fi, BUFFER);
                ZipEntry entry = new ZipEntry(filename);
                out.putNextEntry(entry);
                int count;
                // Copies each log in BUFFER-sized chunks; count is below BUFFER only on the last
                // read.
                while ((count = origin.read(data, 0, BUFFER)) != -1) {
                    out.write(data, 0, count);
                }
                origin.close();
                origin = null;
            }
        } catch (Exception ex) {
            // Logged through e(), so it is queued like any other entry.
            e("Compress", "Exception: ", ex);
        } finally {
            try {
                if (origin != null) {
                    origin.close();
                }
                // Closing out also closes the buffered and file streams beneath it; dest is closed
                // again separately in case out was never made.
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (dest != null) {
                    dest.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return compressed;
    }

    /**
     * Serialized to JSON by JsonUtils when a report is created and read back by
     * sendProblemReports.
     */
    static class ProblemReport {

        public String subject;
        public String errorContent;
        public String interactivePart;
        public String message;
        public String info;

        public boolean isCrash;
    }

    public static class DeviceInfo {
        public int SdkVersion;
        public String DeviceModel;
        public String AndroidVersion;

        /**
         * Prefixes the manufacturer unless the model already starts with it, e.g. manufacturer
         * "Acme" and model "X1" give "Acme X1".
         */
        public static DeviceInfo getDeviceInfo() {
            DeviceInfo info = new DeviceInfo();
            info.SdkVersion = Build.VERSION.SDK_INT;
            info.AndroidVersion = Build.VERSION.RELEASE;
            info.DeviceModel = Build.MODEL;
            if (!info.DeviceModel.startsWith(Build.MANUFACTURER))
                info.DeviceModel = Build.MANUFACTURER + " " + info.DeviceModel;
            return info;
        }

        @Override
        public String toString() {
            // Gives text like "[Device Model:Acme X1, Version:13(33)]", the format used in report
            // bodies.
            return String.format("[Device Model:%s, Version:%s(%s)]",
                    DeviceModel, AndroidVersion, SdkVersion);
        }
    }
}
