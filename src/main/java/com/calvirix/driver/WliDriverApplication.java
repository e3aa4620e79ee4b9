/*
 * The application object that holds process-wide driver state and starts the app's background
 * work. On create it sets up storage, HTTP, preferences, ACRA with this class as report sender,
 * Firebase token storage, tracking of the last resumed activity and an uncaught exception handler
 * that records to Crashlytics before passing the crash on. Other code reaches the instance through
 * the static getApp(). Tag sensors live in one list under sensorLock, mirrored to the internal
 * file "tags" and announced by broadcast, while a daemon looper pulls routes every 30 seconds and
 * derives the selected and active route. The sync methods each start a thread that retries every
 * 10 seconds until a preference flag shows the server accepted the data, and the beacon methods
 * bring running beacon services in line with the preferred ones.
 */
package com.calvirix.driver;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.reflect.TypeToken;
import com.qindachang.bluetoothle.BluetoothConfig;
import com.qindachang.bluetoothle.BluetoothLe;
import com.calvirix.driver.beacons.BeaconForm;
import com.calvirix.driver.beacons.BeaconTypes;
import com.calvirix.driver.beacons.kBeaconService;
import com.calvirix.driver.controllers.WliNotificationNotesManager;
import com.calvirix.driver.eddystone.EddystoneService;
import com.calvirix.driver.gpstracking.RNYLocationManager;
import com.calvirix.driver.gpstracking.StartMoveStopTracker;
import com.calvirix.driver.models.InternalTagStatus;
import com.calvirix.driver.models.Route;
import com.calvirix.driver.models.Routes;
import com.calvirix.driver.models.Unit;
import com.calvirix.driver.models.Vehicles;
import com.calvirix.driver.models.WliNotification;
import com.calvirix.driver.notification.RfTagNotificationService;
import com.calvirix.driver.schoolbus.SchoolStops;
import com.calvirix.driver.schoolbus.ServerSendSchoolBusStopData;
import com.calvirix.driver.ui.FixturesTabs;
import com.calvirix.driver.ui.MainActivity;
import com.calvirix.driver.utils.AppLifecycleObserver;
import com.calvirix.driver.utils.HttpClient;
import com.calvirix.driver.utils.InternalStorageUtils;
import com.calvirix.driver.utils.JsonUtils;
import com.calvirix.driver.utils.Logger;
import com.calvirix.driver.utils.PreferenceUtil;
import com.calvirix.driver.utils.Utils;
import com.calvirix.driver.webservice.DataClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import messagingmodule.calvirix.com.WliMessagingApplication;

import org.acra.ACRA;
import org.acra.ReportField;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;
import org.acra.collector.CrashReportData;
import org.acra.config.ACRAConfiguration;
import org.acra.config.ACRAConfigurationException;
import org.acra.config.ConfigurationBuilder;
import org.acra.sender.ReportSender;
import org.acra.sender.ReportSenderException;
import org.acra.sender.ReportSenderFactory;

/**
 * In dialog mode ACRA shows CustomCrashReportDialog with these string resources before a report
 * goes out. Sending goes through send() below, because onCreate registers this class as the report
 * sender factory.
 */
@ReportsCrashes(
		formUri = "", // will not be used
		resToastText = R.string.crash_toast_text,
		mode = ReportingInteractionMode.DIALOG,
		resDialogText = R.string.crash_dialog_text,
		resDialogIcon = android.R.drawable.ic_dialog_info,
		resDialogTitle = R.string.crash_dialog_title,
		resDialogCommentPrompt = R.string.crash_dialog_comment_prompt,
		resDialogOkToast = R.string.crash_dialog_ok_toast,
		reportDialogClass = CustomCrashReportDialog.class)

public class WliDriverApplication extends WliMessagingApplication implements ReportSender, ReportSenderFactory, LifecycleObserver {

	/**
	 * Log tag for the Log and Logger calls in this class.
	 */
	private static final String TAG = "DriverLogApp";
	/**
	 * Shared by all callers through the static getter. It is created lazily in getLocationManager
	 * once MainActivity exists, and setInstanceLocationManager can replace it at any time.
	 */
	private static RNYLocationManager _instanceLocationManager;
	/**
	 * Tag sensor statuses. Writers swap in a whole new list, and the only in-place change is an
	 * element's internalStatus. Copy-on-write lets readers iterate the list they were handed while
	 * a writer replaces the field.
	 */
	private CopyOnWriteArrayList<Unit.Status> sensors = new CopyOnWriteArrayList<>();
    /**
     * Assigned in onCreate, so getApp returns null before the application has been created.
     */
    static WliDriverApplication _app;
    FirebaseAnalytics mFirebaseAnalytics;
    /**
     * The default handler just before onCreate installs its own: Crashlytics', which hands on to
     * ACRA's, so a crash reaches both.
     */
    Thread.UncaughtExceptionHandler defaultUEH;
    /**
     * Volatile because the main thread writes it in onActivityResumed, while the crash handler
     * reads it on whatever thread failed.
     */
    private volatile String currentActivity = null;
    /**
     * Guards initBracelet so the Bluetooth LE library is configured only once per process.
     */
    boolean initBracelet = false;
    boolean isVehicleSwitched = false;
    /**
     * These receivers are registered as not exported, so broadcasts from other apps do not reach
     * them.
     */
    public final static String ACTION_SYNC_DEVICE_ID = "com.calvirix.wlidriver.sync_device_id";
    public final static String ACTION_SYNC_VEHICLE = "com.calvirix.wlidriver.sync_vehicle";
    /**
     * Set from the process lifecycle callbacks: false on ON_START and true on ON_STOP.
     */
    public static boolean appInBackground;
    public static boolean isInForeground;

