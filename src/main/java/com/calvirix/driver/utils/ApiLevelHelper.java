// SHELL: signatures only, so that the tree compiles; the issue that owns it writes the real class.
package com.calvirix.driver.utils;

public class ApiLevelHelper {
    public static boolean isAtLeast(int apiLevel) {
        return true;
    }
}
