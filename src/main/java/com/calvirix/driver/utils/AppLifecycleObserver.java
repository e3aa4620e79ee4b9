/*
 * Shows the floating temperature bubble only while the app is in the background. On each start and
 * stop it records the foreground flag; it stops BubbleService when the app comes forward and
 * starts it when the app leaves.
 */
package com.calvirix.driver.utils;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.calvirix.driver.WliDriverApplication;

public class AppLifecycleObserver implements DefaultLifecycleObserver {

	@Override
	public void onStart(@NonNull LifecycleOwner owner) {
		// Called when app comes to foreground
		WliDriverApplication.isInForeground = true;

		if (PreferenceUtil.isEnableTemperatureBubble()) {

			Context context = WliDriverApplication.getApp();

			Intent serviceIntent = new Intent(context, BubbleService.class);
			context.stopService(serviceIntent);
		}
	}

	@Override
	public void onStop(@NonNull LifecycleOwner owner) {
		// Called when app goes to background
		WliDriverApplication.isInForeground = false;

		// The bubble starts only when a driver id is stored, the user's bubble setting is on and
		// overlay permission is granted, since the service draws over other apps.
		if (!Utils.isNullOrEmpty(PreferenceUtil.getDriverId())) {
			if (PreferenceUtil.isEnableTemperatureBubbleByUser(WliDriverApplication.getApp()) && Settings.canDrawOverlays(WliDriverApplication.getApp())) {
				Context context = WliDriverApplication.getApp();

				Intent serviceIntent = new Intent(context, BubbleService.class);
				context.startService(serviceIntent);
			}
		}
	}
}
