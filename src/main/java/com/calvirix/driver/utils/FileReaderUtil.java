/*
 * Reads an Android raw resource into one string, line by line, with a newline after each line; a
 * read error is printed and whatever was read before it is returned.
 */
package com.calvirix.driver.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class FileReaderUtil {
    public static String readTextFileFromRawResource(Context context, int id) {
        StringBuilder sb = new StringBuilder();
        InputStream inputStream = context.getResources().openRawResource(id);
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        try {
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                // readLine strips terminators, so \r\n and \n endings both come back as \n, and a
                // last line with no terminator still gets one.
                sb.append(line);
                sb.append("\n");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                inputStream.close();
                bufferedReader.close();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        return sb.toString();
    }
}