    /**
     * Static lock for sensors. The synchronized methods take the instance monitor first and this
     * lock second, so the two locks are always taken in the same order.
     */
    static Object sensorLock = new Object();

    public boolean isVehicleSwitched() {
        return isVehicleSwitched;
    }

    public void setVehicleSwitched(boolean isVehicleSwitched) {
        this.isVehicleSwitched = isVehicleSwitched;
    }

    /**
     * Returns the cached FixturesTabs. Passing refresh=true discards the cached one and builds a
     * new one.
     */
    public FixturesTabs getFixturesTabs(boolean refresh) {
        if(fixturesTabs == null || refresh)
            fixturesTabs = new FixturesTabs();
        return fixturesTabs;
    }

    FixturesTabs fixturesTabs;

    /**
     * Creates a stop on first use. Each new SchoolStops replaces the bus tracker's start-move
     * listener. The first start-move after that removes the listener, sends the current stop and
     * clears it, so the next call begins a fresh one.
     */
    public SchoolStops getOrCreateNewStop() {
        if(schoolStops == null) {
            schoolStops = new SchoolStops();
            // The listener reads the schoolStops field rather than a local, so it sends whatever
            // stop is current when the move is detected.
            getBusTracking().setStartMoveListener(new StartMoveStopTracker.OnStartMoveListener() {
                @Override
                public void action() {
                    // The listener is removed before sending, so it fires once for each stop.
                    getBusTracking().setStartMoveListener(null);
                    sendBusStop(schoolStops);
                }
            });
        }
        return schoolStops;
    }

    /**
     * Sends the given stop's form to the server under the current driver id. It then clears the
     * current stop, even when the argument is some other object, so the next getOrCreateNewStop
     * starts afresh. The broadcast tells listeners to refresh the stop view.
     */
    public void sendBusStop(SchoolStops stop) {
        ServerSendSchoolBusStopData.Instance(this, PreferenceUtil.getDriverId()).sendStop(stop.getForm());
        this.schoolStops = null;
        sendBroadcast(new Intent("com.calvirix.driver.refresh_school_stop"));
    }

    private SchoolStops schoolStops;

    StartMoveStopTracker rollOffTracking;

    /**
     * Built once, with the move timeout read from preferences in minutes and converted to ms. For
     * example, 3 minutes gives 3*60*1000 = 180000 ms, and the second period is fixed at 5*60*1000
     * = 300000 ms. A later change to the preference does not reach a tracker that already exists.
     */
    public StartMoveStopTracker getRollOffTracking() {
        if(rollOffTracking == null)
            rollOffTracking = new StartMoveStopTracker(new StartMoveStopTracker.TrackerOptions("RollOffTracking", PreferenceUtil.getRollOffTrackingMoveTimeout() * 60 * 1000, 5 * 60 * 1000, 70, 5, 2));
        return rollOffTracking;
    }

    StartMoveStopTracker busTracking;

    /**
     * Built once with fixed timings of 5*1000 = 5000 ms and 10*1000 = 10000 ms. getOrCreateNewStop
     * attaches its start-move listener to this tracker.
     */
    public StartMoveStopTracker getBusTracking() {
        if(busTracking == null)
            busTracking = new StartMoveStopTracker(new StartMoveStopTracker.TrackerOptions("SchoolStopsTracking", 5 * 1000, 10 * 1000, 70, 5, 2));
        return busTracking;
    }

    /**
     * Returns the live list, not a copy. Callers therefore see the internalStatus values that
     * updateSensor changes, but not a list swapped in later by setSensors or clearSensors.
     */
    public synchronized List<Unit.Status> getSensors() {
        synchronized (sensorLock) {
            return sensors;
        }
    }

