/*
 * Tracks device location from the GPS and network providers through the Android LocationManager.
 * It keeps the latest accepted fix from each provider, the speeds they report, and the gap between
 * GPS time and system time. startListen registers this object for updates from both providers and
 * starts a daemon thread. That thread's run loop advances a tick counter every 10 seconds and
 * polls the last known fixes, while onLocationChanged filters incoming fixes by accuracy and speed
 * under a shared monitor and adds travelled distance to the odometer while the tracking service
 * reports driving. Readers such as hasValidLocation, getSpeed and getGpsTime judge freshness
 * against when each fix was stored, and the rest of the class checks provider state and turns
 * fixes into RNYAddress objects by reverse geocoding.
 */
package com.calvirix.driver.gpstracking;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;

import androidx.core.app.ActivityCompat;

import com.calvirix.driver.R;
import com.calvirix.driver.WliDriverApplication;
import com.calvirix.driver.utils.Logger;
import com.calvirix.driver.utils.PreferenceUtil;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class RNYLocationManager_old implements LocationListener, Runnable {    
	private final Activity baseActivity;
	// flag for GPS status
	public boolean isGPSEnabled = false;

	// flag for network status
	boolean isNetworkEnabled = false;

	// flag for whether any location provider is enabled
	boolean canGetLocation = false;

	Location location; // location
	double latitude; // latitude
	double longitude; // longitude

	// The minimum distance to change Updates in meters
	private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 1; // 1 meter

	// The minimum time between updates in milliseconds
	private static final long MIN_TIME_BW_UPDATES = 1000;// 1 second

	// Declaring a Location Manager
	protected LocationManager locationManager;

	public static final String ACTION_GOT_LOCATION = "com.calvirix.driverlink.action.gotlocation";
	public static final String EXTRA_LOCATION = "com.calvirix.driverlink.extra.location";
	Thread thread;
	/**
	 * Static flag, set when a GPS fix carries a time earlier than the last valid GPS time; while
	 * set, getGpsTimeDelta reports 0, and it is cleared once a GPS time within 5 minutes of the
	 * system clock arrives.
	 */
	private static boolean isGpsTimeJumpedBack;

	/**
	 * Time of the latest GPS fix in ms, reset to 0 by startListen and replaced by system time when
	 * it is more than 100 days off.
	 */
	private long gpsTime;
	/**
	 * Guards ticks, which both the poll thread and the GPS callback write.
	 */
	private static final Object tickMonitor = new Object();
	/**
	 * Serialises fix handling in onLocationChanged with the polling in run, so the stored fixes
	 * and their times change together.
	 */
	private static final Object monitor = new Object();
	
	/**
	 * Count of 10-second sleeps since the last GPS callback or thread start; getGpsTime uses it to
	 * extrapolate GPS time.
	 */
	private int ticks;
	SimpleDateFormat timeFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
	/**
	 * Speeds are kept in metres per second as Location.getSpeed reports them.
	 */
	private float gpsSpeed = 0;
	private float networkSpeed = 0;
	/**
	 * Fix times, not receipt times; lastGotGPSTime and lastGotSpeedTime hold system time instead
	 * when the GPS time was corrected.
	 */
	private long lastGotSpeedTime = 0;
	private long lastGotNetworkSpeedTime = 0;
	private long lastGotSecondTime = 0;
	private long lastGotGPSTime = 0;
	private long lastValidGPSTime = 0;
	Location second_location;
	/**
	 * 20 * 60 * 1000 = 1,200,000 ms of allowed drift between system clock and GPS time.
	 */
	private final long MAX_DIFF_TIME = 1_000 * 60 * 20; // 20 min

	private final int MAX_VALID_GPS_TIME = 1_000 * 60; // 1 minute
	private final int MAX_VALID_SECOND_TIME = 1_000 * 60 * 5; // 5 minutes
	private final int MAX_VALID_SPEED = 5_000;
	/**
	 * System time minus GPS time in ms at the last GPS fix; positive when the system clock is
	 * ahead.
	 */
	private static long _gpsTimeDelta;
	/**
	 * Location seen on the previous callback, used to measure the distance added to the odometer.
	 */
	private Location prevLocation;
	/**
	 * Keeps the run loop alive; stopListen clears it and startListen sets it.
	 */
	private boolean onGoing = false;

	private final BroadcastReceiver mGpsSwitchStateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			intent.getAction().matches("android.location.PROVIDERS_CHANGED");
		}
	};
	
	/**
	 * Resets to 0 or increments by one under tickMonitor.
	 */
	private void setTicks(boolean reset) {
		synchronized (tickMonitor) {
			if (reset)
				ticks = 0;
			else
				ticks++;
		}
	}

	/**
	 * Returns 0 before any GPS time is known; otherwise extrapolates by 10 s per tick, e.g.
	 * gpsTime 1,000,000 with 3 ticks gives 1,030,000.
	 */
	public long getGpsTime() {
		if (gpsTime <= 0) {
			return 0;
		}
		return gpsTime + (ticks * 10_000);
	}

	/**
	 * True when no GPS time is known or the system clock is within 20 minutes of it; e.g. a clock
	 * 25 minutes ahead differs by 1,500,000 ms, over 1,200,000, so false.
	 */
	public boolean isTabletTimeValid() {
		long time = getGpsTime();
		return time == 0 || Math.abs(System.currentTimeMillis() - time) < MAX_DIFF_TIME;
	}
	
	/**
	 * Locks the class object, the same lock the static synchronized setter uses.
	 */
	public static long getGpsTimeDelta() {
		synchronized (RNYLocationManager_old.class) {
			return isGpsTimeJumpedBack ? 0 : _gpsTimeDelta;
		}
	}

	private static synchronized void setGpsTimeDelta(long value) {
		_gpsTimeDelta = value;
	}
	
	AlertDialog dialog;
	
	public RNYLocationManager_old(Activity context) {
		this.baseActivity = context;
		locationManager = (LocationManager) baseActivity.getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * Converts m/s to mph: ×3.6 gives km/h, ÷1.609 gives mph, so 10 m/s gives about 22.37. Without
	 * afterStop it prefers GPS speed stored within 5 s, then network speed, else 0; with afterStop
	 * it ignores network speed and zeroes a stale GPS speed.
	 */
	public float getSpeed(boolean afterStop) {
		if (!afterStop) {
			if (System.currentTimeMillis() - lastGotSpeedTime < 5_000) {
				return gpsSpeed * 3.6f /1.609f;
			} else if (System.currentTimeMillis() - lastGotNetworkSpeedTime < 5_000) {
				return networkSpeed * 3.6f /1.609f;
			}
			return 0;
		}
		if (System.currentTimeMillis() - lastGotSpeedTime > 5_000){
			gpsSpeed = 0;
			return 0;
		}
		return gpsSpeed * 3.6f /1.609f;
	}

	/**
	 * Queries both providers on every call rather than using cached flags.
	 */
	public boolean canGetLocation() {
		this.isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		this.isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

		if (!isGPSEnabled && !isNetworkEnabled) {
			this.canGetLocation = false;
		} else {
			this.canGetLocation = true;
		}

		return this.canGetLocation;
	}

	public Location getLocation() {
		return this.location;
	}

	/**
	 * Before any GPS fix this formats time 0, the epoch, in the default time zone.
	 */
	public String getLocationTime() {
		return timeFormat.format(new Date(lastGotGPSTime));
	}
	public String getSecondLocationTime() {
		return timeFormat.format(new Date(lastGotSecondTime));
	}

	public Location getSecondLocation() {
		return this.second_location;
	}
	
	/**
	 * Dismisses any earlier dialog first, so at most one prompt is open. In high-accuracy mode it
	 * only refreshes the provider flags; otherwise, with GPS off, it shows a non-cancelable prompt
	 * whose texts depend on whether location is fully off.
	 */
	void chackProviderAvialable() {
		if (dialog != null){
			try {
				dialog.dismiss();
			}catch (Exception e){}
			dialog =null;
		}
		if (baseActivity == null || baseActivity.isFinishing() || baseActivity.isDestroyed())
			return;
		// A missing setting reads as 0, which equals LOCATION_MODE_OFF.
		int locationMode = getLocationMode(baseActivity);
		if (locationMode == Settings.Secure.LOCATION_MODE_HIGH_ACCURACY) {
			try {
				// getting GPS status
				this.isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

				// getting network status
				this.isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

				if (!isGPSEnabled && !isNetworkEnabled) {
					// no network provider is enabled
					this.canGetLocation = false;
				} else {
					this.canGetLocation = true;
				}
			}catch (Exception e){}
		} else {
			LocationManager lm = (LocationManager)  baseActivity.getSystemService(Context.LOCATION_SERVICE);
			boolean gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);

			if(!gps_enabled) {
				AlertDialog.Builder b = new AlertDialog.Builder(baseActivity).setCancelable(false);
				b.setTitle( baseActivity.getString((locationMode == Settings.Secure.LOCATION_MODE_OFF) ? R.string.gps_not_found_title :R.string.gps_high_accuracy_required__title));
				b.setMessage((locationMode == Settings.Secure.LOCATION_MODE_OFF) ? baseActivity.getString(R.string.gps_not_found_massage)  :  baseActivity.getString(R.string.gps_high_accuracy_required_massage));
				b.setPositiveButton(R.string.yes, null);
				dialog = b.create();
				// The positive button only exists once the dialog is shown. Replacing its click
				// listener there makes a tap open location settings without dismissing the dialog.
				dialog.setOnShowListener(new DialogInterface.OnShowListener() {

					@Override
					public void onShow(DialogInterface dialogInterface) {
						Button b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
						b.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View view) {
								baseActivity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
							}
						});
					}
				});
				dialog.show();
			} else
				try {
					// getting GPS status
					this.isGPSEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);

					// getting network status
					this.isNetworkEnabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

					if (!isGPSEnabled && !isNetworkEnabled) {
						// no network provider is enabled
						this.canGetLocation = false;
					} else {
						this.canGetLocation = true;
					}
				}catch (Exception e){}


		}
	}

	/**
	 * Expires the GPS fix 60 s after its stored time, clearing the fix and its speed, e.g. a fix
	 * stored 61 s ago returns false and is dropped.
	 */
	public synchronized boolean hasValidLocation() {
		//noinspection SimplifiableIfStatement
		if (lastGotGPSTime <= 0 || this.location == null)
			return false;
		if (System.currentTimeMillis() - lastGotGPSTime > MAX_VALID_GPS_TIME) {
			lastGotGPSTime = 0;
			this.location = null;
			gpsSpeed = 0;
			return false;
		}
		return true;
	}

	/**
	 * The network fix stays valid for 5 minutes and is never cleared here.
	 */
	public synchronized boolean hasValidSecondLocation() {
		//noinspection SimplifiableIfStatement
		if (lastGotSecondTime <= 0 || this.second_location == null)
			return false;
		return System.currentTimeMillis() - lastGotSecondTime < MAX_VALID_SECOND_TIME;
	}

	/**
	 * Clears onGoing before the permission check, so the poll loop ends after its current sleep
	 * even when updates are not removed. Background permission is only required above Android P.
	 */
	public void stopListen() {
		onGoing = false;
		if (locationManager != null && ActivityCompat.checkSelfPermission(baseActivity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P || ActivityCompat.checkSelfPermission(baseActivity, Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED) && ActivityCompat.checkSelfPermission(baseActivity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

			locationManager.removeUpdates(this);
			onGoing = false;
		}
	}

	/**
	 * Sets onGoing even when permission is missing, in which case no updates are requested and no
	 * thread starts. Removing any earlier registration first keeps this listener from being
	 * registered twice. Updates are requested at most every 1 s or 1 m from both providers.
	 */
	@SuppressLint("MissingPermission")
	void startListen() {
		onGoing = true;
		// Check for location permissions
		if ((ActivityCompat.checkSelfPermission(baseActivity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) && (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P || ActivityCompat.checkSelfPermission(baseActivity, Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED) && ActivityCompat.checkSelfPermission(baseActivity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

			try {
				locationManager.removeUpdates(this);
			} catch (Exception e) {
			}
			gpsTime = 0;
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
			thread = new Thread(this);
			thread.setDaemon(true);
			thread.start();
		}
	}

	/**
	 * Interrupting the old thread cuts its 10-second sleep short. The new thread's run blocks on
	 * starterMonitor until any earlier run loop holding it returns.
	 */
	public void restartListen() {
		stopListen();
		if (thread != null) thread.interrupt();
		chackProviderAvialable();
			synchronized (starterMonitor){
				startListen();
			}
	}

	/**
	 * Held by run for its whole loop, so only one poll loop proceeds at a time.
	 */
	Object starterMonitor = new Object();

	/**
	 * Returns 0 when the setting cannot be read.
	 */
	public static int getLocationMode(Context context) {
		int locationMode = 0;
		try {
			locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
		}
		return locationMode;
	}

	/**
	 * Each pass counts a tick, sleeps 10 s, then rechecks onGoing, permissions and provider flags.
	 * It then polls last known fixes with the same limits as the callback: 150 m accuracy for
	 * network, 12 m for GPS, speed at most 50 m/s. A polled fix is accepted only after a fix from
	 * that provider was already stored.
	 */
	@Override
	public void run() {
		synchronized (starterMonitor) {
			setTicks(true);
			while (onGoing) {
				try {
					setTicks(false);
					Thread.sleep(10_000);
					if (!onGoing)return;
					if (ActivityCompat.checkSelfPermission(baseActivity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(baseActivity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
						return;
					}
					this.isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
					this.isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

					this.canGetLocation = isGPSEnabled || isNetworkEnabled;

					synchronized (monitor) {
						if (this.isNetworkEnabled) {
							Logger.i("RNYLocation", "Location from Network available");
							Location l = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
							if (l != null && lastGotSecondTime > 0 && l.getAccuracy() <= 150 && l.getSpeed() <= 50) {
								second_location = l;
								lastGotSecondTime = l.getTime();
								networkSpeed = l.getSpeed();
								lastGotNetworkSpeedTime = l.getTime();
							}
						}

						if (this.isGPSEnabled) {
							Logger.i("RNYLocation", "Location from GPS available");
							Location l = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

							if (l != null && lastGotGPSTime > 0 && l.getAccuracy() <= 12 && l.getSpeed() <= 50) {
								gpsTime = l.getTime();
								long time = gpsTime;
								long systemTime = System.currentTimeMillis();
								// GPS time more than 100 days off: use the tablet time instead
								if ((Math.abs(systemTime - time) / 86_400_000) > 100 && systemTime > 1_546_318_800_000L) {
									time = systemTime;
								}
								// When the time was swapped, time equals systemTime and the delta
								// is 0.
								setGpsTimeDelta(systemTime - time);

								location = l;
								lastGotGPSTime = time;
								gpsSpeed = l.getSpeed();
								lastGotSpeedTime = time;
							}
						}
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

		}
	}

	/**
	 * Network fixes are filtered and stored directly. GPS fixes first reset the ticks and update
	 * gpsTime and the delta, then are filtered, stored and used to track backward time jumps.
	 */
	@Override
	public void onLocationChanged(Location loc) {
		synchronized (monitor) {
			if (loc.getProvider().equals(LocationManager.NETWORK_PROVIDER)) {
				Logger.i("RNYLocation", "On Got location callback from Network: " + timeFormat.format(new Date(loc.getTime())) + String.format("[%s:%s]", loc.getLatitude(), loc.getLongitude()) + " Accuracy:" + loc.getAccuracy() + " Speed:" + loc.getSpeed());
				if (loc.getAccuracy() > 150 || loc.getSpeed() > 50) {
					return;
				}
				second_location = loc;
				lastGotSecondTime = loc.getTime();
				networkSpeed = loc.getSpeed();
				lastGotNetworkSpeedTime = loc.getTime();
			} else if (loc.getProvider().equals(LocationManager.GPS_PROVIDER)) {
				setTicks(true);
				gpsTime = loc.getTime();
				long systemTime = System.currentTimeMillis();
				boolean timeCorrected = false;
				// GPS time more than 100 days off: use the tablet time instead
				if ((Math.abs(systemTime - gpsTime) / 86_400_000) > 100 && systemTime > 1_546_318_800_000L) {
					timeCorrected = true;
					gpsTime = systemTime;
				}
			// Delta is 0 when the time was corrected, else system minus GPS; e.g. system 1,000,000
			// and GPS 940,000 give 60,000.
			setGpsTimeDelta(systemTime - (timeCorrected ? systemTime : gpsTime));

				Logger.i("RNYLocation", "Got location from GPS: " + timeFormat.format(new Date(loc.getTime())) + String.format("[%s:%s]", loc.getLatitude(), loc.getLongitude()) + " Accuracy:" + loc.getAccuracy() + " Speed:" + loc.getSpeed() * 3.6f /1.609f);
				if (timeCorrected) {
					Logger.i("RNYLocation", "GPS time corrected to from tablet time: " + timeFormat.format(new Date(systemTime)));
				}

				// Logs only gaps of at least one minute, in whole seconds.
				if (Math.abs(getGpsTimeDelta()) >= 60_000) {
					Logger.i("RNYLocation", String.format("Got time from GPS: %s (%s) - tablet time:%s (%s) delta:%s sec", timeFormat.format(new Date(gpsTime)), gpsTime, timeFormat.format(new Date(systemTime)), systemTime, Math.abs(getGpsTimeDelta()) / 1_000));
				}
				// The filter comes after the clock values are updated, so a rejected fix still
				// refreshes gpsTime and the delta.
				if (loc.getAccuracy() > 12 || loc.getSpeed() > 50) {
					return;
				}
				location = loc;
				lastGotGPSTime = gpsTime;
				gpsSpeed = loc.getSpeed();
				lastGotSpeedTime = gpsTime;

				// The first accepted fix seeds lastValidGPSTime; after that it only changes when a
				// jump flag is cleared.
				if (lastValidGPSTime == 0) {
					lastValidGPSTime = gpsTime;
				} else if (!isGpsTimeJumpedBack && gpsTime < lastValidGPSTime) {
					isGpsTimeJumpedBack = true;
				}
				// Clears the flag when the GPS time is within 300,000 ms, 5 minutes, of the system
				// clock, taking that time as the new reference.
				if (isGpsTimeJumpedBack && (Math.abs(gpsTime - System.currentTimeMillis()) < 300_000)) {
					lastValidGPSTime = gpsTime;
					isGpsTimeJumpedBack = false;
				}
			}

			// add the travelled distance to the odometer while driving
			GPSTrackingService gpsService = GPSTrackingService.instance();
			if (gpsService != null && gpsService.isDrivingNow()) {
				if (location != null && prevLocation != null) {
					float distanceToLast = location.distanceTo(prevLocation);
					PreferenceUtil.addDistanceToOdometer(distanceToLast);
				}
			}
			// Updated even when not driving, so the distance counted once driving starts begins at
			// the latest fix.
			prevLocation = location;
		}
	}
	@Override
	public void onStatusChanged(String s, int i, Bundle bundle) {

	}

	/**
	 * Provider changes rerun the checks, which may show the settings prompt.
	 */
	@Override
	public void onProviderEnabled(String s) {
		chackProviderAvialable();
	}

	@Override
	public void onProviderDisabled(String s) {
		chackProviderAvialable();
	}

	public interface OnLastKnownResult {
		void done(Location location);
	}
	/**
	 * A background thread queries the GPS last known fix until one exists and calls done on that
	 * thread. It returns without calling done when both location permissions are missing.
	 */
	public void getLastKnownLocation(final OnLastKnownResult result) {
		new Thread(() -> {
			do {
				if ((ActivityCompat.checkSelfPermission(WliDriverApplication.getApp(),
						Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
						&& ActivityCompat.checkSelfPermission(WliDriverApplication.getApp(),
						Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
					return;
				}

				LocationManager locationManager = (LocationManager) baseActivity.getSystemService(Context.LOCATION_SERVICE);
				Location last = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				if (last != null) {
					result.done(last);
					return;
				}
			} while (true);
		}).start();
	}

	/**
	 * Reverse geocodes on the calling thread and blocks. It returns an empty Address in the
	 * default locale when there is no valid fix, no result or an IOException.
	 */
	public Address getLastKnownAddress() {
		if (!hasValidLocation()) {
			return new Address(Locale.getDefault());
		}
		Location loc = this.location;
		if (loc == null) {
			return new Address(Locale.getDefault());
		}
		Address addr = null;
		// location is here
		Geocoder gcd = new Geocoder(baseActivity, Locale.getDefault());
		try {
			List<Address> addresses = gcd.getFromLocation(loc.getLatitude(),
					loc.getLongitude(), 1);
			if (addresses != null && addresses.size() > 0) {
				addr = addresses.get(0);
			} else {
				addr = new Address(Locale.getDefault());
			}
			return addr;
		} catch (IOException e) {
			return new Address(Locale.getDefault());
		}
	}

	public interface OnGeocodingDone {
		void done(boolean isValid, RNYAddress address);
	}

	/**
	 * Geocodes on a background thread and delivers the result on the main thread in onPostExecute.
	 * The location stored in the result is read from the field again, so it may be newer than the
	 * one geocoded.
	 */
	public void getLastKnownAddress(OnGeocodingDone done) {
		new AsyncTask<Void, Void, Void>() {
			RNYAddress address = null;

			@Override
			protected Void doInBackground(Void... params) {
				Address addr = getLastKnownAddress();
				if(addr != null) {
					address = new RNYAddress();
					address.countryName = addr.getCountryName();
					address.city = addr.getLocality();
					address.setLocation(location);
					address.route = addr.getThoroughfare();
					address.streetNumber = addr.getSubThoroughfare();
				}
				return null;
			}
			
			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				if (done != null) {
					done.done(address != null, address);
				}
			}
		}.execute();
	}
	/**
	 * Runs on the calling thread. done, if not null, gets false with null on no result or an
	 * IOException. fullAddress joins country, locality, thoroughfare and sub-thoroughfare with
	 * spaces.
	 */
	public void getAddressForLocation(Context context, Location location, OnGeocodingDone done) {
		// location is here
		Geocoder gcd = new Geocoder(context, Locale.getDefault());
		try {
			List<Address> addresses = gcd.getFromLocation(location.getLatitude(),
					location.getLongitude(), 1);
			if (addresses != null && addresses.size() > 0) {
				Address addr = addresses.get(0);
				if (done != null) {
					RNYAddress address = new RNYAddress();
					address.countryName = addr.getCountryName();
					address.city = addr.getLocality();
					address.setLocation(location);
					address.route = addr.getThoroughfare();
					address.streetNumber = addr.getSubThoroughfare();
					address.fullAddress = String.format("%s %s %s %s", addr.getCountryName(), addr.getLocality(), addr.getThoroughfare(), addr.getSubThoroughfare());
					done.done(true, address);
				}
			} else {
				if (done != null) {
					done.done(false, null);
				}
			}
		} catch (IOException e) {
			if (done != null) {
				done.done(false, null);
			}
		}
	}
}
