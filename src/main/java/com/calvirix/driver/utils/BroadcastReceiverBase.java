/*
 * Wraps a receiver's registration and tracks whether it is currently registered, so unRegister can
 * be called repeatedly, or before any register, without an error. Registrations without a context
 * use the application object.
 */
package com.calvirix.driver.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

import com.calvirix.driver.WliDriverApplication;

public abstract class BroadcastReceiverBase extends BroadcastReceiver {

    boolean isRegistered;

    public synchronized void register(IntentFilter intentFilter) {
        isRegistered = true;

        // On Android 13 and later a registration must state whether other apps may send to it;
        // this one is marked exported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            Context context = WliDriverApplication.getApp();
            context.registerReceiver(this, intentFilter, Context.RECEIVER_EXPORTED);
        } else {
            //noinspection UnspecifiedRegisterReceiverFlag
            WliDriverApplication.getApp().registerReceiver(this, intentFilter);
        }
    }

    synchronized void register(Context context, IntentFilter intentFilter) {
        isRegistered = true;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(this, intentFilter, Context.RECEIVER_EXPORTED);
        } else {
            //noinspection UnspecifiedRegisterReceiverFlag
            context.registerReceiver(this, intentFilter);
        }
    }

    public synchronized void register(String action) {
        register(new IntentFilter(action));
    }

    synchronized void register(Context context, String action) {
        register(context, new IntentFilter(action));
    }

    /**
     * The context must be the one the receiver was registered with; the flag is cleared before the
     * unregister call.
     */
    synchronized void unRegister(Context context) {
        if (isRegistered) {
            isRegistered = false;
            context.unregisterReceiver(this);
        }
    }

    /**
     * Uses the application context, matching register(IntentFilter) and register(String).
     */
    public synchronized void unRegister() {
        if (isRegistered)
            unRegister(WliDriverApplication.getApp());
    }
}