    /**
     * A null list reloads the sensors from the "tags" file, and any other list replaces them. Both
     * paths end with the list written to the file and a refresh_tags broadcast, except after a
     * successful load, which returns early.
     */
    public synchronized void  setSensors(List<Unit.Status> list) {
        synchronized (sensorLock) {
            if (list == null) {
                String data = InternalStorageUtils.readFromFile("tags");
                if (!Utils.isNullOrEmpty(data)) {
                    try {
                        // The anonymous TypeToken subclass keeps the generic element type, so Gson
                        // builds Unit.Status objects rather than maps.
                        List<Unit.Status> tmpList = JsonUtils.fromJson(data, new TypeToken<ArrayList<Unit.Status>>() {
                        }.getType());
                        sensors = new CopyOnWriteArrayList<>(tmpList);
                        // A successful load skips the write and broadcast below, because the file
                        // already holds this content.
                        return;
                    } catch (Exception ex) {
                        // Unreadable file content gives an empty list, which is then written back
                        // over it.
                        sensors = new CopyOnWriteArrayList<Unit.Status>();
                    }
                } else {
                    sensors = new CopyOnWriteArrayList<Unit.Status>();
                }
            } else {
                // Carries each known internalStatus over to the incoming entry with the same id,
                // ignoring case, and sets it on the caller's objects. For example, an old "A1"
                // with a status passes that status to an incoming "a1". Old entries with a null
                // internalStatus pass nothing.
                if (sensors != null)
                    for (Unit.Status s : list) {
                        for (Unit.Status status : sensors) {
                            if (status.internalStatus != null && status.id.equalsIgnoreCase(s.id))
                                s.internalStatus = status.internalStatus;
                        }
                    }
                // Copies the list, so later changes to the caller's list do not change sensors.
                sensors = new CopyOnWriteArrayList<>(list);
            }
            InternalStorageUtils.writeToFile("tags", JsonUtils.toJson(sensors));
            sendBroadcast(new Intent("com.calvirix.driver.refresh_tags"));
        }
    }

    /**
     * Matches the tag id exactly, including case, unlike setSensors, and stops at the first match.
     * For an unknown id nothing is written, broadcast or sent. beaconForm must be non-null,
     * because its temp is read.
     */
    public synchronized void updateSensor(String tagId, int parseValue, BeaconForm beaconForm) {
        synchronized (sensorLock) {
            if (sensors == null) return;
            for (Unit.Status status : sensors) {
                if (status.id.equals(tagId)) {
                    // Any non-zero parseValue counts as true, for example 2 → true and 0 → false.
                    status.internalStatus = new InternalTagStatus(parseValue != 0 ? true : false, beaconForm);
                    InternalStorageUtils.writeToFile("tags", JsonUtils.toJson(sensors));
                    sendBroadcast(new Intent("com.calvirix.driver.refresh_tags"));
                    // Sends the new temperature to the tag notification service after the list has
                    // been saved and broadcast.
                    onTagTemperatureUpdate(status.id, status.name, beaconForm.temp);
                    return;
                }
            }
        }
    }

    /**
     * Checks for an exact, case-sensitive id match. It takes only sensorLock, not the instance
     * monitor.
     */
    public boolean isSensorExists(String coverFromDialog) {
        synchronized (sensorLock) {
            boolean exists = false;
            if (sensors != null) {
                for (Unit.Status status : sensors) {
                    if (status.id.equals(coverFromDialog)) {
                        exists = true;
                        break;
                    }
                }
            }
            return exists;
        }
    }

    /**
     * Starts RfTagNotificationService with the UPDATE_TAG action and the tag id, name and
     * temperature as extras.
     */
    public void onTagTemperatureUpdate(String tagId, String tagName, double temperature) {
        Intent tagNotification = new Intent(getApplicationContext(), RfTagNotificationService.class);
        tagNotification.setAction("UPDATE_TAG");
        tagNotification.putExtra("tagId", tagId);
        tagNotification.putExtra("tagName", tagName);
        tagNotification.putExtra("temperature", temperature);
        getApplicationContext().startService(tagNotification);
    }

    /**
     * Replaces the list with an empty one, overwrites the "tags" file and tells listeners to
     * refresh.
     */
    public synchronized void clearSensors() {
        synchronized (sensorLock) {
            sensors = new CopyOnWriteArrayList<>();
            InternalStorageUtils.writeToFile("tags", JsonUtils.toJson(sensors));
            sendBroadcast(new Intent("com.calvirix.driver.refresh_tags"));
        }
    }

	public static WliDriverApplication getApp() {
		return _app;
	}

