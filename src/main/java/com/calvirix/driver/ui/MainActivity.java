/*
 * Runs the driver app's main screen: it checks the stored session, builds the toolbar, navigation
 * drawer and action-bar menu, and swaps fragments in one container for vehicle choice, sensors,
 * GPS tracking, bracelet students, notifications, messages, charts and settings. Vehicle selection
 * is written to PreferenceUtil, and those saved values then decide which fragment is shown and
 * which background services are started. onResume registers broadcast receivers and starts the
 * GPS, beacon and Bluetooth device services, and onPause unregisters only what onResume
 * registered. Bluetooth scan and connect permission requests go through one stored callback that
 * runs once the grant is seen, and a flag stops onResume from starting beacons while a request is
 * out. currentFragmentTag is shared state that openFragment, onBackPressed and setAllMenuItems use
 * to decide which menu items and which back arrow to show.
 */
package com.calvirix.driver.ui;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.activity.result.ActivityResult;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.calvirix.driver.ActivityLauncher;
import com.calvirix.driver.R;
import com.calvirix.driver.WliDriverApplication;
import com.calvirix.driver.controllers.WliNotificationManager;
import com.calvirix.driver.extDevices.BLEConnector;
import com.calvirix.driver.extDevices.UnitConnectorBase;
import com.calvirix.driver.extDevices.diagnostics.DiagnosticManager;
import com.calvirix.driver.gpstracking.GPSTrackingService;
import com.calvirix.driver.models.AppMode;
import com.calvirix.driver.models.Report;
import com.calvirix.driver.models.Unit;
import com.calvirix.driver.models.Vehicles;
import com.calvirix.driver.models.WliNotification;
import com.calvirix.driver.notification.WliMessagingService;
import com.calvirix.driver.ui.jbus.JBusActivity;
import com.calvirix.driver.utils.Logger;
import com.calvirix.driver.utils.PreferenceUtil;
import com.calvirix.driver.utils.Utils;
import com.calvirix.driver.webservice.DataClient;

import java.util.ArrayList;

import messagingmodule.calvirix.com.WliMessagingApplication;
import messagingmodule.calvirix.com.ui.ConversationFragment;

public class MainActivity extends AppCompatActivity implements OnListFragmentInteractionListener {
    /**
     * Broadcast action that notificationReceiver listens for while the activity is resumed; the
     * delete-all menu action also sends it so the menu icons refresh.
     */
    public static final String ACTION_NOTIFICATION_INCOME = "com.calvirix.driver.action_notification_income";
    /**
     * Broadcast action handled by onVehicleDeleted, which clears the saved vehicle and returns to
     * vehicle selection.
     */
    public static final String ACTION_NOTIFICATION_VEHICLE_DELETED = "com.calvirix.driver.action_vehicle_deleted";
    public static final String ACTION_BLUETOOTH_ISSUE = "com.calvirix.driver.bluetooth_issue";
    public static final String ACTION_REFRESH_TAGS = "com.calvirix.driver.refresh_tags";
    /**
     * Intent action checked by IntentHandler, on both the launching intent and any later one from
     * onNewIntent, to open RouteActivity.
     */
    public static final String ACTION_OPEN_ROUTES = "com.calvirix.driver.open_routes";
    /**
     * Created as a field initializer, so the launcher exists before onCreate runs; the temperature
     * settings drawer item launches through it and reads the result code in its callback.
     */
    protected final ActivityLauncher<Intent, ActivityResult> activityLauncher = ActivityLauncher.registerActivityForResult(this);
    private static final String TAG = "MainActivity";

    /**
     * Request code that onRequestPermissionsResult matches to the Bluetooth scan and connect
     * request; results carrying any other code are ignored there.
     */
    final public int REQUEST_CODE_BLUETOOTH_SCAN_AND_CONNECT = 10004;
    final public int REQUEST_CODE_BACKGROUND_LOCATION = 10005;

    /**
     * Banner views found in onCreate and filled by showLocalNotification when a stored local
     * notification is waiting.
     */
    View notificationCenter;
    TextView notificationTitle, notificationText;
    Button btnNotificationDismiss;

    DrawerLayout drawerLayout;
    ActionBarDrawerToggle mDrawerToggle;
    /**
     * Records whether setBackButton has already attached the toolbar navigation listener, so
     * enabling the back arrow twice does not attach it again.
     */
    boolean mToolBarNavigationListenerIsRegistered;
    MenuItem notificationMenu;
    MenuItem messagesMenu;
    MenuItem clearAllMenu;
    /**
     * These action-bar items stay null until onCreateOptionsMenu inflates the menu, which is why
     * each method that touches them checks for null first.
     */
    MenuItem menu_item_ble;
    MenuItem menu_item_diag;
    MenuItem menu_item_message;
    /**
     * Badge text view taken from the drawer's messages item action view; countBadgeCountDrawer
     * writes the unread count into it.
     */
    TextView messaging_item_text;
    NavigationView navigationView;

    /**
     * Static and set in onCreate, so it points to the container view of the most recently created
     * instance.
     */
    public static View containerLayout;
    WliNotificationManager notificationManager;

    FixturesTabs unitsFragment;
    GPSTrackingFragment gpsFragment;
    StudentsFragment studentFragment;
    VehicleFragment vehicleFragment;
    RFTagFragment rfTagFragment;

    // set once the receivers of onResume are registered, so onPause only unregisters those
    boolean receiversRegistered;

