/*
 * Background task that queues J-Bus reports in a local database and uploads the queue.
 * doInBackground first stores its arguments as one entry, then, if no upload is running and no 503
 * arrived in the last minute, posts each cached entry for the driver in turn, deleting it on
 * success. The busy flag, database handler, lock and 503 state are static, so every instance
 * shares them.
 */
package com.calvirix.driver.extDevices;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;

import com.calvirix.driver.extDevices.db.JBusDatabaseHandler;
import com.calvirix.driver.extDevices.db.JBusEntry;
import com.calvirix.driver.gpstracking.GPSTracker;
import com.calvirix.driver.gpstracking.GeocodeResult;
import com.calvirix.driver.utils.HttpClient;
import com.calvirix.driver.utils.JsonUtils;
import com.calvirix.driver.utils.Logger;
import com.calvirix.driver.utils.PreferenceUtil;
import com.calvirix.driver.utils.Utils;

import java.util.List;

@SuppressWarnings("unused")
public class ServerSendJBusData extends AsyncTask<JBusInfoForm, String, String> {
	String authToken;
	/**
	 * The early returns after it is set leave it for onPostExecute to clear.
	 */
	static boolean isBusy = false;
	static JBusDatabaseHandler db;
	Context context;
	String serverAddress;
	String driverId;
	static Object syncloc = new Object();
	static int lastResponseCode = 0;
	/**
	 * postRequestGetReply zeroes this before each request.
	 */
	static long lastTime503;

	public ServerSendJBusData(Context context, String driverId) {
		// The first instance's context creates the handler that all later instances reuse.
		if (db == null)
			db = new JBusDatabaseHandler(context);
		this.driverId = driverId;
		this.context = context;
	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected String doInBackground(JBusInfoForm... jbusInfoForm) {
		// Storing before the busy check keeps reports from a task that finds an upload running
		// cached for the next run.
		storeToDb(jbusInfoForm);
		if (isBusy)
			return null;
		isBusy = true;
		// A 503 at time t makes any run before t+60005 ms skip the upload.
		if (lastResponseCode == 503 && System.currentTimeMillis() - lastTime503 < 60005) {
			isBusy = false;
			return null;
		}
		List<JBusEntry> entries = db.getAllEntries(driverId);
		if (entries.size() == 0) {
			Logger.i(context, "Send JBus", "no entries in cache");
			return null;
		}
		if (!GPSTracker.isNetworkAvailable(context)) {
			Logger.i(context, "Send JBus", "Have " + entries.size() + " entries in cache but no internet connection");
			return null;
		}
		synchronized (syncloc) {
			serverAddress = PreferenceUtil.getServerAddress();
			if (serverAddress == null || serverAddress.length() == 0)
				return null;
			authToken = PreferenceUtil.getAuthToken();
			if (authToken == null)
				return null;
			Logger.i(context, "Send JBus", String.format("Try to sync %s JBus entries", entries.size()));
			for (JBusEntry jbusEntry : entries) {
				// After each success the loop pauses 5 seconds; a failure other than 503 leaves
				// the entry cached and moves on.
				if (writeSingleEntryToServer(jbusEntry)) {
					// The entry's date, with the driver id, identifies it for deletion.
					db.deleteEntryDriver(driverId, jbusEntry.date);
					try {
						Thread.sleep(5000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} else if (lastResponseCode == 503) {
					lastTime503 = System.currentTimeMillis();
					break;
				}
			}
			isBusy = false;
			return null;
		}
	}

	/**
	 * Entries without an address but with coordinates other than 360 are reverse geocoded, and a
	 * missing or "OT" state falls back to the country. All forms then go into one entry as a
	 * single JSON array, stamped with the current time and preference group and driver ids rather
	 * than the forms' own.
	 */
	public void storeToDb(JBusInfoForm... datas) {
		if (datas == null)
			return;
		for (JBusInfoForm data : datas) {
			Location location = new Location(LocationManager.GPS_PROVIDER);
			location.setLatitude(data.lat);
			location.setLongitude(data.lon);
			if (Utils.isNullOrEmpty(data.address) && data.lat != 360 && data.lon != 360) {
				GeocodeResult geocodeResult = new GeocodeResult(data.lat, data.lon);
				String tag = "Bracelet";
				if (GPSTracker.reverseGeocodeFor(context, data.lat, data.lon, geocodeResult, tag)) {

					data.country = geocodeResult.Country;
					String State = geocodeResult.State;
					if (Utils.isNullOrEmpty(State) || State.equalsIgnoreCase("OT")) {
						State = geocodeResult.Country;
					}
					data.state = State;
					data.city = geocodeResult.City;
					data.address = geocodeResult.Address;
				}
			}
		}

		JBusEntry jbusEntry = new JBusEntry();
		jbusEntry.groupId = PreferenceUtil.getGroupId();
		jbusEntry.driverId = PreferenceUtil.getDriverId();
		jbusEntry.date = System.currentTimeMillis();
		jbusEntry.data = JsonUtils.toJson(datas);
		db.addEntry(jbusEntry);
	}

	public void storeToDb(JBusInfoForm lastJbusValue) {
		JBusEntry jbusEntry = new JBusEntry();
		jbusEntry.groupId = PreferenceUtil.getGroupId();
		jbusEntry.driverId = lastJbusValue.driverId;
		jbusEntry.date = lastJbusValue.time;
		// Brackets give the entry the same array shape the varargs overload stores; date and
		// driver id come from the form.
		jbusEntry.data = "[" + lastJbusValue.toJson() + "]";
		db.addEntry(jbusEntry);
	}

	private boolean writeSingleEntryToServer(JBusEntry jbusEntry) {
		boolean success = false;
		try {
			String url;
			String tagAddr = Utils.getHttpTag(serverAddress);
			String action = "/FleetWebClient/Api/JBus/" + authToken + "/JbusData";
			url = tagAddr + action;
			success = postRequestGetReply(url, jbusEntry.data);
			if (!success)
				return false;
		} catch (Exception e) {
			Logger.e(context, "Send Location", "writeSingleEntryToServer Failed ", e);
			return false;
		}
		return true;
	}

	private boolean postRequestGetReply(String action, String json) {
		try {
			// the URL carries the auth token, so it is not logged
			Logger.v(context, "Send JBus", "Try to Send JBus: json=" + json);
			// Clearing both before each request lets a non-503 reply end the back-off.
			lastResponseCode = 0;
			lastTime503 = 0;
			HttpClient.SyncResponse response = HttpClient.postDataSync(action, json);
			if (response.responseCode == 503)
				lastResponseCode = 503;
			if (response.success) {
				Logger.v(context, "Send JBus", "Send JBus: success");
				return true;
			} else {
				Logger.v(context, "Send JBus", "Send JBus: failed");
				return false;
			}
		} catch (Exception e) {
			Logger.e(context, "Send JBus", "Send JBus Failed ", e);
			return false;
		}
	}

	@Override
	protected void onProgressUpdate(String... values) {

	}

	@Override
	protected void onPostExecute(String str) {
		isBusy = false;
	}
}
