/*
 * Stores and reads files in a WLILog folder under the app's internal files directory, through the
 * application context captured when the class is loaded. Writers replace existing files and print
 * errors; readers return null when the file is absent or an I/O error occurs. It also builds an
 * Android/data/<package>/files path nested inside the internal files directory and creates it on
 * demand.
 */
package com.calvirix.driver.utils;

import android.content.Context;

import com.calvirix.driver.WliDriverApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;

public class InternalOldExternalStorageUtils {
    public static final String DIR_ANDROID = "Android";
    private static final String DIR_FILES = "files";
    private static final String DIR_DATA = "data";
    static Context context;
    private static final String DIR_CACHE = "cache";
    static {
        // Runs once when the class is loaded, so WliDriverApplication.getApp() must already return
        // the app by first use; if it is null, every method that reaches getDir throws.
        context = WliDriverApplication.getApp();
    }

    /**
     * Replaces the file's contents using the platform default charset; a FileNotFoundException is
     * only printed.
     */
    public static void writeToFile (String fileName, String data) {
        File file = new File(getDir(),fileName);
        try {
            PrintWriter out = new PrintWriter(file);
            out.print(data);
            out.flush();
            out.close();
        }
        catch(FileNotFoundException e) {
            e.printStackTrace();
        }
    }
    public static void writeToFile (String fileName, byte[] data) {
        File file = new File(getDir(),fileName);
        FileOutputStream stream;
        try {
            stream = new FileOutputStream(file.getAbsolutePath());
            stream.write(data,0,data.length);
            stream.flush();
            stream.close();
        }
        catch(FileNotFoundException e) {
            e.printStackTrace();
        }
        catch(IOException e) {
            e.printStackTrace();
        }
    }

    public static void delete(String fileName){
        File file = new File(getDir(),fileName);
        if(file.exists())
            file.delete();
    }

    public static File getDir() {
        // mkdir's result is ignored; if creation fails, later writes raise FileNotFoundException,
        // which is printed, and reads return null.
        File file = new File(context.getFilesDir(), "WLILog");
        if (!file.exists()) {
            file.mkdir();
            System.out.println();
        }
        return file;
    }

    public static String readFilePath(String fileName){
        File file = new File(getDir(),fileName);
        if(!file.exists())
            return null;

        return file.getAbsolutePath();
    }

    public static String readFromFile (String fileName) {
        File file = new File(getDir(),fileName);
        if(!file.exists())
            return null;

        return readAllText (file);
    }

    private static String readAllText(File file) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            FileInputStream fis = new FileInputStream(file);
            int n = 0;
            // The loop ends at end of stream, when read returns -1; with a 1024-byte buffer read
            // never returns 0.
            while ((n=fis.read(buffer,0,buffer.length))>0){
                bytes.write(buffer,0,n);
            }
            fis.close();
            // Decodes with the platform default charset, the same one the String writer uses.
            return bytes.toString();
        }
        catch(FileNotFoundException e) {
            e.printStackTrace();
        }
        catch(IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static File getExternalStorageAppFilesFile() {
        synchronized (InternalOldExternalStorageUtils.class) {
            if(context!=null) {
                // The root is the internal files directory, so the result is
                // <filesDir>/Android/data/<package name>/files; returns null if the context is
                // null.
                File file = buildExternalStorageAppFilesDirs(context.getFilesDir().getAbsolutePath(),context.getPackageName());
                if(!file.exists())
                    file.mkdirs();
                return file;
            }
        }
        return null;
    }

    public static synchronized File buildExternalStorageAppFilesDirs(String rootDir,String appName) {
        return buildPath(rootDir, DIR_ANDROID, DIR_DATA,appName, DIR_FILES);
    }

    /**
     * Adds each segment as a child path: buildPath("/r", "a", "b") gives /r/a/b, and with no
     * segments it returns the base itself.
     */
    public static synchronized File buildPath(String base, String... segments) {
        File cur = new File(base);
        for (String segment : segments) {
            cur = new File(cur, segment);
        }
        return cur;
    }
}