	@Override
    public void onCreate() {
        super.onCreate();
        // Set right after super so that getApp works for everything below, including the observer
        // registered next.
        _app = this;
        // Registers this object for the ON_START and ON_STOP handlers that maintain
        // appInBackground.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(_app);

        // Storage is set up before anything that reads or writes the "tags" file.
        InternalStorageUtils.init(this);

		ContextCompat.registerReceiver(this, syncDeviceId, new IntentFilter(ACTION_SYNC_DEVICE_ID), ContextCompat.RECEIVER_NOT_EXPORTED);
		ContextCompat.registerReceiver(this, syncVehicle, new IntentFilter(ACTION_SYNC_VEHICLE), ContextCompat.RECEIVER_NOT_EXPORTED);

        HttpClient.init(this);
        PreferenceUtil.checkInit(this);

        // ACRA builds a factory from this class and calls create(), which returns that same object
        // as the sender, so reports go to send().
        Class[] reportSenders = new Class[]{getClass()};

        try {
            ACRAConfiguration acraConfiguration = new ConfigurationBuilder(this)
                    .setReportSenderFactoryClasses(reportSenders)
                    .build();
            ACRA.init(this, acraConfiguration);
        } catch (ACRAConfigurationException e) {
            e.printStackTrace();
        }
        try {
            FirebaseApp.initializeApp(this);
            // The messaging token becomes the stored device id. A failed fetch leaves the previous
            // id in place.
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
                @Override
                public void onComplete(Task<String> task) {
                    if (task.isSuccessful()) {
                        PreferenceUtil.setDeviceId(task.getResult());
                    }
                }
            });

            mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

