// SHELL: signatures only, so that the tree compiles; the issue that owns it writes the real class.
package com.calvirix.driver.utils;

import android.content.Context;

public class NotificationUtils {
    public static void createChannel(Context context) {
    }
}
