/*
 * Stores the given location entries in a local database shared by every instance, then uploads all
 * cached entries for the driver to the server one at a time, deleting each one once its post
 * succeeds. Static fields hold the database handle, a busy flag that lets only one task upload at
 * a time, and the time and status class of the last failure. After a failure, uploads are skipped
 * for five minutes. Before posting, an entry with no address is reverse-geocoded, and a negative
 * total distance is turned into an absolute odometer value.
 */
package com.calvirix.driver.gpstracking;

import android.content.Context;
import android.os.AsyncTask;

import com.calvirix.driver.gpstracking.db.LocationDatabaseHandler;
import com.calvirix.driver.gpstracking.db.LocationEntry;
import com.calvirix.driver.utils.HttpClient;
import com.calvirix.driver.utils.Logger;
import com.calvirix.driver.utils.PreferenceUtil;
import com.calvirix.driver.utils.Utils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServerSendGpsData extends
		AsyncTask<LocationEntry, String, String> {
	/**
	 * Guards the check-and-set of isBusy, so that only one task at a time gets past it into the
	 * upload.
	 */
	private final static Object monitor = new Object();
	int reason;
	String driverId;
	long gpsTime;
	Context context;
	static boolean isBusy = false;
	/**
	 * Set when any entry fails to post; doInBackground returns early until 300 * 1000 ms, five
	 * minutes, have passed since lastTimeFailed.
	 */
	static boolean isLastFailed = false;
	static long lastTimeFailed = 0;
	/**
	 * HTTP status divided by 100, so 503 is stored as 5; it is 0 when the post threw before a
	 * status came back.
	 */
	static int lastResponseCode = 0;
	String serverAddress;
	String authToken;
	/**
	 * Created by the first constructor call and reused by all later instances.
	 */
	static LocationDatabaseHandler db;
	static Object syncloc = new Object();

	public ServerSendGpsData(Context context, String driverId,
							 int reason, long gpsTime) {
		// Only the first instance checks the tables and prunes old entries; later instances skip
		// this.
		if (db == null) {
			db = new LocationDatabaseHandler(context);
			db.checkTablesExist();
			db.deleteOldEntries();
		}

		this.driverId = driverId;
		this.reason = reason;
		this.gpsTime = gpsTime;
		this.context = context;
	}

	@Override
	protected void onPreExecute() {

	}

	@Override
	protected String doInBackground(LocationEntry... params) {
		// The entries are saved before the busy check, so a fix handed to a task that then quits
		// early still stays cached for the next upload.
		storeToDb(params);
		synchronized (monitor) {
			if (isBusy)
				return null;
			isBusy = true;
		}
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		if (isLastFailed
				&& Math.abs(System.currentTimeMillis() - lastTimeFailed) < 300 * 1000) {
			isBusy = false;
			return null;
		}

		List<LocationEntry> entries = db.getAllLocationEntries(driverId);
		if (entries.size() == 0) {
			Logger.i(context, "Send Location", "no entries in cache");
			return null;
		}

		if (!GPSTracker.isNetworkAvailable(context)) {
			Logger.i(context, "Send Location",
					"Have " + entries.size()
							+ " entries in cache but no internet connection");
			return null;
		}
		if (!PreferenceUtil.isOdometerSynced()){
			Logger.i(context, "Send Location",
					"Have " + entries.size()
							+ " entries in cache but odometer not synced");
			return null;
		}
		synchronized (syncloc) {
			serverAddress = PreferenceUtil.getServerAddress();
			if (serverAddress == null || serverAddress.length() == 0) {
				return null;
			}
			authToken = PreferenceUtil.getAuthToken();
			if (authToken == null) {
				return null;
			}

			Logger.i(context, "Send Location", String.format(
					"Try to sync %s GPS entries", entries.size()));
			isLastFailed = false;
			// Entries are sent in list order, and each success deletes the cached row by driver
			// and time.
			for (LocationEntry loc : entries) {
				if (writeSingleEntryToServer(loc)) {
					db.deleteEntryDriver(driverId, loc.getTime());
				} else {
					isLastFailed = true;
					lastTimeFailed = System.currentTimeMillis();
					// stop on a server error (5xx)
					if (lastResponseCode == 5)
						break;
				}

				// Pauses between posts: 1 s with smart grouping on, otherwise 5 s.
				try {
					Thread.sleep(PreferenceUtil.isSmartGpsGroupingEnable() ? 1 * 1000
							: 5 * 1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			isBusy = false;
		}
		return null;
	}

	@Override
	protected void onProgressUpdate(String... values) {
	}

	@Override
	protected void onPostExecute(String result) {
		// Runs after doInBackground. It also clears the flag on the early-return paths that skip
		// the reset inside the loop block.
		isBusy = false;

	}

	public void storeToDb(LocationEntry... locEntry) {
		if (locEntry == null)
			return;

		for (LocationEntry loc : locEntry) {
			// For a stop, the entry takes the GPS time given to the constructor; otherwise it
			// takes its own time, and is left unchanged when that time is null.
			if(reason == GPSTrackingService.REASON_STOP) {
				loc.setGpsTime(gpsTime);
			} else {
				Long t = loc.getTime();
				if(t != null) {
					loc.setGpsTime(t.longValue());
				}
			}
			Logger.i(context, "Send Location",
					"Collect GPS entry:" + loc.toString());
			storeToDb(loc);
		}
	}

	public void storeToDb(LocationEntry loc) {
		db.addLocEntry(loc);
	}

	/**
	 * Returns null if any put throws, and writeSingleEntryToServer treats that as a failed post.
	 */
	public static JSONObject toJSON(LocationEntry e) {
		JSONObject json = new JSONObject();
		try {
			json.put("driverId", e.getDriverID());
			json.put("altitude", e.getAltitude());
			json.put("longitude", e.getLongitude());
			json.put("latitude", e.getLatitude());
			json.put("speed", e.getMph());
			json.put("time", e.getTime());
			json.put("bearing", e.getBearingDeg());
			json.put("type", e.getType());
			json.put("truckNum", e.getTruckNum());
			json.put("rgpsCity", e.getGpsCity());
			json.put("rgpsState", e.getGpsState());
			json.put("rgpsAddress", e.getGpsAddress());
			json.put("rgpsZip", e.getGpsPostalCode());
			json.put("rgpsCountry", e.getGpsCountry());
			json.put("rgpsTime", e.getGpsTime());
			json.put("jbus", e.getJBus());
			json.put("diag", e.getDiag());
			json.put("reason", e.get_reason());
			json.put("stopedSince", e.get_stoppedSince());
			json.put("stopTime", e.get_stopTime());
			json.put("tollRoad", e.isTollRoad());
			json.put("alarmType", e.getAlarmType());
			json.put("totalDistance", e.getTotalDistance());
		} catch (Exception ex) {
			Logger.e(null, "Send Location",
					"toJSON Failed ", ex);
			return null;
		}
		return json;
	}

	private boolean writeSingleEntryToServer(LocationEntry e) {
		boolean res = false;
		try {
			String url = Utils.getHttpTag(serverAddress)
					+ "/FleetWebClient/Api/HOS/" + authToken
					+ "/Location?version=208";

			// 360 marks invalid coordinates
			if (Utils.isNullOrEmpty(e.getGpsAddress())) {
				// Reverse geocoding is skipped when the address is already set or when either
				// coordinate is 360.
				if (e.getLatitude() != 360.0
						&& e.getLongitude() != 360.0) {
					GeocodeResult gr = new GeocodeResult(e.getLatitude(),
							e.getLongitude());
					boolean okReverseGeocode = GPSTracker.reverseGeocodeFor(
							context, e.getLatitude(), e.getLongitude(), gr,
							"Location");
					if (okReverseGeocode) {
						e.setGpsCountry(gr.Country);
						String s = gr.State;
						// A missing state or "OT" is replaced by the country.
						if (Utils.isNullOrEmpty(s) || s.equalsIgnoreCase("OT"))
							s = gr.Country;
						e.setGpsState(s);
						e.setGpsCity(gr.City);
						e.setGpsAddress(gr.Address);
						e.setTollRoad(GPSTracker.getIsTollRoad(e.getLatitude(), e.getLongitude()));

					}
				}
			}
			// A negative total distance is read as an offset from the server odometer, so -12.5
			// with a stored odometer of 1000 becomes 1012.5.
			if (e.getTotalDistance() < 0) {
				float last = PreferenceUtil
						.getOdometerFromServer();
				float dist = Math.abs(e.getTotalDistance());
				dist = last + dist;
				e.setTotalDistance(dist);
			}
			JSONObject json = toJSON(e);
			if (json == null)
				return false;
			JSONArray arr = new JSONArray();
			arr.put(json);
			JSONObject parent = new JSONObject();
			parent.put("locationEntries", arr);
			res = postRequestGetReply(url, parent);
		} catch (Exception ex) {
			Logger.e(context, "Send Location",
					"writeSingleEntryToServer Failed ", ex);
			return false;
		}
		if (!res) {
			return false;
		}
		return true;
	}

	private boolean postRequestGetReply(String url, JSONObject json) {
		String webpage = url;

		try {
			Logger.v(context, "Send Location",
					"Try to Send GPS: " + webpage + " json=" + json.toString());

			// Reset before posting so that a thrown exception leaves a code of 0, and the loop
			// does not break on a stale 5.
			lastResponseCode = 0;
			lastTimeFailed = 0;

			HttpClient.SyncResponse sr = HttpClient.postDataSync(webpage,
					json.toString());
			lastResponseCode = sr.responseCode / 100;
			if (sr.success) {
				Logger.v(context, "Send Location",
						"Send GPS: success");
				return true;
			}
			Logger.v(context, "Send Location",
					"Send GPS: failed " + sr.responseCode);
		} catch (Exception e) {
			Logger.e(context, "Send Location",
					"Send GPS Failed ", e);
			return false;
		}
		return false;

	}

}