            // Only onActivityResumed does any work, recording the simple class name for crash
            // reports.
            registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle bundle) {

                }

                @Override
                public void onActivityStarted(Activity activity) {

                }

                @Override
                public void onActivityResumed(Activity activity) {
                    currentActivity = activity.getClass().getSimpleName();

                }

                @Override
                public void onActivityPaused(Activity activity) {

                }

                @Override
                public void onActivityStopped(Activity activity) {

                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

                }

                @Override
                public void onActivityDestroyed(Activity activity) {

                }
            });

            defaultUEH = Thread.getDefaultUncaughtExceptionHandler();
            // Replaces the process-wide handler. The finally block passes the crash on to the
            // previous handler even if recording to Crashlytics throws.
            Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> {
                try {
                    FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();

                    // Reports the string "null" when no activity has been resumed yet.
                    String contextActivity = currentActivity != null ? currentActivity : "null";

                    crashlytics.setCustomKey("last_resumed_activity", contextActivity);
                    crashlytics.log("Uncaught exception in thread: " + thread.getName());
                    crashlytics.setCustomKey("ThreadName", thread.getName());
                    crashlytics.setCustomKey("DriverID", PreferenceUtil.getDriverId());
                    crashlytics.setCustomKey("GroupID", PreferenceUtil.getGroupId());
                    crashlytics.recordException(throwable);
                } finally {

                    if (defaultUEH != null) {
                        defaultUEH.uncaughtException(thread, throwable);
                    }
                }

            });
        } catch (Exception ex){
        	// If any step above throws, the rest of it is skipped, so the crash handler may not be
        	// installed. The failure is only logged.
        	Log.i(TAG, "Uncaught handler setup failed", ex);
        }
		// A second process lifecycle observer, added last and after the Firebase setup.
		ProcessLifecycleOwner.get().getLifecycle().addObserver(new AppLifecycleObserver());
	}

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onEnterForeground() {
        Log.d("AppState", "App in foreground");

        appInBackground = false;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onEnterBackground() {
        Log.d("AppState", "App in background");
        appInBackground = true;
    }
	
	/**
	 * Sets up the BluetoothLe singleton with queue intervals enabled. The initBracelet flag makes
	 * later calls do nothing.
	 */
	public void initBracelet() {
		if (!initBracelet) {
            BluetoothConfig config = new BluetoothConfig.Builder()
                    .enableQueueInterval(true)
                    .setQueueIntervalTime(-1)
                    .build();
            BluetoothLe.getDefault().init(this, config);
			initBracelet = true;
		}
	}
	
	/**
	 * Synchronizes on the application instance, the same monitor the synchronized instance methods
	 * use. It returns null until MainActivity exists. The first successful call creates the
	 * manager and starts listening once.
	 */
	public static RNYLocationManager getLocationManager() {
        synchronized (getApp()) {
            if (_instanceLocationManager == null && MainActivity.getInstance() != null) {
                setInstanceLocationManager(new RNYLocationManager(MainActivity.getInstance()));
                getLocationManager().restartListen();
            }
            return _instanceLocationManager;
        }
	}

	public static void setInstanceLocationManager(RNYLocationManager locationManager) {
        _instanceLocationManager = locationManager;
	}

	@Override
    public void onTerminate() {
        super.onTerminate();
        try {
			unregisterReceiver(syncDeviceId);
        	unregisterReceiver(syncVehicle);
        } catch (Exception ex) {}
    }

	BroadcastReceiver syncDeviceId = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			syncDeviceId();
		}
	};


	BroadcastReceiver syncVehicle = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
            // Marks the odometer as not synced with value 0, so the syncOdometer loop started by
            // syncVehicle keeps polling.
            PreferenceUtil.setOdometerSynced(false, 0);
			syncVehicle();
		}
	};

	/**
	 * Each call starts a new thread. While the device id is flagged for sync, it posts a
	 * driver-device login every 10 s, but only once a driver id is known. An "OK" answer, in any
	 * case, clears the flag and ends the loop on its next check.
	 */
	public void syncDeviceId() {
        new Thread(new Runnable() {
			@Override
			public void run() {
				while (PreferenceUtil.deviceIdNeedToSync()) {
					if (!Utils.isNullOrEmpty(PreferenceUtil.getDriverId())) {
                        DataClient.init(WliDriverApplication.this).loginDriverDevice(PreferenceUtil.getDriverId(), PreferenceUtil.getDeviceId(), new DataClient.OnDriverDeviceLoginResponse() {
                            @Override
                            public void done(DataClient.WliStatus status) {
                                if (status.wli_status.equalsIgnoreCase("OK"))
                                    PreferenceUtil.setDeviceIdNeedToSync(false);
                            }
                        });
					}
					try {
						Thread.sleep(10000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}

    /**
     * Starts the odometer sync first. It then polls every 10 s and registers the selected vehicle
     * only after a device id exists, that id has synced and a vehicle is selected, so it waits on
     * syncDeviceId. An "OK" answer clears the vehicle flag.
     */
    public void syncVehicle() {
        syncOdometer();
        new Thread(new Runnable() {
			@Override
			public void run() {
				while (PreferenceUtil.vehicleNeedToSync()) {
					if (!Utils.isNullOrEmpty(PreferenceUtil.getDeviceId()) && !PreferenceUtil.deviceIdNeedToSync() && PreferenceUtil.getSelectedVehicle() != null) {
                        DataClient.init(WliDriverApplication.this).registerVehicle(PreferenceUtil.getSelectedVehicle(), new DataClient.OnRegisterVehicleResponse() {
                            @Override
                            public void done(DataClient.WliStatus status) {
                                if (status.wli_status.equalsIgnoreCase("OK"))
                                    PreferenceUtil.setNeedRegisterVehicle(false);
                            }
                        });
					}
					try {
						Thread.sleep(10000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
    }

    /**
     * Polls every 10 s until the odometer is marked synced. Nothing is requested while no vehicle
     * is selected, and an odo of -1 counts as no value.
     */
    public void syncOdometer() {
        new Thread(new Runnable() {
			@Override
			public void run() {
				while (!PreferenceUtil.isOdometerSynced()) {
					Vehicles.Vehicle v = PreferenceUtil.getSelectedVehicle();
					if (v != null)
						DataClient.init(WliDriverApplication.this).getOdometer(v.vehicleId, new DataClient.OnOdometerResult() {
							@Override
							public void done(boolean status, DataClient.OdometerResult odometerResult) {
								// Another loop's answer may have synced it already; adding twice doubles the odometer.
								if (status && odometerResult.odo != -1 && !PreferenceUtil.isOdometerSynced()) {
									Logger.i("syncOdometer", "Successfull");
                                    PreferenceUtil.setOdometerSynced(true, odometerResult.odo);
								}
							}
						});
					try {
						Thread.sleep(10 * 1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
    }

    /**
     * Sends stored notes one at a time, waiting 10 s between attempts, until the manager holds no
     * notifications. It returns at once when there is no auth token. If the token disappears
     * later, the loop keeps sleeping without sending.
     */
    public void syncNotes()  {
        new Thread(() -> {
			if (Utils.isNullOrEmpty(PreferenceUtil.getAuthToken())) {
				Log.w(TAG, "syncNotes skipped: authentication token missing");
				return;
			}
			WliNotificationNotesManager manager = WliNotificationNotesManager.instance(getApp(), PreferenceUtil.getAuthToken());
			if (manager == null) {
				Log.w(TAG, "syncNotes skipped: failed to initialize WliNotificationNotesManager");
				return;
			}
            while (manager.notifications.size() > 0) {
                if (!Utils.isNullOrEmpty(PreferenceUtil.getAuthToken())) {
                    // Takes the first notification in the map's iteration order from an array
                    // snapshot of its values.
                    WliNotification n = manager.notifications.values().toArray(new WliNotification[0])[0];
                    // Both branches below delete a notification once its last note is removed, so
                    // each notification left to send still has a note here.
                    Map.Entry<Long, String> note = n.Notes.entrySet().iterator().next();
                    Long key = note.getKey();
                    String noteText = note.getValue();
                    // When sendNote returns false, the note is removed and saved right away
                    // without any server answer. When it returns true, removal waits for an "OK"
                    // in the callback.
                    if(!DataClient.init(WliDriverApplication.getApp()).sendNote(n.Id, noteText, new DataClient.OnSendNoteResponse() {
                        @Override
                        public void done(DataClient.WliStatus status) {
                            if (status.wli_status.equalsIgnoreCase("OK")) {
                                n.Notes.remove(key);
                                if (n.Notes.size() == 0) {
                                    manager.delete(n.Id);
                                }
                                manager.save();
                            } else
                                Log.i("SendNote", "Failed to send note");
                        }
                    })) {
                        n.Notes.remove(key);
                        if (n.Notes.size() == 0) {
                            manager.delete(n.Id);
                        }
                        manager.save();
                    }
                }
                try {
                    Thread.sleep(10000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    public void send(Context context, CrashReportData report) throws ReportSenderException {
		// Preferences are set up from the given context before the report builders read them.
		PreferenceUtil.init(context);
        // The mail body is the user comment line, a separator, the info block and the crash block,
        // all as HTML with <br> breaks.
        String mesage = getLineInfo("<br/>User Comment", report.getProperty(ReportField.USER_COMMENT)) + "<br/>----------------<br/>";
        Logger.sendCrashMail(context, "Uncaught Exception", report.getProperty(ReportField.USER_COMMENT), mesage + createInfoReport() + createCrashReport(report));
    }

    /**
     * Collects the current epoch-ms timestamp, the driver id, the server, the group id and a link.
     * The link is built from the server address with the auth token as a query parameter and is
     * labelled with the group id.
     */
    private String createInfoReport() {
        StringBuilder builder = new StringBuilder();

        builder.append(getLineInfo("UTC Time stamp", System.currentTimeMillis() + "")).append("\r\n");
        builder.append(getLineInfo("DriverID", PreferenceUtil.getDriverId())).append("\r\n");
        builder.append(getLineInfo("Server", PreferenceUtil.getServerAddress())).append("\r\n");
        builder.append(getLineInfo("GroupID", PreferenceUtil.getGroupId())).append("\r\n");
		builder.append(getLineInfo("Direct Link", String.format("<a href='https://%s/FleetWebClient/LoginForm.aspx?apiKey=%s'>%s</a>", PreferenceUtil.getServerAddress(), PreferenceUtil.getAuthToken(), PreferenceUtil.getGroupId()))).append("\r\n");

        return builder.toString();
    }

	/**
	 * Formats one HTML line. For example, ("DriverID", "42") gives <font
	 * color="#0">DriverID</font>: 42<br>. A null or empty info leaves just the title and <br>.
	 */
	public String getLineInfo(String title, String info) {
		String ret = "<font color=\"#0\">" + title + "</font>";
		if (!Utils.isNullOrEmpty(info))
			ret += ": " + info;
		ret += "<br>";
		return ret;
	}

	/**
	 * Device appears as brand-model. The SDK version comes from Logger.DeviceInfo rather than from
	 * the report. The stack trace comes last, without a trailing \r\n.
	 */
	private String createCrashReport(CrashReportData report) {
        StringBuilder builder = new StringBuilder();

        builder.append(getLineInfo("Device", report.getProperty(ReportField.BRAND)+"-"+report.getProperty(ReportField.PHONE_MODEL))).append("\r\n");
        builder.append(getLineInfo("Android Version", report.getProperty(ReportField.ANDROID_VERSION))).append("\r\n");
        Logger.DeviceInfo di = Logger.DeviceInfo.getDeviceInfo();
        builder.append(getLineInfo("SDK Version", "" + di.SdkVersion)).append("\r\n");
        builder.append(getLineInfo("App Version", report.getProperty(ReportField.APP_VERSION_CODE))).append("\r\n");
        builder.append(getLineInfo("STACK TRACE<br/> \r\n", report.getProperty(ReportField.STACK_TRACE)));
        return builder.toString();
    }

    @Override
    public ReportSender create(Context context, ACRAConfiguration config) {
        return this;
    }

    /**
     * With no routes stored, it returns a fresh empty Routes that is not kept, so changes made to
     * it are lost.
     */
    public synchronized Routes getRoutes() {
        return routes == null ? new Routes() : routes;
    }

    /**
     * Always stores the new routes, and posts a notification only when the new list is non-empty
     * and differs in a way it checks. It notifies when there were no routes before, when mdtId or
     * day changed, when the new list is longer, or when a previous route id is missing. For
     * example, old ids {1,2,3} and new ids {1,2,4} notify because 3 is missing, but new ids
     * {1,2,3} do not.
     */
    public synchronized void setRoutes(Routes routes) {
        boolean flag = false;
        if (routes != null && routes.routes.size() > 0 && (this.routes == null || this.routes.mdtId != routes.mdtId || !this.routes.day.equalsIgnoreCase(routes.day) || routes.routes.size() > this.routes.routes.size())) {
            flag = true;
        } else if (routes != null && routes.routes.size() > 0)
            for (int i = 0; i < (this.routes != null ? this.routes.routes.size() : 0); i++) {
                Route route = this.routes.routes.get(i);
                boolean find = false;
                for (int j = 0; j < routes.routes.size(); j++) {
                    Route newRoute = routes.routes.get(j);
                    if (newRoute.Id == route.Id){
                        find = true;
                        break;
                    }
                }
                if (!find) {
                    flag = true;
                    break;
                }
            }

        this.routes = routes;
        if(flag){
            notifyDriverRoutesHasNewRoutes();
        }
    }

    /**
     * Uses notification id 1, so each new notice replaces the previous one. Tapping it opens
     * MainActivity with the open_routes action.
     */
    public void notifyDriverRoutesHasNewRoutes()
    {
        Intent intent = new Intent(this, MainActivity.class);
        intent.setAction("com.calvirix.driver.open_routes");
        PendingIntent pIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        // Android O and later need a channel. Creating one that already exists with the same id
        // does not add a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("com.wli.routes", "Routes", NotificationManager.IMPORTANCE_MIN);
            channel.setLightColor(Color.BLUE);
            channel.setSound(null,null);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);

            Notification notification = new NotificationCompat.Builder(this, channel.getId())
                    .setOngoing(true)
                    .setContentTitle("New route")
                    .setContentText("You have a new route")
                    .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setAutoCancel(true)
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setCategory(Notification.CATEGORY_SERVICE)
                    .setContentIntent(pIntent)
                    .build();

            ((NotificationManager) getApp().getSystemService(Context.NOTIFICATION_SERVICE)).notify(1, notification);
        }
        else
        {
            // constructing simple notification
            Notification notification = new Notification.Builder(this)
                    .setContentTitle("New route")
                    .setContentText("You have a new route")
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setAutoCancel(true)
                    .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS)
                    .setContentIntent(pIntent)
                    .build();

            ((NotificationManager) getApp().getSystemService(Context.NOTIFICATION_SERVICE)).notify(1, notification);
        }
    }

    /**
     * Read and written only through the synchronized getRoutes and setRoutes.
     */
    Routes routes = null;

    public Route getSelectedRoute() {
        return selectedRoute;
    }

    public void setSelectedRoute(Route selectedRoute) {
        this.selectedRoute = selectedRoute;
    }

    private Route selectedRoute;
    /**
     * Chosen by the route looper on each successful download. It may be set to null when no route
     * qualifies.
     */
    private Route activeRoute;

    public Route getActiveRoute() {
        return activeRoute;
    }

    public void setActiveRoute(Route activeRoute) {
        this.activeRoute = activeRoute;
    }

    public void setGetRouteSuccess(boolean getRouteSuccess) {
        this.getRouteSuccess = getRouteSuccess;
    }

    /**
     * Kept so that forceDownloadRoutes can interrupt it. A second call to startRouteDataLooper
     * keeps only the newest thread.
     */
    private Thread routeDataLooperThread ;

    public boolean isGetRouteSuccess() {
        return getRouteSuccess;
    }

    /**
     * Set to true by the looper after the first successful download. Only setGetRouteSuccess sets
     * it back.
     */
    private boolean getRouteSuccess = false;

    /**
     * Loads every 30 s. forceDownloadRoutes interrupts the sleep, so the next load starts at
     * once. An interrupt that arrives outside the sleep makes the next sleep throw straight away,
     * with the same effect. The thread is a daemon, so it never keeps the process alive.
     */
    public void startRouteDataLooper()
    {
        routeDataLooperThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while(true){
                    try {
                        Logger.i("Routes", "Download route data.");
                        // The request is asynchronous, so the 30 s sleep starts as soon as it has
                        // been issued, not when the answer arrives.
                        loadRoutesData(false);
                        Thread.sleep(30 * 1000);
                    } catch (InterruptedException e) {
                        Logger.i("Routes", "Force download now.");
                    }
                }
            }

            private void loadRoutesData(boolean force) {
                // Does nothing while no MDT id above zero is selected.
                if (PreferenceUtil.getSelectedMdtId() <= 0) return;
                new DataClient().getRoutes(PreferenceUtil.getSelectedMdtId(), new DataClient.OnGetRoutesResponse() {
                    @Override
                    public void done(boolean success, Routes obj) {
                        if (success) {
                            Logger.i("Routes", "Success:" + obj.routes.size());
                            getRouteSuccess = true;
                            // setRoutes may post the new-route notification before the broadcasts
                            // below.
                            setRoutes(obj);
                            // Re-selects the previously selected route by Id, so the selection
                            // points at the fresh object from this download.
                            Route r = getApp().getSelectedRoute();
                            sendBroadcast(new Intent("refresh_routes"));
                            if(r != null)
                            for(Route route : obj.routes){
                                if (r.Id == route.Id)
                                {
                                    getApp().setSelectedRoute(route);
                                    sendBroadcast(new Intent("refresh_routes"));
                                    break;
                                }
                            }

                            // Picks the first route that is InProgress. Failing that, it picks the
                            // Scheduled route whose start is nearest to now in either direction.
                            // For example, with now = 1000 and starts at 400 and 1300, the
                            // differences are 600 and 300, so 1300 wins.
                            Route activeRoute = null;
                            for(Route route : obj.routes){
                                if (route.Status == Route.RouteStatus.InProgress)
                                {
                                    activeRoute = route;
                                    break;
                                }
                            }
                            if(activeRoute == null){
                                // Pick the route with status 1 whose start time is closest to now
                                for(Route route : obj.routes){
                                    if (route.Status == Route.RouteStatus.Scheduled) {
                                        if(activeRoute == null || Math.abs(System.currentTimeMillis() - route.StartTimestamp) < Math.abs(System.currentTimeMillis() - activeRoute.StartTimestamp))
                                            activeRoute = route;
                                    }
                                }
                            }

                            // Stored even when null. The broadcast goes out only for a non-null
                            // route, so listeners are not told when the active route is cleared.
                            getApp().setActiveRoute(activeRoute);

                            if(activeRoute != null) {
                                sendBroadcast(new Intent("active_route_changed"));
                            }
                            return;
                        }else
                            Logger.i("Routes", "Failed");
                    }
                });
            }
        });
        // A daemon thread, so the endless loop does not hold the process open.
        routeDataLooperThread.setDaemon(true);
        routeDataLooperThread.start();
    }

    /**
     * Has no effect before startRouteDataLooper has run.
     */
    public void forceDownloadRoutes(){
        if(routeDataLooperThread != null)
            routeDataLooperThread.interrupt();
    }


    /**
     * Matches on both class name and package name. getRunningServices returns only the caller's
     * own services on current Android versions.
     */
    public boolean isServiceRunning(Class<?> serviceClass)
    {
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);

        for (ActivityManager.RunningServiceInfo info : services) {
            if (serviceClass.getName().equals(info.service.getClassName())) {
                if (getPackageName().equalsIgnoreCase(info.service.getPackageName()))
                    return true;
            }
        }
        return false;
    }


    /**
     * Stops every known beacon service that is reported running. The second isServiceRunning check
     * repeats the query for each class.
     */
    public void stopBeaconService(){
        List<Class> classList = getRunningBeaconServices();
        for(Class s : classList){
            if(s != null){
                if(isServiceRunning(s)){
                    stopService(new Intent(this, s));
                }
            }
        }
    }

    /**
     * When beacons are enabled and either BlueLink or the Piccolo option is on, it stops running
     * beacon services that are not preferred and starts preferred ones that are not running. With
     * an empty preferred list it only logs. Otherwise it sends a start command again to each
     * beacon service already running and stops nothing.
     */
    public void startBeaconService() {
        if(PreferenceUtil.isEnableBeaconsService() && (PreferenceUtil.isConnectedToBlueLink() || PreferenceUtil.isEnableBeaconsServiceForPiccolo())){
            List<Class> classes = BeaconTypes.getPreferredServices();
            if(classes != null && classes.size() != 0) {
                List<Class> runningServices = getRunningBeaconServices();
                for(Class c : runningServices){
                    if(!isServiceShouldRun(c)){
                        Logger.i(TAG, c.getName() + " service is not preferred to run");
                        stopService(new Intent(WliDriverApplication.this, c));
                    }
                }

                for(Class c : classes){
                    if(!isBeaconServiceRunning(c)){
                        Logger.i(TAG, "Start " + c.getName() + " service");
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            // Services started this way on Android O and later must call
                            // startForeground soon after starting, or the system stops them.
                            startForegroundService(new Intent(this, c));
                        } else {
                            startService(new Intent(this, c));
                        }
                    }else {
                        Logger.i(TAG, c.getName() + " service already running");
                    }
                }
                return;
            }
            Logger.i(TAG, "No beacon service to start");
            return;
        }

        List<Class> runningServices = getRunningBeaconServices();
        for(Class c : runningServices) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(new Intent(this, c));
            } else {
                startService(new Intent(this, c));
            }
        }
    }

    /**
     * Lists each beacon service that is running, so stopBeaconService stops them all.
     */
    List<Class> getRunningBeaconServices() {
        List<Class> classes = new ArrayList<>();
        if(isServiceRunning(kBeaconService.class)){
            classes.add(kBeaconService.class);
        }

        if(isServiceRunning(EddystoneService.class)){
            classes.add(EddystoneService.class);
        }
        return classes;
    }

    /**
     * Compares classes by name against the preferred list. A null or empty list gives false.
     */
    boolean isServiceShouldRun(Class c){
        List<Class> classes = BeaconTypes.getPreferredServices();
        if(classes != null && classes.size() != 0)
            for(Class pc : classes){
                if(pc.getName().equals(c.getName()))
                    return true;
            }

        return false;
    }

    /**
     * Only kBeaconService and EddystoneService can be reported as running, so any other preferred
     * class counts as not running and gets a start call each time.
     */
    boolean isBeaconServiceRunning(Class c){
        List<Class> classList = getRunningBeaconServices();
        for(Class serviceClss : classList) {
            if(serviceClss.getName().equals(c.getName()))
                return true;
        }
        return false;
    }
}
