// SHELL: signatures only, so that the tree compiles; the issue that owns it writes the real class.
package com.calvirix.driver.utils;

import android.app.Activity;
import android.content.Context;

public class LocationUtils {
    public static boolean isOpenLocService(Context context) {
        return true;
    }

    public static void gotoLocServiceSettings(Activity activity) {
    }
}