    /**
     * The saved vehicle is cleared before the beacon service stops and the vehicle picker opens,
     * so nothing started here reads the deleted vehicle.
     */
    BroadcastReceiver onVehicleDeleted = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            PreferenceUtil.setSelectedVehicle(null);
            stopBeaconsService();
            OpenSelectVehicle();
        }
    };

    /**
     * Extras on the intent mean a local notification was stored in preferences and should be
     * shown; without extras, as from the delete-all action, only the menu icons are refreshed.
     */
    BroadcastReceiver notificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getExtras() != null) {
                showLocalNotification();
            }
            setAllMenuItems(false);
        }
    };

    /**
     * Registered for both the message-arrived and message-read actions, so the drawer badge and
     * the messages icon follow the unread count in either direction.
     */
    BroadcastReceiver messageArrivedReceiver = new  BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            setUnreadMessagesCount();
        }
    };

    /**
     * Tag of the fragment last opened through openFragment; setAllMenuItems reads it to pick the
     * visible action-bar items, and onBackPressed copies it to lastFragmentTag before clearing it.
     */
    String currentFragmentTag = "";
    String lastFragmentTag = "";
    private static final String FRAGMENT_STUDENTS = "fragment_students";
    private static final String FRAGMENT_VEHICLE = "fragment_vehicle";
    private static final String FRAGMENT_REPORT = "fragment_report";
    private static final String FRAGMENT_MAP_SENSORS = "fragment_pam_sensors";

    private static final String FRAGMENT_TEMPERATURE_SENSORS = "fragment_temperature_sensors";
    private static final String FRAGMENT_NOTIFCATION = "fragment_notification";
    private static final String FRAGMENT_SETTINGS = "fragment_settings";
    private static final String FRAGMENT_CHART = "fragment_chart";
    private static final String FRAGMENT_GPS_TRACKING = "fragment_gps_tracking";
    private static final String FRAGMENT_MESSAGES = "fragment_messages";

    /**
     * Label colour for the problem report HTML built by getInfo.
     */
    final String HEADERS_COLOR = "#4EB1BA";
    final String OTHER_HEADERS_COLOR = "#999999";
    /**
     * Unit view mode saved when settings opens; onBackPressed compares it with the current mode to
     * decide whether to rebuild the sensor tabs.
     */
    int prevUnitViewMode;

    static boolean exitProgram = false;
    /**
     * True between onResume and onPause of this activity; static so other code can read it without
     * holding an instance.
     */
    public static boolean isInForeground = false;
    public static boolean programIsExiting() {
        return exitProgram;
    }
    /**
     * Set in onCreate and not cleared in this class, so it holds the latest instance created.
     */
    static MainActivity _instance;
    public static MainActivity getInstance() {
        return _instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Stored first so getInstance already returns this activity for anything started further
        // down.
        _instance = MainActivity.this;
        EdgeToEdge.enable(this);
        
        // Handle window insets to prevent overlap
        ViewCompat.setOnApplyWindowInsetsListener(
            getWindow().getDecorView().findViewById(android.R.id.content), 
            (v, insets) -> {
                // With edge-to-edge drawing the layout can go under the system bars, so their
                // inset sizes become the content view's padding and the primary dark colour fills
                // the padded strips behind them.
                androidx.core.graphics.Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                // Add padding to root view
                v.setPadding(
                    systemBars.left, 
                    systemBars.top, 
                    systemBars.right, 
                    systemBars.bottom
                );
                
                // Set status bar background color explicitly using proper Resource API
                int color = androidx.core.content.ContextCompat.getColor(MainActivity.this, R.color.colorPrimaryDark);
                v.setBackgroundColor(color);
                
                // Ensure status bar icons are visible (not affected by dark/light theme)
                androidx.core.view.WindowInsetsControllerCompat windowInsetsController =
                    androidx.core.view.WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());
                if (windowInsetsController != null) {
                    // Set to false means light status bar icons (white icons), which works with dark backgrounds
                    windowInsetsController.setAppearanceLightStatusBars(false);
                }
                
                // Returning the insets unconsumed lets child views still receive them.
                return insets;
            });
        
        Logger.i(TAG, "Starting main activity");
        
        // Check if session data is valid - redirect to login if not
        if (redirectIfSessionInvalid()) {
            // Returning here skips setContentView, so no views or fields below are set while the
            // activity finishes toward login.
            return;
        }
        
        // Total RAM is read on a separate thread and stored in preferences, keeping that work off
        // the UI thread.
        new Thread(() -> {
            PreferenceUtil.setTotalRamSize(Utils.getTotalRAM());
            Logger.i(TAG, "TotalRamSize: " + PreferenceUtil.getTotalRamSize());
        }).start();
        setContentView(R.layout.activity_main);

        // Below Android O the screen is kept on through the window flag; from O on this code does
        // not set it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        WliDriverApplication.getLocationManager();
        
        // Initialize bracelet device if in bracelet mode
        if (PreferenceUtil.getAppMode() == AppMode.Bracelet) {
            WliDriverApplication.getApp().initBracelet();
        }
        
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The manager is built with the auth token that redirectIfSessionInvalid has just
        // confirmed is non-empty.
        notificationManager = WliNotificationManager.instance(this, PreferenceUtil.getAuthToken());

        containerLayout = findViewById(R.id.container);

        // Device id and vehicle syncs run only when preferences flag them as pending; notes are
        // synced on every creation.
        if (PreferenceUtil.deviceIdNeedToSync())
            WliDriverApplication.getApp().syncDeviceId();

        if (PreferenceUtil.vehicleNeedToSync())
            WliDriverApplication.getApp().syncVehicle();

        WliDriverApplication.getApp().syncNotes();

        if (PreferenceUtil.isEnableRoute()) {
            WliDriverApplication.getApp().startRouteDataLooper();
        }
        Logger.i(TAG, "Login as:" + PreferenceUtil.getDriverId());
        notificationCenter = findViewById(R.id.notificationCenter);
        notificationTitle = findViewById(R.id.textViewHeader);
        notificationText = findViewById(R.id.textViewText);
        btnNotificationDismiss = findViewById(R.id.btnDismiss);
        // Dismiss stops any beeper that showLocalNotification started and hides the banner.
        btnNotificationDismiss.setOnClickListener(view-> {
            WliMessagingService.stopBeeper();
            notificationCenter.setVisibility(View.GONE);
        });

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                             WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

        drawerLayout = findViewById(R.id.drawer_layout);

        // The toggle links the toolbar hamburger to the drawer; onDrawerOpened is overridden so
        // the header text and item visibility are read again from preferences on every open,
        // showing changes made elsewhere without rebuilding the menu.
        mDrawerToggle = new ActionBarDrawerToggle(
                this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
                    @Override
                    public void onDrawerOpened(View drawerView) {
                        super.onDrawerOpened(drawerView);
                        // Always update on Hamburger open
                        View header = drawerView.findViewById(R.id.nav_header_main);
                        TextView textViewUser = header.findViewById(R.id.textViewUser);
                        TextView textViewGroup = header.findViewById(R.id.textViewGroup);
                        TextView tvVersion = drawerView.findViewById(R.id.tvVersion);
                        Vehicles.Vehicle vehicle = PreferenceUtil.getSelectedVehicle();
                        // Example: driver "D7" with a vehicle displayed as "Van 3" reads "D7 - Van
                        // 3"; with no vehicle it reads just "D7".
                        textViewUser.setText(PreferenceUtil.getDriverId() + (vehicle == null ? "" : (" - " + vehicle.displayName)));
                        textViewGroup.setText(PreferenceUtil.getGroupId());
                        // Temperature settings and route items need their feature flag and a
                        // selected MDT id above zero, which vehicle selection stores.
                        navigationView.getMenu().findItem(R.id.temp_settings).setVisible(PreferenceUtil.isEnableTempSettings() && PreferenceUtil.getSelectedMdtId() > 0);
                        navigationView.getMenu().findItem(R.id.route).setVisible(PreferenceUtil.isEnableRoute() && PreferenceUtil.getSelectedMdtId() > 0);
                        // The JBus item appears only for a selected vehicle whose UnitType is
                        // exactly "ble".
                        navigationView.getMenu().findItem(R.id.action_jbus).setVisible(PreferenceUtil.isEnableJBusService() && PreferenceUtil.getSelectedVehicle() != null &&
                                                                                                 PreferenceUtil.getSelectedVehicle().UnitType.equals("ble"));
                        navigationView.getMenu().findItem(R.id.settings).setVisible(PreferenceUtil.getAppMode() != AppMode.GpsTrackingOnly);
                        navigationView.getMenu().findItem(R.id.action_scoreboard).setVisible(PreferenceUtil.isEnableScoreboard());

                        String fullVersion = String.format("App ver.(%s)", "2.0.8");
                        tvVersion.setText(fullVersion);
                    }
                };
        // syncState after adding the listener puts the hamburger icon in step with the drawer's
        // current open or closed state.
        drawerLayout.addDrawerListener(mDrawerToggle);
        mDrawerToggle.syncState();

        navigationView = findViewById(R.id.nav_view);
        // Drawer item taps are delivered to onNavigationItemSelected in this activity.
        navigationView.setNavigationItemSelectedListener(this);

        // With a saved vehicle the app mode picks the first screen; without one the vehicle picker
        // is added directly rather than through openFragment, so it is not on the back stack and
        // currentFragmentTag stays empty.
        Vehicles.Vehicle vehicle = PreferenceUtil.getSelectedVehicle();
        if (vehicle != null) {
            if(PreferenceUtil.getAppMode() == AppMode.Bracelet)
            {
                OpenBraceletFragment(vehicle);
                WliDriverApplication.getApp().initBracelet();
            }
            else if(PreferenceUtil.getAppMode() == AppMode.GpsTrackingOnly)
            {
                OpenGpsTrackingFragment(vehicle);
            }
            else
            {
                OpenTemperatures(vehicle);
            }
        }
        else {
            vehicleFragment = new VehicleFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.container, vehicleFragment, FRAGMENT_VEHICLE).commit();
        }

        // The drawer messages item is shown only when messaging is allowed; its action view
        // becomes the badge used by countBadgeCountDrawer.
        menu_item_message = (navigationView.getMenu().findItem(R.id.action_messages));
        menu_item_message.setVisible(PreferenceUtil.isAllowMessaging());
        messaging_item_text = (TextView) menu_item_message.getActionView();

        // Thread to set ble icon in the action bar
        if (PreferenceUtil.isEnableJBusService()) {
            // Refreshes the BLE icon once per second until this activity is destroyed. The daemon
            // flag keeps it from holding the process alive, and each update is posted to the UI
            // thread because menu items are UI objects.
            Thread th = new Thread(() -> {
                // Each pass posts one setBleIcon call and sleeps a second; an interrupt is printed
                // and the loop keeps going until isDestroyed turns true.
                while (!isDestroyed()) {
                    runOnUiThread(() -> {
                        setBleIcon();
                    });
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            });
            th.setDaemon(true);
            th.start();
        }

        // The launching intent may carry the routes action or a scoreboard extra, handled here
        // just as onNewIntent does for later intents.
        IntentHandler(getIntent());
    }
    /**
     * Shows the BLE item with the icon UnitConnectorBase reports when the selected vehicle's unit
     * type is "ble", and the diagnostics item only while DiagnosticManager's list has entries;
     * otherwise the BLE item is hidden. It returns early until the menu is inflated, because the
     * polling thread can call it before onCreateOptionsMenu has run.
     */
    void setBleIcon() {
        if (menu_item_ble == null) return;
        Vehicles.Vehicle vehicle = PreferenceUtil.getSelectedVehicle();
        if (vehicle != null && PreferenceUtil.getSelectedVehicle().UnitType.equals("ble")) {
            menu_item_ble.setVisible(true);
            menu_item_ble.setIcon(UnitConnectorBase.getDisplayResourceId());
            menu_item_diag.setVisible(DiagnosticManager.instance().getList().size() > 0);
        }
        else
            menu_item_ble.setVisible(false);
    }
    
    /**
     * Validates session data and redirects to login screen if any critical data is missing.
     * @return true if redirecting to login (activity is finishing), false if session is valid
     */
    private boolean redirectIfSessionInvalid() {
        // All four values are required; any one that is null or empty sends the user to login.
        String serverAddress = PreferenceUtil.getServerAddress();
        String authToken = PreferenceUtil.getAuthToken();
        String driverId = PreferenceUtil.getDriverId();
        String groupId = PreferenceUtil.getGroupId();
        
        // Check if any critical session data is missing
        boolean missingData = Utils.isNullOrEmpty(serverAddress) ||
                             Utils.isNullOrEmpty(authToken) ||
                             Utils.isNullOrEmpty(driverId) ||
                             Utils.isNullOrEmpty(groupId);
        
        if (missingData) {
            // Only "set" or "missing" is logged for each field, never the values themselves.
            Logger.i(TAG, "Session data incomplete, redirecting to LoginActivity. " +
                "server=" + (Utils.isNullOrEmpty(serverAddress) ? "missing" : "set") +
                ", authToken=" + (Utils.isNullOrEmpty(authToken) ? "missing" : "set") +
                ", driverId=" + (Utils.isNullOrEmpty(driverId) ? "missing" : "set") +
                ", groupId=" + (Utils.isNullOrEmpty(groupId) ? "missing" : "set"));
            
            Intent intent = new Intent(this, LoginActivity.class);
            // CLEAR_TOP removes activities above an existing LoginActivity in the task, and finish
            // closes this one so back does not return to it.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
            return true;
        }
        
        return false;
    }

    /**
     * Hides the drawer badge at zero; otherwise shows the number, e.g. 3 unread gives a bold "3"
     * in the accent colour, centred vertically.
     */
    private void countBadgeCountDrawer(long count)
    {
        if (count == 0)
            messaging_item_text.setVisibility(View.GONE);
        else  {
            messaging_item_text.setVisibility(View.VISIBLE);
            messaging_item_text.setGravity(Gravity.CENTER_VERTICAL);
            messaging_item_text.setTypeface(null, Typeface.BOLD);
            messaging_item_text.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
            messaging_item_text.setText(String.format("%d", count));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Only for a logged-in driver who enabled the temperature bubble: without overlay
        // permission the system settings page for this package opens so the user can grant it.
        if (!Utils.isNullOrEmpty(PreferenceUtil.getDriverId())) { // temperature bubble
            if (PreferenceUtil.isEnableTemperatureBubbleByUser(MainActivity.this)) {
                if (!Settings.canDrawOverlays(WliDriverApplication.getApp())) {
                    startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                             Uri.parse("package:" + WliDriverApplication.getApp().getPackageName())));
                }
            }
        }

        FirebaseCrashlytics.getInstance().sendUnsentReports();
        
        // Check if session data is still valid after returning from background
        if (redirectIfSessionInvalid()) {
            // Returning early leaves receiversRegistered false, so the matching onPause
            // unregisters nothing.
            return;
        }
        
        isInForeground = true;

        // A notification stored while the activity was away is shown now, then the menu icons are
        // refreshed.
        showLocalNotification();
        setAllMenuItems(false);

        if (PreferenceUtil.isAllowMessaging())
            WliMessagingApplication.getApp().initMessagingModule(false);

        // Both receivers are registered as not exported, so only broadcasts from this app reach
        // them; the flag set next tells onPause they are registered.
        ContextCompat.registerReceiver(this, notificationReceiver, new IntentFilter(ACTION_NOTIFICATION_INCOME), ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(this, onVehicleDeleted, new IntentFilter(ACTION_NOTIFICATION_VEHICLE_DELETED), ContextCompat.RECEIVER_NOT_EXPORTED);
        receiversRegistered = true;

        if (PreferenceUtil.isAllowMessaging()) {
            setUnreadMessagesCount();

            IntentFilter intentFilter = new IntentFilter("com.wli.messaging.action_message_arrived");
            intentFilter.addAction("com.wli.messaging.action_message_read");
            ContextCompat.registerReceiver(this, messageArrivedReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }

        // Services are started on each resume; the GPS and device starts skip a service that is
        // already running.
        startGpsTrackingService();

        // Beacons are skipped while checkPermissionInProcess is set; that flag is cleared only
        // inside the beacon start callback, which starts them once the permission is granted.
        if (PreferenceUtil.getAppMode() != AppMode.GpsTrackingOnly && !checkPermissionInProcess) {
            startBeaconsService();
        }

        // Passing false keeps a running BLEConnector as it is instead of restarting it.
        startDeviceService(false);
        
        Logger.i(TAG, "Starting main activity is done");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        IntentHandler(intent);
    }
    /**
     * Both checks run independently, so one intent can open both RouteActivity and
     * ScoreboardActivity; SINGLE_TOP reuses a RouteActivity already at the top instead of stacking
     * another.
     */
    void IntentHandler(Intent intent) {
        if (intent != null) {
            if (intent.getAction() != null && intent.getAction().equals(ACTION_OPEN_ROUTES)) {
                Intent i = new Intent(this, RouteActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(i);
            }
            // The scoreboard extra is passed through unchanged, and ignored when the scoreboard
            // feature is off.
            if (PreferenceUtil.isEnableScoreboard() && intent.getStringExtra("scoreboard") != null) {
                Intent i = new Intent(this, ScoreboardActivity.class).putExtra("scoreboard", intent.getStringExtra("scoreboard"));
                startActivity(i);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        isInForeground = false;

        // Receivers are unregistered only if onResume got as far as registering them;
        // unregistering a receiver that is not registered throws IllegalArgumentException.
        if (!receiversRegistered)
            return;
        receiversRegistered = false;

        unregisterReceiver(notificationReceiver);
        unregisterReceiver(onVehicleDeleted);

        // The messaging receiver is registered under the same preference check in onResume.
        if (PreferenceUtil.isAllowMessaging())
            unregisterReceiver(messageArrivedReceiver);
    }

    /**
     * Reads the unread count for the current group and driver from the messaging database, updates
     * the drawer badge, then refreshes the action-bar icons, which read the same count for the
     * messages icon.
     */
    void setUnreadMessagesCount() {
        countBadgeCountDrawer(WliMessagingApplication.getApp().getDatabaseHandler().getCountUnread(PreferenceUtil.getGroupId(), PreferenceUtil.getDriverId()));
            setAllMenuItems(false);
    }

    /**
     * Shows the banner only when both the stored title and message are non-empty, then clears both
     * so the next resume or broadcast does not show it again. The beeper is stopped before it is
     * started so only one runs, for the stored sound duration.
     */
    private void showLocalNotification() {
        String title = PreferenceUtil.getLocalNotificationTitle();
        String message = PreferenceUtil.getLocalNotificationMessage();
        if (!Utils.isNullOrEmpty(title) && !Utils.isNullOrEmpty(message)) {
            notificationTitle.setText(title);
            notificationText.setText(message);

            notificationCenter.setVisibility(View.VISIBLE);
            PreferenceUtil.setLocalNotificationMessage("");
            PreferenceUtil.setLocalNotificationTitle("");

            WliMessagingService.stopBeeper();
            WliMessagingService.startBeeper(this, PreferenceUtil.getSoundDuration());
        }
    }

    /**
     * Reuses the VehicleFragment once created; openFragment does nothing if a visible fragment
     * already carries the vehicle tag.
     */
    void OpenSelectVehicle() {
        vehicleFragment = vehicleFragment == null ? new VehicleFragment() : vehicleFragment;
        openFragment(vehicleFragment, FRAGMENT_VEHICLE, true);
    }

    /**
     * The sensor tabs fragment comes from the application's getFixturesTabs(true) and gets the
     * vehicle's MDT id and name as arguments; its tag makes openFragment clear the back stack.
     */
    void OpenTemperatures(Vehicles.Vehicle vehicle) {
        unitsFragment = WliDriverApplication.getApp().getFixturesTabs(true);

        Bundle bundle = new Bundle();
        bundle.putLong("mdtId", vehicle.MdtId);
        bundle.putString("vehicle", vehicle.getVehicleName());
        unitsFragment.setArguments(bundle);
        openFragment(unitsFragment, FRAGMENT_TEMPERATURE_SENSORS, false);
    }

    /**
     * A new GPS tracking fragment with the same MDT id and name arguments; like other non-sensor
     * screens it goes on the back stack.
     */
    void OpenGpsTrackingFragment(Vehicles.Vehicle vehicle)
    {
        gpsFragment = new GPSTrackingFragment();

        Bundle bundle = new Bundle();
        bundle.putLong("mdtId", vehicle.MdtId);
        bundle.putString("vehicle", vehicle.getVehicleName());
        gpsFragment.setArguments(bundle);
        openFragment(gpsFragment, FRAGMENT_GPS_TRACKING, false);
    }
    
    /**
     * The bracelet students screen gets the same MDT id and name arguments and also goes on the
     * back stack.
     */
    void OpenBraceletFragment(Vehicles.Vehicle vehicle)
    {
        studentFragment = new StudentsFragment();
        
        Bundle bundle = new Bundle();
        bundle.putLong("mdtId", vehicle.MdtId);
        bundle.putString("vehicle", vehicle.getVehicleName());
        studentFragment.setArguments(bundle);
        openFragment(studentFragment, FRAGMENT_STUDENTS, false);
    }
    
    /**
     * Replaces the container content and records the tag. If a fragment with the same tag is
     * already visible it returns at once, leaving the stack, the tag and the menu unchanged. The
     * sensor tabs tag marks the top-level screen: every back stack entry is popped first and that
     * transaction is not added to the stack, while every other tag is added under its own name.
     */
    void openFragment(Fragment fragment, String tag, boolean clearStack) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        final Fragment prev = fragmentManager.findFragmentByTag(tag);
        if (prev != null && prev.isVisible())
            return;

        // The count is read once, so the loop pops exactly that many entries, each
        // popBackStackImmediate removing one; e.g. a stack of settings then chart is emptied
        // before the replace.
        if (tag.equalsIgnoreCase(FRAGMENT_TEMPERATURE_SENSORS))
                for (int i = 0, n = fragmentManager.getBackStackEntryCount(); i < n; ++i)
                    fragmentManager.popBackStackImmediate();

        transaction.replace(R.id.container, fragment, tag);
        // do not keep temperature sensors in the stack - this fragment shall be for top level.
        if (!tag.equalsIgnoreCase(FRAGMENT_TEMPERATURE_SENSORS))
            transaction.addToBackStack(tag);

        // The tag is set before commit so setAllMenuItems below already sees the new screen.
        currentFragmentTag = tag;
        transaction.commit();
        setAllMenuItems(false);
    }

    /**
     * Back first treats the screen as top level: the tag moves to lastFragmentTag, the menu items
     * are reset and the back arrow removed. An open drawer is only closed. Otherwise an entry is
     * popped when the stack is above the minimum, unless the fragment for lastFragmentTag
     * implements OnBackPressed and refuses, in which case the tag is restored.
     */
    @Override
    public void onBackPressed() {
        lastFragmentTag = currentFragmentTag;
        currentFragmentTag = "";
        setAllMenuItems(true);
        setBackButton(false);

        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        }
        else if (getSupportFragmentManager().getBackStackEntryCount() > (PreferenceUtil.getAppMode() == AppMode.GpsTrackingOnly ? 1 : 0)) {
            // Reached when the stack holds more than the minimum: more than one entry in
            // GPS-tracking-only mode, where the GPS screen is itself an entry, and more than zero
            // otherwise. At or below that count super is not called, so the activity stays open.
            final Fragment fragment = getSupportFragmentManager().findFragmentByTag(lastFragmentTag);
            if (fragment instanceof OnBackPressed) {
                final OnBackPressed backPressedFragment = (OnBackPressed) fragment;
                if (!backPressedFragment.isAllowBackPressed()) {
                    currentFragmentTag = lastFragmentTag;
                }
                else
                    super.onBackPressed();
            }
            else
                super.onBackPressed();
        }

        // Leaving settings after the unit view mode changed rebuilds the sensor tabs from
        // getFixturesTabs(true) for the selected vehicle, popping every back stack entry first;
        // with no selected vehicle nothing is rebuilt.
        if (lastFragmentTag.equals(FRAGMENT_SETTINGS) && prevUnitViewMode != PreferenceUtil.getUnitViewMode()) {
            unitsFragment = WliDriverApplication.getApp().getFixturesTabs(true);
            Bundle bundle = new Bundle();
            Vehicles.Vehicle vehicle = PreferenceUtil.getSelectedVehicle();
            if (vehicle != null) {
                bundle.putLong("mdtId", vehicle.MdtId);
                bundle.putString("vehicle", vehicle.getVehicleName());
                unitsFragment.setArguments(bundle);
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                for (int i = 0, n = fragmentManager.getBackStackEntryCount(); i < n; ++i)
                    fragmentManager.popBackStackImmediate();
                transaction.replace(R.id.container, unitsFragment, FRAGMENT_TEMPERATURE_SENSORS);
                transaction.commit();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        // The found items are kept in fields for setAllMenuItems and setBleIcon, which skip them
        // while they are null.
        notificationMenu = menu.findItem(R.id.action_notification);
        messagesMenu = menu.findItem(R.id.action_messages);
        clearAllMenu = menu.findItem(R.id.action_delete_all);
        menu_item_ble = menu.findItem(R.id.action_ble);
        menu_item_diag = menu.findItem(R.id.action_diag);
        setAllMenuItems(false);
        return true;
    }

    /**
     * The active icon shows when the first entry of the sorted list for the selected MDT id was
     * created after the last-read time. Example: last read 1000 and a first entry with CreatedOn
     * 1500 gives the active icon; an empty list gives the plain one.
     */
    public void setNotificationIcon() {
        if (notificationMenu != null) {
            boolean hasUnreadNotifications = false;
            ArrayList<WliNotification> allNotifications = notificationManager.getSortedList(PreferenceUtil.getSelectedMdtId());
            long lastReadTime = PreferenceUtil.getNotificationsLastTimeRead();

            if (allNotifications.size() > 0)
                hasUnreadNotifications = allNotifications.get(0).CreatedOn > lastReadTime;

            notificationMenu.setIcon(hasUnreadNotifications ? R.drawable.baseline_notifications_active_24 :
                        R.drawable.baseline_notifications_24);
        }
    }

    /**
     * With messaging allowed the item is shown with the email icon for one or more unread messages
     * and the plain message icon for zero; otherwise it is hidden.
     */
    public void setMessagesIcon()
    {
        if (messagesMenu != null) {
            if (PreferenceUtil.isAllowMessaging()) {
                messagesMenu.setVisible(true);
                long unread_messages = WliMessagingApplication.getApp().getDatabaseHandler().getCountUnread(PreferenceUtil.getGroupId(), PreferenceUtil.getDriverId());

                if (unread_messages > 0) {
                    messagesMenu.setIcon(R.drawable.baseline_email_24);
                }
                else {
                    messagesMenu.setIcon(R.drawable.baseline_message_white);
                }
            }
            else
                messagesMenu.setVisible(false);
        }
    }

    /**
     * Refreshes both icons, then sets visibility by currentFragmentTag, comparing without case: on
     * the notifications screen only the clear-all item shows, on the messages screen none of the
     * three, and elsewhere the notification item plus messages when allowed.
     */
    public void setAllMenuItems(boolean setBackButton)
    {
        setNotificationIcon();
        setMessagesIcon();

        if (currentFragmentTag.equalsIgnoreCase(FRAGMENT_NOTIFCATION)) {
            if (clearAllMenu != null) {
                clearAllMenu.setVisible(true);
            }

            if (notificationMenu != null)
                notificationMenu.setVisible(false);
            if (messagesMenu != null)
                messagesMenu.setVisible(false);
        }
        else if (currentFragmentTag.equalsIgnoreCase(FRAGMENT_MESSAGES)) {
            if (clearAllMenu != null)
                clearAllMenu.setVisible(false);
            if (notificationMenu != null)
                notificationMenu.setVisible(false);
            if (messagesMenu != null)
                messagesMenu.setVisible(false);
        }
        else {
            if (clearAllMenu != null)
                clearAllMenu.setVisible(false);
            if (notificationMenu != null)
                notificationMenu.setVisible(true);
            if (PreferenceUtil.isAllowMessaging()) {
                if (messagesMenu != null)
                    messagesMenu.setVisible(true);
            }
        }
        // With setBackButton true the clear-all item is hidden again on the notifications screen.
        if (setBackButton && currentFragmentTag.equalsIgnoreCase(FRAGMENT_NOTIFCATION)) {
            if (clearAllMenu != null) {
                clearAllMenu.setVisible(false);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the notification item returns true directly; the other items fall through to the
        // superclass call at the end.
        int id = item.getItemId();
        if (id == R.id.action_notification) {
            openFragment(new NotificationsFragment(), FRAGMENT_NOTIFCATION, false);
            return true;
        }
        else if (id == R.id.action_messages) {
            openFragment(new ConversationFragment(), FRAGMENT_MESSAGES, false);
            setBackButton(true);
        }
        else if (id == R.id.action_delete_all) {
            // After confirmation all notifications are deleted and ACTION_NOTIFICATION_INCOME is
            // sent without extras, so this activity's receiver only refreshes the menu icons.
            new AlertDialog.Builder(this).setTitle("Delete All Notifications").setMessage("Are you sure?").setPositiveButton(android.R.string.yes, (dialog, which) -> {
                WliNotificationManager.instance(this, PreferenceUtil.getAuthToken()).deleteAll();
                sendBroadcast(new Intent(ACTION_NOTIFICATION_INCOME));
            }).setNegativeButton(android.R.string.no, null).setIcon(android.R.drawable.ic_dialog_alert).show();
        }
        else if (id == R.id.action_diag) {
            // Opens JBusActivity with the "diag" extra set to true.
            startActivity(new Intent(this, JBusActivity.class).putExtra("diag",true));
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Items that start another activity (JBus, problem report, scoreboard) return without closing
     * the drawer, as does temperature settings when no sensors are loaded; the rest fall through
     * to close it. Only that sensors case returns true.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_logout) {
            // The Yes label sits on the negative button and No on the positive one, so the logout
            // runs from the negative button.
            new AlertDialog.Builder(this).setCancelable(true).setTitle("Logout") .setMessage("Are you sure to logout?")
            .setNegativeButton("Yes", (dialogInterface, i) -> {
                // The callback clears the session values whatever isOk reports, so any later start
                // of this activity is sent to login by redirectIfSessionInvalid; runOnUiThread
                // makes finish and the login start run on the UI thread even if the callback
                // arrives on another thread.
                DataClient.init(this).logoutDriverDevice(PreferenceUtil.getDriverId(), PreferenceUtil.getDeviceId(), isOk -> {
                    PreferenceUtil.setAuthToken("");
                    PreferenceUtil.setDriverId("");
                    PreferenceUtil.setServerAddress("");
                    PreferenceUtil.setDeviceIdNeedToSync(false);
                    PreferenceUtil.setNeedRegisterVehicle(false);
                    PreferenceUtil.setSelectedMdtId(0L);
                    PreferenceUtil.setSelectedVehicle(null);
                    runOnUiThread(() -> {
                        finish();
                        startActivity(new Intent(this, LoginActivity.class));
                    });
                });
            }).setPositiveButton("No", (dialog, which) -> { }).show();
        } else if(id == R.id.settings){
            // The mode is recorded before settings opens so onBackPressed can tell whether the
            // user changed it.
            prevUnitViewMode = PreferenceUtil.getUnitViewMode();
            openFragment(new SettingsFragment(), FRAGMENT_SETTINGS, false);
            setBackButton(true);
        }
        else if (id == R.id.switch_vehicle) {
            OpenSelectVehicle();
            setBackButton(true);
        }
        else if (id == R.id.temp_settings) {
            // Without loaded sensors the tap is consumed and the drawer is left open.
            if (WliDriverApplication.getApp().getSensors() == null)
                return true;

            // A RESULT_OK from the temperature activity is announced with a "refresh_ui" broadcast
            // for any receiver registered for that action.
            activityLauncher.launch(new Intent(MainActivity.this, SetSensorTemperatureActivity.class), result -> {
               if (result.getResultCode() == Activity.RESULT_OK) {
                   sendBroadcast(new Intent("refresh_ui"));
               }
            });
        }
        else if (id == R.id.route) {
            startActivity(new Intent(this, RouteActivity.class));
        }
        else if(id == R.id.action_messages)
        {
            openFragment(new ConversationFragment(), FRAGMENT_MESSAGES, false);
            setBackButton(true);
        }
        else if (id == R.id.action_jbus) {
            startActivity(new Intent(this, JBusActivity.class));
            return false;
        }
        else if (id == R.id.action_problem_report) {
            showSendProblemReport();
            return false;
        }
        else if (id == R.id.action_scoreboard) {
            startActivity(new Intent(this, ScoreboardActivity.class));
            return false;
        }

        // Items that reach here close the drawer; returning false leaves the tapped item
        // unselected in the navigation view.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return false;
    }

    /**
     * The Submit listener is set in onShowListener, replacing the builder's null one, so an empty
     * description shows an alert and keeps the dialog open instead of dismissing it.
     */
    protected void showSendProblemReport() {
        View dlgView = getLayoutInflater().inflate(R.layout.dlg_error_report, null, false);
        android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(this);
        alertDialogBuilder
                .setView(dlgView)
                .setTitle("Submitting Problem Report")
                .setIcon(R.mipmap.ic_launcher)
                .setPositiveButton("Submit", null)
                .setNegativeButton("Cancel", null);
        android.app.AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.setCanceledOnTouchOutside(true);
        EditText problem_description = dlgView.findViewById(R.id.problem_description);
        EditText problem_steps = dlgView.findViewById(R.id.problem_steps);

        MainActivity activity = this;
        alertDialog.setOnShowListener(dialog -> {
            Button b = alertDialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE);
            b.setOnClickListener(view -> {
                Info info = getInfo();
                String description = problem_description.getText().toString().trim();
                if (description.length() == 0) {
                    showAlert(getResources().getString(R.string.missing_input),
                            getResources().getString(R.string.problem_description_must_be_set),
                            problem_description);
                    return;
                }
                String steps = problem_steps.getText().toString().trim();
                // Example: description "Screen freezes" with empty steps gives a bold description
                // heading, the indented text, then a bold other-info heading followed by an empty
                // indented line.
                String info_problem = "<b>Problem Description:</b><br><br>&nbsp;&nbsp;" + description + "<br><br>";
                info_problem += "<b>Other Info:</b><br>&nbsp;&nbsp;" + steps + "<br><br>";

                // The mail body joins the bold header with the info lines from getInfo; sending
                // happens asynchronously in Logger, so the dialog closes right away.
                String message = "<b>Problem Report: " + info.header + "</b><br>";
                Logger.sendErrorMailAsync(activity, false, description, steps,
                        message + info.line + info.otherInfoline, info_problem);
                alertDialog.dismiss();
            });
            Button cancel = alertDialog.getButton(android.app.AlertDialog.BUTTON_NEGATIVE);
            cancel.setOnClickListener(view -> {
                alertDialog.dismiss();
            });
        });
        // The dialog is shown only while the activity is alive, since adding a dialog window for a
        // finishing or destroyed activity can throw.
        if (isDestroyed() || isFinishing()) {
            // show nothing
        } else {
            alertDialog.show();
        }
    }
    /**
     * After OK, focus moves to whichView and 200 ms later a synthetic touch down and up at its
     * local point 0,0 is dispatched to it; a null view skips both, and any exception from
     * requestFocus is ignored.
     */
    public void showAlert(String title, String message, final View whichView) {
        android.app.AlertDialog alertDialog = new android.app.AlertDialog.Builder(this).create();
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        alertDialog.setButton(android.app.AlertDialog.BUTTON_POSITIVE, "OK",
                (dialog, which) -> {
                    if (whichView != null) {
                        try {
                            whichView.requestFocus();
                        } catch (Exception ex) {}
                        // new Handler() binds to the looper of the calling thread, here the UI
                        // thread that runs the dialog click.
                        new Handler().postDelayed(() -> {
                            whichView.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
                            whichView.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
                        }, 200);
                    }
                });
        alertDialog.setIcon(R.mipmap.ic_launcher);
        if (isDestroyed() || isFinishing()) {
            // show nothing
        } else {
            alertDialog.show();
        }
    }

    /**
     * Builds the HTML info lines for a problem report. The timestamp line starts from the empty
     * group_id string, so the text begins with it; group and driver lines are added only when
     * those preferences are non-empty.
     */
    public Info getInfo() {
        Info info = new Info();
        String group_id, driver_id;
        group_id = driver_id = "";

        // The timestamp is raw milliseconds since the epoch.
        String line = Info.addLineToInfo(group_id, HEADERS_COLOR, "UTC Time stamp",  (System.currentTimeMillis() + " <a href='https://currentmillis.com/'>Converter</a>"));

        // The assignments inside the conditions reuse group_id and driver_id for the preference
        // values. Example: group "G1" appends the coloured "Group:" label, then ": G1" and a line
        // break, giving two colons in a row.
        if(!Utils.isNullOrEmpty(group_id = PreferenceUtil.getGroupId()))
            line = Info.addLineToInfo(line, HEADERS_COLOR, "Group:", group_id);
        if(!Utils.isNullOrEmpty(driver_id = PreferenceUtil.getDriverId()))
            line = Info.addLineToInfo(line, HEADERS_COLOR, "Driver:", driver_id);

        // info.line holds the time stamp, group, driver and app version lines.
        info.line = Info.addLineToInfo(line, HEADERS_COLOR, getResources().getString(R.string.app_version), PreferenceUtil.getProgramVersion());

        info.header = "Log Info";
        info.otherInfoline = "";

        return info;
    }

    /**
     * True locks the drawer closed and swaps the hamburger for an up arrow whose click calls
     * onBackPressed; false unlocks the drawer, restores the hamburger and removes the listener so
     * a later true attaches it again.
     */
    @Override
    public void setBackButton(boolean enabled) {
        if (enabled) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            mDrawerToggle.setDrawerIndicatorEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // show back button
            if(!mToolBarNavigationListenerIsRegistered) {
                mDrawerToggle.setToolbarNavigationClickListener(v -> {
                    // Doesn't have to be onBackPressed
                    onBackPressed();
                });
                mToolBarNavigationListenerIsRegistered = true;
            }

        } else {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            mDrawerToggle.setDrawerIndicatorEnabled(true);
            mDrawerToggle.setToolbarNavigationClickListener(null);
            mToolBarNavigationListenerIsRegistered = false;
        }
    }

    /**
     * The new vehicle, MDT id and customer id are written first because the service starters and
     * fragment openers below read them from preferences. startDeviceService(true) restarts a
     * running BLEConnector instead of leaving it. Only sensor mode records whether the MDT id
     * changed; picking the same vehicle again records false.
     */
    @Override
    public void onVehicleSelected(Vehicles.Vehicle vehicle) {
        hideKeyboard();
        Log.i(TAG, "onVehicleSelected");
        long oldMdtId = PreferenceUtil.getSelectedMdtId();
        PreferenceUtil.setSelectedVehicle(vehicle);
        PreferenceUtil.setSelectedMdtId(vehicle.MdtId);
        PreferenceUtil.setCurrentCustomerId(vehicle.CustomerId);
        setAllMenuItems(false);
        startGpsTrackingService();

        if (PreferenceUtil.getAppMode() != AppMode.GpsTrackingOnly) {
            startBeaconsService();
        }
        startDeviceService(true);

        if (PreferenceUtil.isEnableJBusService())
            setBleIcon();

        if(PreferenceUtil.getAppMode() == AppMode.Bracelet)
            OpenBraceletFragment(vehicle);
        else if(PreferenceUtil.getAppMode() == AppMode.GpsTrackingOnly)
        {
            OpenGpsTrackingFragment(vehicle);
        }
        else {
            WliDriverApplication.getApp().setVehicleSwitched(vehicle.MdtId != oldMdtId);
            OpenTemperatures(vehicle);
        }
    }

    /**
     * Opens a chart for one sensor, passing its MDT id, sensor type, name and id; the chart goes
     * on the back stack, so back returns to the previous screen.
     */
    @Override
    public void onUnitSelected(Unit.Status status, long mdtId) {
        Log.i(TAG, "onUnitSelected - Temperature: ");
        Fragment chartFragment = new WebChartFragment();

        Bundle bundle = new Bundle();
        bundle.putLong("mdtId", mdtId);
        bundle.putString("itemType", status.sensorType);
        bundle.putString("itemName", status.name);
        bundle.putString("itemId", status.id);
        chartFragment.setArguments(bundle);
        openFragment(chartFragment, FRAGMENT_CHART, true);
    }

    @Override
    public void onReportSelected(Report.ReportEntry entry) {

    }

    /**
     * Uses the focused view's window token; with nothing focused, a new View is created in its
     * place for the call.
     */
    public void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View v = getCurrentFocus();
        if (v == null)
            v = new View(this);
        inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Stops BLEConnector if it is running; any exception is ignored so teardown continues.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (WliDriverApplication.getApp().isServiceRunning(BLEConnector.class))
                stopService(new Intent(this, BLEConnector.class));
        } catch (Exception ex) {}
    }

    /**
     * Acts only with a selected vehicle and JBus enabled. For a "ble" unit it starts BLEConnector
     * when not running, or, when destroyService is true, stops and starts it again; otherwise it
     * only logs. For any other unit type a running BLEConnector is stopped.
     */
    public void startDeviceService(boolean destroyService) {
        if (PreferenceUtil.getSelectedVehicle() != null && PreferenceUtil.isEnableJBusService())
        {
            if (PreferenceUtil.getSelectedVehicle().UnitType.equals("ble")) {
                Log.i("startDeviceService", "Restart");
                if (!isServiceRunning(BLEConnector.class)) {
                    // From API 31 the start goes through the Bluetooth permission check; from
                    // Android O up to API 30 it starts as a foreground service, and on older
                    // versions as a plain service.
                    if (Build.VERSION.SDK_INT >= 31) {
                        startBluetoothService();
                    } else {
                        Intent serviceIntent = new Intent(this, BLEConnector.class);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            startForegroundService(serviceIntent);
                        } else {
                            startService(serviceIntent);
                        }
                        Logger.v(this, "Unit", "Started BlueLink");
                    }
                }
                else {
                    if (destroyService) {
                        try {
                            stopService(new Intent(this, BLEConnector.class));
                        } catch (Exception ex) {}
                        if (Build.VERSION.SDK_INT >= 31) {
                            startBluetoothService();
                        } else {
                            Intent serviceIntent = new Intent(this, BLEConnector.class);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                startForegroundService(serviceIntent);
                            } else {
                                startService(serviceIntent);
                            }
                            Logger.v("Unit", "Restart BlueLink");
                        }
                    }
                    else
                        Logger.v(this, "Unit", "BlueLink already started");
                }
            }
            else if (isServiceRunning(BLEConnector.class))
                stopService(new Intent(this, BLEConnector.class));
        }
    }

    /**
     * The foreground start is queued as the permission callback, so it runs at once when both
     * permissions are held and otherwise after onRequestPermissionsResult sees the grant.
     */
    void startBluetoothService() {
        checkBluetoothScanAndConnectPermission(() -> {
            // received permission grant
            // start the service in the foreground as a default blue-link
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Intent intent = new Intent(this, BLEConnector.class);
                startForegroundService(intent);
                Logger.v(this, "Unit", "Started Default BlueLink Unit");
            }
        });
    }
    /**
     * Set by every permission check and cleared only in the beacon start callback; onResume skips
     * starting beacons while it is set.
     */
    boolean checkPermissionInProcess = false;
    /**
     * Callback waiting for the Bluetooth permissions; it is cleared just before it runs, so each
     * stored callback runs once.
     */
    Runnable bluetoothResult;
    /**
     * A second call before the result arrives adds its callback after the stored one, so both
     * run after the grant. On Android 12 and up without both
     * Bluetooth permissions, this requests them and returns, and the callback runs later from
     * onRequestPermissionsResult.
     */
    protected void checkBluetoothScanAndConnectPermission(Runnable callback) {
        // Mark flag as question pending
        checkPermissionInProcess = true;

        // Call back on permission success
        final Runnable previous = this.bluetoothResult;
        // A different stored callback means an earlier call is still waiting. Example: a first
        // call stores A and sends the request; a second call passes B before the result, so the
        // stored callback becomes A then B and no second request goes out.
        // onRequestPermissionsResult later passes that joined callback back, previous equals
        // callback, and it runs once.
        final boolean pending = previous != null && previous != callback;
        this.bluetoothResult = pending ? () -> { previous.run(); callback.run(); } : callback;
        // Below Android 12 or with both permissions already held the block is skipped and the
        // stored callback runs below; otherwise a request is sent unless one is already out.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
                (ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_SCAN) !=
                PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) !=
                PackageManager.PERMISSION_GRANTED))
        {
            // A request is already out, and its result runs the joined callbacks.
            if (pending)
                return;
            // Ask
            ActivityCompat.requestPermissions(
                    this, new String[]{
                            Manifest.permission.BLUETOOTH_SCAN,
                            Manifest.permission.BLUETOOTH_CONNECT},
                    REQUEST_CODE_BLUETOOTH_SCAN_AND_CONNECT);
            return;
        }
        // If not on Android 12 or we already have permission, fire in success
        if (bluetoothResult != null) {
            Log.i("Debug", "checkBluetoothScanAndConnectPermission");
            // Cleared before running, so a check started inside the callback stores a fresh one
            // instead of chaining onto this one.
            Runnable result = bluetoothResult;
            bluetoothResult = null;
            result.run();
        }
    }

    /**
     * Any denied entry shows a non-cancelable dialog: Close finishes the activity and Retry runs
     * the check again with the stored callback. With every entry granted the check runs again,
     * finds the permissions held and runs the stored callback. An empty results array skips the
     * loop and goes straight to that re-check.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CODE_BLUETOOTH_SCAN_AND_CONNECT) {
            for (int i=0; i<permissions.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    ShowAlertDialogCustom("",
                            getString(R.string.access_bluetooth_permission_message),
                            "Close",
                            this::finish,
                            "Retry",
                            () -> checkBluetoothScanAndConnectPermission(bluetoothResult));
                    return;
                }
            }
            checkBluetoothScanAndConnectPermission(bluetoothResult);
            return;
        }
    }
    /**
     * Matches running services by class name and then by package name, ignoring case; a service
     * with the same class name in another package does not count.
     */
    public boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                if (getPackageName().equalsIgnoreCase(service.service.getPackageName()))
                    return true;
            }
        }
        return false;
    }

    /**
     * The positive button is added only with a non-null action; the negative button is always
     * added, labelled with the cancel string when button2String is null or empty. The dialog
     * cannot be cancelled by back or an outside touch, so the user must press a button.
     */
    public void ShowAlertDialogCustom(String title, String message,
                                      String button1String, Runnable onPositiveButtonClick,
                                      String button2String, Runnable onNegativeButtonClick){
        final android.app.AlertDialog.Builder buildDiag = new android.app.AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false);
        if (onPositiveButtonClick != null) {
            buildDiag.setPositiveButton(button1String,
                    (dialog, which) -> { onPositiveButtonClick.run(); });
        }
        buildDiag.setNegativeButton(Utils.isNullOrEmpty(button2String) ? getString(R.string.cancel) : button2String,
                (dialogInterface, i) -> {
                    if (onNegativeButtonClick != null) {
                        onNegativeButtonClick.run();
                    }
                });

        android.app.AlertDialog dialog = buildDiag.create();
        dialog.show();
    }

    /**
     * Does nothing without a selected vehicle. From API 31 the start waits for the Bluetooth
     * permissions and clears checkPermissionInProcess in that same callback, which lets onResume
     * start beacons again later.
     */
    public void startBeaconsService() {
        if (PreferenceUtil.getSelectedVehicle() == null) return;
        if (Build.VERSION.SDK_INT >= 31) {
            checkBluetoothScanAndConnectPermission(() -> {
                // Start beacons service after verifying the permission
                if (Build.VERSION.SDK_INT >= 31) {
                    checkPermissionInProcess = false;
                    WliDriverApplication.getApp().startBeaconService();
                }
            });
        } else {
            // Start beacons service
            WliDriverApplication.getApp().startBeaconService();
        }
    }

    public void stopBeaconsService() {
        WliDriverApplication.getApp().stopBeaconService();
    }

    /**
     * Needs both isEnableGpsTracking and isConnectedToBlueLink; if either is false a running GPS
     * service is stopped and nothing starts.
     */
    public void startGpsTrackingService() {
        if (!PreferenceUtil.isEnableGpsTracking() || !PreferenceUtil.isConnectedToBlueLink()) {
            if (isServiceRunning(GPSTrackingService.class)) {
                stopService(new Intent(this, GPSTrackingService.class));
            }
            return;
        }
        if (isServiceRunning(GPSTrackingService.class)) {
            Logger.i(TAG, "GpsTracking service already running");
            return;
        }
        Logger.i(TAG, "Start GpsTracking service");
        // ContextCompat uses startForegroundService on Android O and later and startService before
        // that.
        ContextCompat.startForegroundService(this, new Intent(this, GPSTrackingService.class));

        // Battery optimization request
        Intent intent = new Intent();
        String packageName = getPackageName();
        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        // Runs only when the service has just been started and the app is not already exempt,
        // opening the system request to ignore battery optimizations for this package.
        if (!pm.isIgnoringBatteryOptimizations(packageName)) {
            intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
            intent.setData(Uri.parse("package:" + packageName));
            startActivity(intent);
        }
    }

    /**
     * Holds the problem report pieces: line for the info lines, otherInfoline for extra lines and
     * header for the report title.
     */
    public static class Info {
        public String line = "";
        public String otherInfoline = "";
        public String header = "Log Info";
        /**
         * Appends name wrapped in a font tag of the given colour, then ": " and line only when
         * line is non-empty, then a line break. Example: an empty info, "#999999", "Build" and an
         * empty line give just the coloured label and a break. line must not be null, since its
         * length is read.
         */
        public static String addLineToInfo(String info, String HEADERS_COLOR, String name, String line) {
            info += "<font color=\"" + HEADERS_COLOR + "\">" + name + "</font>";
            if (line.length() > 0)
                info += ": " + line;
            info += "<br>";
            return info;
        }
    }
}
