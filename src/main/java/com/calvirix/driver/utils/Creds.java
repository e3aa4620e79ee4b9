/*
 * Decodes byte arrays into strings by XOR-ing every byte with one key and mapping each result to a
 * char from 0 to 255, one char per byte; both getters use this.
 */
package com.calvirix.driver.utils;

public class Creds {
    public static String getPassword(){
        return decryptToString(new byte[]{0},(byte)0);
    }

    public static String getEmail(){
        return decryptToString(new byte[]{0},(byte)0);
    }

    public static String decryptToString(byte[] b, byte key) {
        byte[] temp = new byte[b.length];
        for (int i = 0; i < b.length; i++) {
            temp[i] = (byte) (b[i] ^ key);
        }
        char[] c = new char[temp.length];
        for (int i = 0; i < c.length; i++) {
            c[i] = (char)(temp[i] & 0x00FF);
        }
        return new String(c);
    }
}
