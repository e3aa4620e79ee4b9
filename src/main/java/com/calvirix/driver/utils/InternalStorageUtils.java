/*
 * Reads and writes text files directly under the app's internal files directory or one level of
 * named subfolders, through a context that init must set first. Writers replace existing files and
 * print errors; readers return null for missing files or I/O failures, and getFiles returns an
 * empty array for a missing folder.
 */
package com.calvirix.driver.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;

public class InternalStorageUtils {
    static Context context;

    /**
     * Every other method uses this context, so each throws NullPointerException until init has
     * run; a later call replaces it.
     */
    public static synchronized void init(Context context){
        InternalStorageUtils.context = context;
    }

    public static void writeToFile (String fileName, String data) {
        File file = new File(context.getFilesDir(),fileName);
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

    public static void writeToFile (String dir,String fileName, String data) {
        File dirHandler = new File(context.getFilesDir(),dir);
        // Only the last directory level is created; a dir such as "a/b" whose parent is missing is
        // not created, and the write then prints a FileNotFoundException.
        if(!dirHandler.exists()){
            dirHandler.mkdir();
        }
        File file = new File(dirHandler,fileName);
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

    /**
     * Returns an open stream the caller must close, or null if the file cannot be opened.
     */
    public static InputStream getInputStreamForFile(String fileName){
        try {
            FileInputStream inputStream = new FileInputStream(new File(context.getFilesDir(),fileName));
            return inputStream;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String readFromFile (String fileName) {
        File file = new File(context.getFilesDir(),fileName);
        if(!file.exists())
            return null;

        return readAllText (file);
    }

    public static String readFromFile (String dir,String fileName) {
        File dirHandler = new File(context.getFilesDir(),dir);
        if(!dirHandler.exists())
            return null;

        File file = new File(dirHandler,fileName);
        if(!file.exists())
            return null;

        return readAllText (file);
    }

    public static String readFromFile (File file) {
        if(file==null){
            return null;
        }

        if(!file.exists())
            return null;

        return readAllText (file);
    }

    public static File[] getFiles(String dir){
        File dirHandler = new File(context.getFilesDir(),dir);
        if(!dirHandler.exists())
            return new File[0];
        // listFiles can still return null, for example when dir names a regular file.
        return dirHandler.listFiles();
    }

    private static String readAllText(File file) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            FileInputStream fis = new FileInputStream(file);
            int n = 0;
            // The loop ends when read returns -1; with a 1024-byte buffer it never returns 0.
            while ((n=fis.read(buffer,0,buffer.length))>0){
                bytes.write(buffer,0,n);
            }
            fis.close();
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
}
