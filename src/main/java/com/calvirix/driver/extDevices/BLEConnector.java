/*
 * Runs as an Android service that finds the Bluetooth LE unit whose advertised name ends in the
 * selected vehicle's id, connects to it over GATT and reads vehicle data characteristics in
 * repeated cycles. onCreate builds the UUID-to-Param map, registers a discovery receiver and
 * starts a thread that enables the adapter, starts discovery and launches a watchdog loop. When
 * discovery finishes, the receiver opens the GATT connection. The connection callback starts
 * service discovery, which binds each Param to its service and sorts the read order. Each periodic
 * update then fills a queue whose reads chain from one GATT callback to the next. The static
 * device list, the connection flag, the map and the queue are shared between the receiver, the
 * GATT callback threads, the periodic runner and the watchdog.
 */
package com.calvirix.driver.extDevices;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.calvirix.driver.R;
import com.calvirix.driver.extDevices.charactaristics.Param;
import com.calvirix.driver.extDevices.charactaristics.ParamSystemEvent;
import com.calvirix.driver.extDevices.charactaristics.ParamVehicleId;
import com.calvirix.driver.extDevices.charactaristics.config.ParamFmVersion;
import com.calvirix.driver.extDevices.charactaristics.config.ParamJbusConfig;
import com.calvirix.driver.extDevices.charactaristics.config.ParamUTCTime;
import com.calvirix.driver.extDevices.charactaristics.jbusdata.ParamBatteryAndFluidsInfo;
import com.calvirix.driver.extDevices.charactaristics.jbusdata.ParamCombineInfo;
import com.calvirix.driver.extDevices.charactaristics.jbusdata.ParamDiagnosticsInfo;
import com.calvirix.driver.extDevices.charactaristics.jbusdata.ParamOdometerAndEngineHoursInfo;
import com.calvirix.driver.extDevices.charactaristics.jbusdata.ParamRpmAndSpeedCharacteristicInfo;
import com.calvirix.driver.extDevices.charactaristics.jbusdata.ParamVehicleStateInfo;
import com.calvirix.driver.utils.Logger;
import com.calvirix.driver.utils.PreferenceUtil;
import com.calvirix.driver.utils.Utils;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.locks.ReentrantLock;

public class BLEConnector extends UnitConnectorBase {

    public static String TAG = "BlueLink";
    /**
     * Returned by getTimerFastCheckPeriod: 2 * 1000 gives a period of 2000 ms.
     */
    protected long TIMER_FAST_CHECK_PERIOD = 2 * 1000L;
    /**
     * Broadcast action sent at most once per search sequence, after the third discovery in a row
     * ends without a usable device.
     */
    public final static String BLE_DEVICE_NOT_FOUND = "com.calvirix.ble_device_not_found";
    /*Jbus BLE enhancement services*/
    public static final UUID UUID_JBUS_DATA_SERVICE = UUID.fromString("00000000-cb73-437d-8fad-842c16c7aa6f");
    public static final String JBUS_DATA_SERVICE = "00000000-cb73-437d-8fad-842c16c7aa6f";
    public static final UUID UUID_VEHICLE_STATE = UUID.fromString("00001a01-cb73-437d-8fad-842c16c7aa6f");
    public static final String VEHICLE_STATE = "00001a01-cb73-437d-8fad-842c16c7aa6f";
    public static final UUID UUID_RPM_AND_SPEED = UUID.fromString("00001a02-cb73-437d-8fad-842c16c7aa6f");
    public static final String RPM_AND_SPEED = "00001a02-cb73-437d-8fad-842c16c7aa6f";
    public static final UUID UUID_ODOMETER = UUID.fromString("00001a04-cb73-437d-8fad-842c16c7aa6f");
    public static final String ODOMETER = "00001a04-cb73-437d-8fad-842c16c7aa6f";
    public static final UUID UUID_ENGINE_INFO = UUID.fromString("00001a09-cb73-437d-8fad-842c16c7aa6f");
    public static final String ENGINE_INFO = "00001a09-cb73-437d-8fad-842c16c7aa6f";
    public static final UUID UUID_FUEL_INFO = UUID.fromString("00001a05-cb73-437d-8fad-842c16c7aa6f");
    public static final String FUEL_INFO = "00001a05-cb73-437d-8fad-842c16c7aa6f";
    public static final UUID UUID_COMBINED_INFO = UUID.fromString("00001b02-cb73-437d-8fad-842c16c7aa6f");
    public static final String COMBINED_INFO = "00001b02-cb73-437d-8fad-842c16c7aa6f";
    public static final UUID UUID_VEHICLE_ID = UUID.fromString("00001b01-cb73-437d-8fad-842c16c7aa6f");
    public static final String VEHICLE_ID = "00001b01-cb73-437d-8fad-842c16c7aa6f";
    public static final UUID UUID_DIAGNOSTICS = UUID.fromString("00001b04-cb73-437d-8fad-842c16c7aa6f");
    public static final String DIAGNOSTICS = "00001b04-cb73-437d-8fad-842c16c7aa6f";
    public static final UUID UUID_UTC_TIME = UUID.fromString("00000301-86d6-11e5-af63-feff819cdc9f");
    public static final String UTC_TIME = "00000301-86d6-11e5-af63-feff819cdc9f";
    public static final UUID UUID_VEHICLE_HISTORY = UUID.fromString("00001a11-cb73-437d-8fad-842c16c7aa6f");
    public static final String VEHICLE_HISTORY = "00001a11-cb73-437d-8fad-842c16c7aa6f";
    public static final UUID UUID_SYSTEM_EVENT = UUID.fromString("00001b03-cb73-437d-8fad-842c16c7aa6f");
    public static final UUID UUID_ODOMETER_SOURCES = UUID.fromString("00000106-86d6-11e5-af63-feff819cdc9f");
    public static final String ODOMETER_SOURCES = "00000106-86d6-11e5-af63-feff819cdc9f";
    public static final UUID UUID_BATTERY_AND_FLUID = UUID.fromString("00001a07-cb73-437d-8fad-842c16c7aa6f");
    public static final String BATTERY_AND_FLUID = "00001a07-cb73-437d-8fad-842c16c7aa6f";
    public static final UUID UUID_FM_VERSION = UUID.fromString("00000102-86d6-11e5-af63-feff819cdc9f");
    public static final String FM_VERSION = "00000102-86d6-11e5-af63-feff819cdc9f";
    public static final UUID UUID_CONFIG_SERVICE = UUID.fromString("00000000-86d6-11e5-af63-feff819cdc9f");
    public static final String CONFIG_SERVICE = "00000000-86d6-11e5-af63-feff819cdc9f";
    public static final UUID UUID_DEVELOPER_MODE = UUID.fromString("00000201-86d6-11e5-af63-feff819cdc9f");
    public static final String DEVELOPER_MODE = "00000201-86d6-11e5-af63-feff819cdc9f";
    public static final UUID UUID_JBUS_CONFIG = UUID.fromString("00000103-86d6-11e5-af63-feff819cdc9f");
    public static final String JBUS_CONFIG = "00000103-86d6-11e5-af63-feff819cdc9f";
    //generic service
    public static final UUID UUID_GENERIC_SERVICE = UUID.fromString("00001800-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_DEVICE_NAME = UUID.fromString("00002a00-0000-1000-8000-00805f9b34fb");
    public static final float ODO_UNIT_IN_METER = 5f;

    /**
     * Wraps a discovered BluetoothDevice with its name and address, copied when the wrapper is
     * created, and a status that service discovery later sets to MATCH or NO_MATCH.
     */
    static class Device {
        BluetoothDevice device;
        public String macAddress;
        public String name;
        public DeviceStatus status;
        /**
         * Devices confirmed to expose the data service. It is shared by all instances, and
         * setIsMatch adds each MAC address only once.
         */
        static List<Device> matches = new ArrayList<Device>();
        /**
         * Round-robin index into matches, so repeated connection attempts rotate through the
         * confirmed devices.
         */
        static int nextMatch = 0;


        public Device(BluetoothDevice device) {
            this.device = device;
            name = device.getName();
            macAddress = device.getAddress();
            status = DeviceStatus.UNKNOWN;
        }

        /**
         * Linear, case-insensitive MAC lookup in the static devices list. Returns null when
         * nothing matches.
         */
        public static Device getByMacAddress(String macAddress) {
            for (Device device : devices) {
                if (device.macAddress.equalsIgnoreCase(macAddress)) {
                    return device;
                }
            }
            return null;
        }

        /**
         * Chooses the device for the next connection attempt. Devices marked NO_MATCH are skipped.
         * The first remaining device is returned directly if its status is still UNKNOWN. If that
         * first remaining device is a MATCH, the next match in rotation is returned instead. Null
         * means every device was NO_MATCH or the list is empty.
         */
        public static Device getValidDevice() {
            // Drops matches no longer present in devices. Device does not override equals, so the
            // comparison is by object identity, and a cleared devices list empties matches too.
            matches.retainAll(devices);
            // Keeps the index in range after matches shrinks. For example, an index of 3 with
            // matches reduced to 2 entries resets to 0.
            if (nextMatch >= matches.size()) nextMatch = 0;
            for (Device device : devices) {
                if (device.status == DeviceStatus.NO_MATCH) continue;
                if (device.status == DeviceStatus.UNKNOWN) return device;
                return getNextMatch();
            }
            return null;
        }

        /**
         * Returns the entry at the current index and advances the index, wrapping at the end. With
         * 3 matches and an index of 2, the third entry is returned and the index goes back to 0.
         */
        public static Device getNextMatch() {
            Device device = matches.get(nextMatch);
            nextMatch++;
            if (nextMatch == matches.size()) nextMatch = 0;

            return device;
        }

        /**
         * Marks the device as MATCH even when an entry with the same MAC is already listed, but
         * only appends the device when no such entry exists.
         */
        public static void setIsMatch(Device device) {
            device.status = DeviceStatus.MATCH;
            boolean alreadyExists = false;
            for (Device item : matches) {
                if (item.macAddress.equalsIgnoreCase(device.macAddress)) {
                    alreadyExists = true;
                }
            }
            if (alreadyExists) return;
            matches.add(device);
        }
    }

    /**
     * UNKNOWN until service discovery has run on the device. MATCH means the data service was
     * found. NO_MATCH means it was missing, and getValidDevice skips the device from then on.
     */
    enum DeviceStatus {
        UNKNOWN,
        MATCH,
        NO_MATCH
    }

    /**
     * Candidates seen during discovery whose name fits the selected vehicle. The list is cleared
     * whenever the connected device's name no longer matches the selected vehicle id, so a
     * previous vehicle's device is not reused.
     */
    static List<Device> devices = new ArrayList<Device>();

    /**
     * Static connection flag. It is set on the first STATE_CONNECTED event and cleared on
     * disconnect and in clearGattService. The receiver, the periodic update and the watchdog all
     * branch on it.
     */
    private static boolean isConnected = false;

    private boolean deviceDiscovering;

    public DeviceResponse blueLinkResponse = new DeviceResponse();
    Handler mHandler;
    BluetoothDevice btDevice = null;
    BluetoothAdapter mBluetoothAdapter = null;
    /**
     * Holds the previous GATT client so it can be closed before a new connectGatt call, keeping
     * only one client open.
     */
    public BluetoothGatt mBluetoothGattPrev = null;
    public BluetoothGatt mBluetoothGatt = null;
    /**
     * One Param per characteristic UUID, built in init. Every GATT read, write and change callback
     * is dispatched to a Param by the characteristic's UUID.
     */
    public HashMap<UUID, Param> map;
    /**
     * Set by onServicesDiscovered and reset to null by clearGattService. A null value stops the
     * periodic update and readParameter.
     */
    BluetoothGattService jBusService = null;
    BluetoothGattService configService = null;
    BluetoothGattService genericService = null;
    /**
     * True from successful service discovery until disconnect or clearGattService. While true,
     * runPeriodicUpdate treats more than 30 s without a read as a stalled connection.
     */
    boolean waitingToRead = false;
    int deviceDiscoveringLoopCount = 0;
    /**
     * Controls the adapter-enable wait, the discovery retry loop and the watchdog loop. Setting it
     * false ends the latter two after their current iteration.
     */
    boolean keepBleRunning = false;
    /**
     * Read order for each cycle. init fills it in HashMap order. After service discovery it holds
     * only the Params whose characteristic was found, sorted by Param's own ordering.
     */
    Param[] paramsArray = {};
    /**
     * Makes sure the not-found broadcast is sent once per search sequence. It is reset on every
     * connect attempt and on a vehicle change.
     */
    boolean warned = false;
    /**
     * Set when discovery starts and set to 0 when it finishes. The watchdog uses it to notice
     * discovery that has run longer than five minutes.
     */
    static long startDiscoveringTime = 0;
    private BluetoothManager bluetoothManager = null;

    /**
     * Counts consecutive discoveries that ended without a usable device. It goes to 0 when a
     * connect attempt starts.
     */
    int searchCount = 0;

    /*Handles discovery broadcasts and connects to the device of the selected vehicle.*/
    BroadcastReceiver mDiscoverReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every branch compares against the selected vehicle's id, so nothing is done until a
            // vehicle is selected.
            if (PreferenceUtil.getSelectedVehicle() == null) return;
            String action = intent.getAction();

            if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
                startDiscoveringTime = System.currentTimeMillis();
                Logger.i(context, TAG, "Discover start");

                // If the last connected device belongs to another vehicle, forgets it and all
                // cached candidates so the new discovery starts clean.
                if (currentFriendlyNameConnected != null && !PreferenceUtil.getSelectedVehicle().vehicleId.equalsIgnoreCase(currentFriendlyNameConnected)) {
                    currentFriendlyNameConnected = null;
                    devices.clear();
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                startDiscoveringTime = 0;
                Logger.i(context, TAG, "Discover finished");
                // A connection can already exist, for example when discoverDevice connected to a
                // device the system already had open, so no further attempt is made.
                if (isConnected) {
                    Logger.i(context, TAG, "Discover finish -> already connected");
                    return;
                }
                try {

                    if (devices.size() > 1) {
                        Logger.i(context, TAG, "Count devices with same name founded:" + devices.size());
                    }
                    // Picks a candidate through the UNKNOWN-first, then round-robin rule, and only
                    // connects while the adapter is enabled.
                    Device validDevice = Device.getValidDevice();
                    btDevice = (validDevice != null) ? validDevice.device : null;
                    if (btDevice != null && mBluetoothAdapter.isEnabled()) {
                        context.sendBroadcast(new Intent("com.calvirix.driverlink.action.devicechanges"));
                        mBluetoothGattPrev = mBluetoothGatt;
                        // Closes the earlier GATT client before opening a new one so that a single
                        // client receives callbacks.
                        if (mBluetoothGattPrev != null) mBluetoothGattPrev.close();
                        searchCount = 0;
                        warned = false;

                        Logger.e(BLEConnector.this, TAG, "Try to connect to: " + PreferenceUtil.getSelectedVehicle().vehicleId);
                        // Passes true for autoConnect, so the platform keeps trying to connect in
                        // the background. The result arrives in onConnectionStateChange.
                        mBluetoothGatt = btDevice.connectGatt(BLEConnector.this, true, mGattCallback);

                        if (mBluetoothGatt == null) {
                            Logger.e(BLEConnector.this, TAG, "Failed to initiate BluetoothGatt device connection");
                        } else {
                            Logger.e(BLEConnector.this, TAG, "Connect to: '" + PreferenceUtil.getSelectedVehicle().vehicleId + "' success.");

                            deviceDiscovering = false;
                        }
                    } else {
                        Logger.i(context, TAG, "Device '" + PreferenceUtil.getSelectedVehicle().vehicleId+"' not found.");
                        // Starts another discovery. The counter grows by one per failure, so the
                        // first and second failures give 1 and 2, and the third gives 3 > 2, which
                        // sends the not-found broadcast once.
                        discoverDevice("Device Discover done, but not appropriate device found");
                        searchCount++;
                        if (searchCount > 2) {
                            if (!warned) {
                                warned = true;
                                context.sendBroadcast(new Intent(BLE_DEVICE_NOT_FOUND));
                            }
                        }
                    }

                } catch (Exception e) {
                    Logger.e(context, TAG, "ACTION_DISCOVERY_FINISHED error", e);
                    Logger.i(context, TAG, "Rediscover device");
                    // Any exception while choosing or connecting leads straight to another
                    // discovery rather than stopping the search.
                    discoverDevice("Error occurred after discover device done: " + e.getMessage());
                }
            } else if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                try {
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

                    String name = device.getName();

                    // Accepts only a name equal, ignoring case, to one of the two prefixes joined
                    // by "-" to the selected vehicle id. Devices without a name are ignored as
                    // well.
                    if (name == null || !(name.equalsIgnoreCase("BlueLink-" + PreferenceUtil.getSelectedVehicle().vehicleId)
                            || name.equalsIgnoreCase("BlueSTX-" + PreferenceUtil.getSelectedVehicle().vehicleId))) {

                        Logger.v(context, TAG, "Invalid BLE name found:" + name + ", Address:" + device.getAddress());
                        return;
                    }
                    Logger.v(context, TAG, "Device found: " + name + ", Address:" + device.getAddress());

                    // Switches the log tag and DeviceTypeSpec to match the prefix. DeviceTypeSpec
                    // later decides whether readParameter calls checkNextRead.
                    if (name.startsWith("BlueLink")) {
                        TAG = "BlueLink";
                        DeviceTypeSpec = "BlueLink";

                    } else if (name.startsWith("BlueSTX")) {
                        TAG = "STX-BLE";
                        DeviceTypeSpec = "BlueStx";

                    }
                    // A device already known by MAC only has its BluetoothDevice refreshed, which
                    // avoids duplicate entries across repeated discoveries.
                    Device _device = Device.getByMacAddress(device.getAddress());
                    if (_device == null) {
                        if (currentFriendlyNameConnected != null && !PreferenceUtil.getSelectedVehicle().vehicleId.equalsIgnoreCase(currentFriendlyNameConnected)) {
                            currentFriendlyNameConnected = null;
                            devices.clear();
                        }
                        devices.add(new Device(device));
                    } else {
                        _device.device = device;
                    }
                } catch (Exception ex) {
                    Logger.e(context, TAG, "ACTION_FOUND error", ex);
                }
            }
        }
    };

    /**
     * Latest signal strength from readRemoteRssi, which the watchdog requests every loop. Used
     * only in log lines.
     */
    static int rssi = 0;


    BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssii, int status) {
            super.onReadRemoteRssi(gatt, rssi, status);

            rssi = rssii;
        }

        // Returns the part after the single "-" in a name. "X-123" gives "123", while a name with
        // no dash or with several dashes, such as "X-1-2", is returned whole. Null or empty gives
        // "". The result is compared with the selected vehicle id elsewhere.
        String getFriendlyName(String name) {
            if (Utils.isNullOrEmpty(name)) return "";

            String[] parts = name.split("-");

            if (parts.length == 2)
                return parts[1];

            return name;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newstate) {
            // Every state change first clears the MAC address and resets hasValue on the one-time
            // Params, so firmware, configuration, time, vehicle id and system event are read again
            // after each reconnection.
            macAddress = "";
            if (map.containsKey(UUID_VEHICLE_ID)) map.get(UUID_VEHICLE_ID).hasValue = false;
            if (map.containsKey(UUID_UTC_TIME)) map.get(UUID_UTC_TIME).hasValue = false;
            if (map.containsKey(UUID_JBUS_CONFIG)) map.get(UUID_JBUS_CONFIG).hasValue = false;
            if (map.containsKey(UUID_FM_VERSION)) {
                map.get(UUID_FM_VERSION).hasValue = false;
                bleFw = "";
            }
            if (map.containsKey(UUID_SYSTEM_EVENT)) map.get(UUID_SYSTEM_EVENT).hasValue = false;

            if (newstate == BluetoothProfile.STATE_CONNECTED) {
                // Only the first connected event is acted on, until a disconnect or
                // clearGattService clears the flag.
                if (!isConnected) {
                    isConnected = true;
                    macAddress = btDevice.getAddress();
                    currentFriendlyNameConnected = getFriendlyName(btDevice.getName());
                    // Restarts the read clock so the stall checks in runPeriodicUpdate measure
                    // from this connection.
                    lastBLEReadTimeSec = System.currentTimeMillis() / 1000;
                    Logger.i(context, TAG, "onConnectionStateChange status:" + status + " newState: CONNECTED, RSSI:" + rssi);
                    context.sendBroadcast(new Intent("com.calvirix.driverlink.action.devicechanges"));
                    try {
                        // Waits one second on the callback thread before starting service
                        // discovery. The discovery result arrives in onServicesDiscovered.
                        Thread.sleep(1000);
                    } catch (Exception e) {
                    }

                    //The connection is established. Now we discover the services
                    if (!mBluetoothGatt.discoverServices()) {
                        Logger.e(context, TAG, "initiate discoverServices error");
                        return;
                    }

                    Logger.v(context, TAG, "initiate discoverServices success");
                }
            } else if (newstate == BluetoothProfile.STATE_DISCONNECTED) {
                isConnected = false;
                waitingToRead = false;
                // Empties the queue so the next readParameters call starts a fresh cycle, since it
                // only refills an empty queue.
                queueParams.clear();
                clearGattService();
                Logger.i(context, TAG, "onConnectionStateChange status:" + status + " newState: DISCONNECTED");

                // For status 19 only, asks the adapter to disable itself. The watchdog then sees a
                // disabled adapter and restarts the service.
                switch (status) {
                    case 19:
                        Logger.i(context, TAG, "Disconnect with reason 19, start workaround:restart BlueTooth");
                        Logger.e(context, TAG, "Request Bluetooth disable:" + mBluetoothAdapter.disable());
                        break;
                    default:

                        break;
                }
            } else {
                Logger.i(context, TAG, "onConnectionStateChange status:" + status + " newState:" + newstate);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // On success, binds Params to services and enables reading. On failure, pauses and may
            // disable the adapter.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Logger.v(context, TAG, "Services Found, RSSI:" + rssi);

                jBusService = gatt.getService(UUID_JBUS_DATA_SERVICE);
                Device current = (btDevice != null) ? Device.getByMacAddress(btDevice.getAddress()) : null;
                // A device without the data service is marked NO_MATCH, so getValidDevice skips it
                // next time, and it is disconnected.
                if (jBusService == null) {
                    Logger.v(context, TAG, "onServicesDiscovered JBUS_DATA_SERVICE not found ");
                    if (current != null) current.status = DeviceStatus.NO_MATCH;
                    mBluetoothGatt.disconnect();
                    return;
                } else {
                    if (current != null)
                        Device.setIsMatch(current);
                }
                Logger.v(context, TAG, "onServicesDiscovered  JBUS_DATA_SERVICE found");

                // The config service is optional. Without it, the config Params keep a null
                // service and readParameter skips them.
                configService = gatt.getService(UUID_CONFIG_SERVICE);
                if (configService == null) {
                    Logger.e(context, TAG, "onServicesDiscovered no CONFIG_SERVICE found");
                } else {
                    Logger.e(context, TAG, "onServicesDiscovered  CONFIG_SERVICE Found");
                }

                List<Param> searchParams = new ArrayList<Param>();
                List<BluetoothGattCharacteristic> chars = jBusService.getCharacteristics();
                for(BluetoothGattCharacteristic characteristic : chars){
                    Logger.v(context, TAG, "Characteristic " + characteristic.getUuid().toString() + " found");
                    // Compares every Param with every characteristic. Each matching Param gets its
                    // service, gets notifications turned on if it is a notification Param, and
                    // joins the read list.
                    for (Param param : map.values()) {
                        if (param.uuid.equals(characteristic.getUuid())) {
                            param.service = jBusService;
                            if (param.isNotification) {
                                boolean ok = mBluetoothGatt.setCharacteristicNotification(characteristic, true);
                                Logger.v(context, TAG, ok ? "Notification Success" : "Notification failed");
                            }
                            searchParams.add(param);
                    }
                }
                }

                if (configService != null) {
                    chars = configService.getCharacteristics();
                    for(BluetoothGattCharacteristic characteristic : chars){
                        for (Param param : map.values()) {
                            if (param.uuid.equals(characteristic.getUuid())) {
                                param.service = configService;
                                if (param.isNotification) {
                                    boolean ok = mBluetoothGatt.setCharacteristicNotification(characteristic, true);
                                    Logger.v(context, TAG, ok ? "Notification Success" : "Notification failed");
                                }
                                searchParams.add(param);
                            }
                        }
                    }
                }


                // Arrays.sort uses Param's natural ordering, so Param must be Comparable or a
                // ClassCastException is thrown here.
                paramsArray = searchParams.toArray(new Param[0]);
                Arrays.sort(paramsArray);
                lastBLEReadTimeSec = System.currentTimeMillis() / 1000;
                // Marks the link as ready to read and resets the read clock, so the 30 s stall
                // check starts from the end of discovery.
                waitingToRead = true;
                setPause(false);

            } else {
                Logger.e(context, TAG, "onServicesDiscovered failed - status:" + status + ", RSSI:" + rssi);
                try {
                    // Pauses, then after 20 s disables the adapter unless a connection has
                    // meanwhile come up. The watchdog turns a disabled adapter into a service
                    // restart.
                    setPause(true);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(20000);
                                if (isConnected) return;

                                Logger.e(context, TAG, "Request Bluetooth disable:" + mBluetoothAdapter.disable());


                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                } catch (Exception e) {
                }
            }

        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // After the owning Param handles the write result, the next queued Param is read,
            // continuing the chain that a written Param paused.
            if (map.containsKey(characteristic.getUuid()))
                map.get(characteristic.getUuid()).onCharacteristicWrite(gatt, characteristic, status);
            readParameter(queueParams.poll());
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // toString on a UUID does not return null, so this check does not stop the chain.
            if (characteristic.getUuid().toString() == null) {
                return;
            }
            // A characteristic with no Param still advances the chain so the cycle is not left
            // stuck.
            if (!map.containsKey(characteristic.getUuid())) {
                readParameter(queueParams.poll());
                return;
            }
            Param param = map.get(characteristic.getUuid());
            param.onCharacteristicRead(gatt, characteristic, status);
            // A writable Param that wrote in response to this read holds the chain, because only
            // one GATT operation can be outstanding. onCharacteristicWrite resumes it.
            if (!param.isWritable || !param.wrote) {
                readParameter(queueParams.poll());
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Notifications go straight to their Param and do not touch the read queue.
            if (map.containsKey(characteristic.getUuid())) {
                map.get(characteristic.getUuid()).onCharacteristicChanged(gatt, characteristic);
            }
        }
    };


    public BLEConnector() {
    }

    long timeDisconnect = 0;

    /**
     * Creates every Param while the services are still null. Each Param's service is set later in
     * onServicesDiscovered, and paramsArray starts in HashMap order.
     */
    void init() {
        map = new HashMap<UUID, Param>();
        map.put(UUID_SYSTEM_EVENT, new ParamSystemEvent(jBusService));
        map.put(UUID_COMBINED_INFO, new ParamCombineInfo(jBusService));
        map.put(UUID_VEHICLE_STATE, new ParamVehicleStateInfo(jBusService));
        map.put(UUID_RPM_AND_SPEED, new ParamRpmAndSpeedCharacteristicInfo(jBusService));
        map.put(UUID_ODOMETER, new ParamOdometerAndEngineHoursInfo(jBusService));
        map.put(UUID_BATTERY_AND_FLUID, new ParamBatteryAndFluidsInfo(jBusService));
        map.put(UUID_DIAGNOSTICS, new ParamDiagnosticsInfo(jBusService));
        map.put(UUID_VEHICLE_ID, new ParamVehicleId(jBusService));
        map.put(UUID_FM_VERSION, new ParamFmVersion(configService));
        map.put(UUID_JBUS_CONFIG, new ParamJbusConfig(configService));
        map.put(UUID_UTC_TIME, new ParamUTCTime(configService));
        paramsArray = map.values().toArray(new Param[0]);
    }

    /**
     * Keeps periodic updates from overlapping. A caller that finds it held logs and leaves instead
     * of waiting.
     */
    ReentrantLock lock = new ReentrantLock();

    /**
     * Calls a method named refresh on the GATT object through reflection and returns its Boolean
     * result. Any exception, such as the method not existing, gives false.
     */
    private boolean refreshDeviceCache(BluetoothGatt gatt) {
        try {
            Method refresh = gatt.getClass().getMethod("refresh");
            return (Boolean) refresh.invoke(gatt);
        } catch (Exception e) {
            Log.e(TAG, "An exception occured while refreshing device");
        }
        return false;
    }


    /**
     * True for any read mode other than FULL. It makes readParameter skip Params flagged
     * skipOnSpeedMode.
     */
    boolean minimalRun = false;

    @Override
    void runPeriodicUpdate(ReadMode mode) {
        // If another thread holds the lock, the update is dropped rather than queued.
        if(lock.isLocked()){
            Logger.i(context, "BlueLink_PeriodicUpdate", "Runner exit");
            return;
        }
        lock.lock();
        try {
            minimalRun = mode == ReadMode.FULL ? false : true;

            if (bluetoothManager == null) {
                Logger.e(context, "BlueLink_PeriodicUpdate", "BluetoothManager is null");
                lock.unlock();
                return;
            }

            if (mBluetoothAdapter == null) {
                Logger.e(context, "BlueLink_PeriodicUpdate", "BluetoothAdapter is null");
                lock.unlock();
                return;
            }

            if (!isConnected) {
                Logger.v(context, "BlueLink_PeriodicUpdate", "Bluetooth disconnected");
                lock.unlock();
                return;
            }

            // The selected vehicle no longer matches the connected device. Stored values and
            // candidates are cleared, and restartService is set so the watchdog restarts the whole
            // service within about two seconds.
            if (currentFriendlyNameConnected != null && !PreferenceUtil.getSelectedVehicle().vehicleId.equalsIgnoreCase(currentFriendlyNameConnected)) {
                currentFriendlyNameConnected = null;
                mJBusValues.clearData();
                devices.clear();
                Logger.e(context, "BlueLink_PeriodicUpdate", "Truck# changed from:"+currentFriendlyNameConnected + " to:"+PreferenceUtil.getSelectedVehicle().vehicleId);
                clearGattService();
                lock.unlock();
                restartService = true;
                searchCount = 0;
                warned = false;
                return;
            }

            // Treats the link as stalled when a read has been awaited for more than 30 s, or when
            // connected with no read for more than 120 s. For example, with a last read at 1000 s
            // and a current time of 1031 s while waiting to read, 31 > 30, so the services are
            // cleared.
            if ((waitingToRead && (System.currentTimeMillis() / 1000 - lastBLEReadTimeSec > 30))
                    || (isConnected && System.currentTimeMillis() / 1000 - lastBLEReadTimeSec > 120)) {
                Log.e("TEST", "waitingToRead:" + waitingToRead + ", System.currentTimeMillis()/1000 - lastBLEReadTimeSec > 30):" + (System.currentTimeMillis() / 1000 - lastBLEReadTimeSec > 120) + ", isConnected:" + isConnected + ", System.currentTimeMillis()/1000 - lastBLEReadTimeSec > 100:" + (System.currentTimeMillis() / 1000 - lastBLEReadTimeSec > 100));
                Logger.e(context, "BlueLink_PeriodicUpdate", "BluetoothGatt doesn't work, disconnect and discover again");
                // clearGattService also clears isConnected and the data service, so this update
                // stops at the next check. The watchdog closes the client and rediscovers after 60
                // s without a connection.
                clearGattService();
            }

            if (jBusService == null) {
                Logger.i(context, "BlueLink_PeriodicUpdate", "No Jbus service");
                lock.unlock();
                return;
            }

            // Reads happen only while connected, with the selected vehicle matching and the data
            // service present.
            readParameters();
            lock.unlock();
        } catch (Exception e) {
            Logger.e(context, "BlueLink_PeriodicUpdate", "Run Periodic Update Exception", e);
            lock.unlock();
        }
    }

    /**
     * Concurrent because it is filled by the periodic runner and polled from GATT callback
     * threads.
     */
    Queue<Param> queueParams = new ConcurrentLinkedQueue<Param>();

    /**
     * Starts a new cycle only once the previous one has drained. While reads are still in flight,
     * calling this again only pauses.
     */
    public void readParameters() {
        setPause(true);
        if (queueParams.size() == 0) {
            for (Param param : paramsArray) {
                queueParams.add(param);
            }
            readParameter(queueParams.poll());
        }
    }

    @Override
    public List<Param> getJBusParams() {
        List<Param> params = new ArrayList<Param>();
        params.add(map.get(UUID_VEHICLE_STATE));
        params.add(map.get(UUID_RPM_AND_SPEED));
        params.add(map.get(UUID_ODOMETER));
        params.add(map.get(UUID_BATTERY_AND_FLUID));
        return params;
    }

    /**
     * Issues one GATT read and returns. The callback for that read polls and passes in the next
     * Param. A null Param ends the cycle and unpauses. Every skipped Param recurses straight into
     * the next, so the recursion depth is at most the queue length.
     */
    public void readParameter(Param param) {
        if (param == null) {
            setPause(false);
            return;
        }

        // While the service is stopping or the client or data service is missing, the chain simply
        // ends. The rest of the queue stays until a disconnect clears it.
        if (inStopService() || (mBluetoothGatt == null) || (jBusService == null))
            return;

        // Don't write/read parameter marked as notification
        if (param.isNotification) {
            param = queueParams.poll();
            readParameter(param);
        } else {

            // Only for one of the two device types is checkNextRead called before the skip checks.
            if (DeviceTypeSpec.equalsIgnoreCase("BlueLink"))
                param.checkNextRead();

            // Don't read parameter marked once if received
            boolean shouldSkip = param.once && param.hasValue;

            // Don't read parameter marked as skip on fast refresh jbus.
            boolean skipOnSpeedMode = isFastRefreshJbus() || minimalRun ? param.skipOnSpeedMode : false;

            // For example, a once Param that already has a value is skipped until a connection
            // state change resets hasValue.
            if (shouldSkip || skipOnSpeedMode) {
                param = queueParams.poll();
                readParameter(param);
                return;
            }

            UUID uuid = param.uuid;
            String paramName = param.name;
            BluetoothGattService workingService = param.service;

            // Params whose characteristic was not found at discovery, or which were cleared by
            // clearGattService, have no service and are passed over.
            if (workingService == null) {
                param = queueParams.poll();
                readParameter(param);
                return;
            }

            BluetoothGattCharacteristic characteristic = workingService.getCharacteristic(uuid);
            if (characteristic == null) {
                Logger.e(context, TAG, "Failed to getCharacteristic " + paramName.split("-")[0]);
                param = queueParams.poll();
                readParameter(param);
                return;
            }
            // If the read cannot be issued, no callback will come, so the chain moves on at once.
            // On success it waits for onCharacteristicRead.
            if (!mBluetoothGatt.readCharacteristic(characteristic)) {
                Logger.e(context, TAG, "Read Characteristic error " + paramName.split("-")[0]);
                param = queueParams.poll();
                readParameter(param);
                return;
            }

            Logger.i(context, TAG, "Read Characteristic " + paramName.split("-")[0] + ", RSSI:" + rssi);
        }
    }

    /**
     * Returns the instance most recently created by onCreate, or null before any instance has been
     * created.
     */
    public static BLEConnector getInstance() {
        return _instance;
    }

    static BLEConnector _instance;

    @Override
    public void onCreate() {
        super.onCreate();

        try {
            // Sets the device type, context, instance and map before anything else, because the
            // receiver and the GATT callbacks depend on them.
            DeviceTypeSpec = "BlueLink";
            context = getApplicationContext();
            _instance = this;
            mHandler = new Handler(context.getMainLooper());
            init();

            bluetoothManager = (BluetoothManager) context.getSystemService(BLUETOOTH_SERVICE);
            mBluetoothAdapter = bluetoothManager.getAdapter();
            // Without a Bluetooth adapter, the icons are not loaded. The receiver registration and
            // start still run in the next block.
            if (mBluetoothAdapter == null) {
                return;
            }

            bitmapDeviceConnected = R.drawable.ic_bluetooth_connected_white;
            bitmapDeviceDisconnected = R.drawable.ic_bluetooth_disabled_white;

            // Decodes the connected icon into bitmapDevice and the disabled icon into
            // bitmapDeviceOK. Try-with-resources closes each stream.
            try (InputStream in = context.getResources().openRawResource(bitmapDeviceConnected)) {
                bitmapDevice = BitmapFactory.decodeStream(in);
            }
            try (InputStream in = context.getResources().openRawResource(bitmapDeviceDisconnected)) {
                bitmapDeviceOK = BitmapFactory.decodeStream(in);
            }

            Logger.d(context, TAG, "Service created");
        } catch (Exception ex) {
            Logger.e(context, TAG, "Service create error", ex);
        }
        //Start discover devices and connect to BlueLink devices
        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(BluetoothDevice.ACTION_FOUND);
            intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
            intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
            // On API 33 and later, registerReceiver needs an explicit export flag, so
            // RECEIVER_EXPORTED is passed there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.registerReceiver(mDiscoverReceiver, intentFilter, RECEIVER_EXPORTED);
            } else {
                context.registerReceiver(mDiscoverReceiver, intentFilter);

            }
            start();
        } catch (Exception ex) {
            Logger.e(context, TAG, "isDeviceConnected error", ex);
        }
    }

    /**
     * Static flag set when the selected vehicle changes. The watchdog clears it and restarts the
     * service.
     */
    static boolean restartService = false;

    /**
     * Runs on a background thread: it requests enabling every 5 s until the adapter is on, then
     * turns on keepBleRunning, starts the first discovery and launches the watchdog.
     */
    void start() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (!mBluetoothAdapter.isEnabled()) {
                    Logger.e(context, TAG, "Bluetooth disabled");
                    Logger.e(context, TAG, "Request to enable:" + mBluetoothAdapter.enable());

                    try {
                        Thread.sleep(5000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                keepBleRunning = true;
                discoverDevice("Service started");
                keepBleOn();
            }
        }).start();
    }

    /**
     * Synchronized so discovery starts from the receiver, the watchdog and start() do not
     * interleave. The local list shadows the static devices list.
     */
    synchronized void discoverDevice(String reason) {
        if (PreferenceUtil.getSelectedVehicle() == null) return;
        List<BluetoothDevice> devices = bluetoothManager.getConnectedDevices(BluetoothProfile.GATT);
        // A matching device the system already holds a GATT connection to is connected directly,
        // with no scan, and the method returns.
        for (BluetoothDevice device : devices) {
            String name = device.getName();

            if (name != null && (name.equalsIgnoreCase("BlueLink-" + PreferenceUtil.getSelectedVehicle().vehicleId)
                    || name.equalsIgnoreCase("BlueSTX-" + PreferenceUtil.getSelectedVehicle().vehicleId))) {
                Logger.v(context, TAG, "Device found: " + name + ", Address:" + device.getAddress());

                if (name.startsWith("BlueLink")) {
                    TAG = "BlueLink";
                    DeviceTypeSpec = "BlueLink";

                } else if (name.startsWith("BlueSTX")) {
                    TAG = "STX-BLE";
                    DeviceTypeSpec = "BlueStx";

                }
                Logger.e(this, TAG, "Try to connect to: " + PreferenceUtil.getSelectedVehicle().vehicleId);

                btDevice = device;
                if (mBluetoothGatt != null) mBluetoothGatt.close();
                mBluetoothGatt = device.connectGatt(BLEConnector.this, true, mGattCallback);

                if (mBluetoothGatt == null) {
                    Logger.e(this, TAG, "Failed to initiate BluetoothGatt device connection");
                }
                return;
            } else {
                Logger.v(context, TAG, "Invalid BLE name found:" + name + ", Address:" + device.getAddress());
            }

        }
        Logger.d(context, TAG, "Start discover device - Reason:" + reason);
        // Only one discovery runs at a time. An ongoing one will still end in the receiver's
        // finished branch.
        if (mBluetoothAdapter.isDiscovering()) {
            Logger.i(context, TAG, "Discover device already started.");
            return;
        }
        Logger.i(context, TAG, "Start Discover device");
        new Thread(() -> {

            // Retries startDiscovery every 10 s until it succeeds or keepBleRunning becomes false.
            // An interrupt ends the retries.
            while (!mBluetoothAdapter.startDiscovery() && keepBleRunning) {
                Logger.i(context, TAG, "Start Discover device failed.");
                try {
                    Thread.sleep(10000);
                } catch (InterruptedException e) {
                    Logger.i(TAG, e.getMessage());
                    return;
                }
            }
            if (keepBleRunning) {
                Logger.i(context, TAG, "Start Discover device successfully.");
            }

        }).start();
    }

    /**
     * Watchdog loop that runs every 2 s while keepBleRunning. It restarts the service, resets
     * stuck discovery, reconnects after long disconnections and requests RSSI.
     */
    void keepBleOn() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (keepBleRunning) {
                    try {
                        // A disabled adapter or a restart request stops the runner, stops this
                        // service and starts it again 5 s later. The new instance's onCreate
                        // starts a new watchdog. Clearing keepBleRunning ends this loop after the
                        // iteration.
                        if (!mBluetoothAdapter.isEnabled() || restartService) {
                            if (restartService) {
                                restartService = false;
                                Logger.i(context, TAG, "Restart service requested");
                            } else {
                                Logger.i(context, TAG, "Bluetooth is disabled");
                            }

                            stopRunner();
                            keepBleRunning = false;
                            context.stopService(new Intent(context, BLEConnector.class));
                            Thread.sleep(5000);

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                context.startForegroundService(new Intent(context, BLEConnector.class));
                            } else {
                                context.startService(new Intent(context, BLEConnector.class));

                            }
                        } else if (!isConnected) {
                            if (startDiscoveringTime > 0) {
                                // Discovery running longer than 5 minutes (1000 * 60 * 5 = 300000
                                // ms) leads to an adapter disable. The continue skips the sleep,
                                // so the next pass sees the disabled adapter and restarts the
                                // service.
                                if (System.currentTimeMillis() - startDiscoveringTime > (1000 * 60 * 5)) {
                                    Logger.i(context, TAG, "Discover device not finished!");
                                    startDiscoveringTime = 0;
                                    Logger.e(context, TAG, "Request Bluetooth disable:" + mBluetoothAdapter.disable());

                                    continue;
                                }
                            }

                            // Records when the disconnection was first seen. After more than 60000
                            // ms of it, the client is disconnected and closed, and discovery
                            // starts again. The timestamp resets to 0 whenever the link is
                            // connected.
                            if (timeDisconnect == 0) {
                                timeDisconnect = System.currentTimeMillis();
                            }

                            if (System.currentTimeMillis() - timeDisconnect > (1000 * 60)) {
                                if (mBluetoothGatt != null) {
                                    try {
                                        mBluetoothGatt.disconnect();
                                    } catch (Exception ex) {
                                    }

                                    try {
                                        mBluetoothGatt.close();
                                    } catch (Exception ex) {
                                    }
                                }
                                timeDisconnect = 0;


                                discoverDevice("Auto reconnect does not worked");
                            }
                        } else {
                            timeDisconnect = 0;
                        }

                        if (mBluetoothGatt != null) {
                            // The result arrives asynchronously in onReadRemoteRssi.
                            mBluetoothGatt.readRemoteRssi();
                        }

                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                Logger.i(context, TAG, "Keep BLE ON Done.");
            }
        }).start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        keepBleRunning = false;
        clearGattService();

        if (mDiscoverReceiver != null) {
            try {

                context.unregisterReceiver(mDiscoverReceiver);
            } catch (final Exception ex) {
            }
        }

        if (mBluetoothGatt != null) {
            try {
                Logger.i(context, TAG, "Close  BluetoothGatt.");
                mBluetoothGatt.disconnect();
                mBluetoothGatt.close();
            } catch (final Exception ex) {
            }
        } else {
            Logger.i(context, TAG, "Can't close or clear closed Bluetooth.");
        }
        Logger.i(this, TAG, "Destroy");
    }

    /**
     * Callback that receives the buffer after writeShortAt has filled it.
     */
    public interface BufferSender {
        void send(byte[] buffer);
    }


    /* Rotates the 16-bit value left by one bit, writes it little-endian at the given indices and sends the buffer. */
    public static void writeShortAt(int value, byte[] buffer, BufferSender sender, int... indecies) {
        // Example: 0x1234 shifts to 0x2468, with bit 15 clear, so the bytes are 0x68 and 0x24.
        // With 0x8001, the shift gives 0x10002, bit 15 adds 1 for 0x10003, and the masks keep 0x03
        // and 0x00. At least two indices are required.
        int shifted = value << 1;
        if ((value & 0x8000) == 0x8000) {
            shifted |= 1;
        }
        buffer[indecies[0]] = (byte) (shifted & 0xFF);
        buffer[indecies[1]] = (byte) ((shifted >> 8) & 0xFF);

        sender.send(buffer);
    }

    @Override
    protected long getTimerFastCheckPeriod() {
        return TIMER_FAST_CHECK_PERIOD;
    }


    @Override
    public String getServiceTypeInternal() {
        return "ble";
    }

    @Override
    public String getDeviceType() {
        return "BlueLink";
    }

    /**
     * Resets read and connection state without closing the GATT client. With every Param's service
     * set to null, readParameter skips them all until services are discovered again.
     */
    public void clearGattService() {
        waitingToRead = false;
        isConnected = false;
        jBusService = null;
        configService = null;
        setPause(false);
        for (Param param: paramsArray) {
            param.service = null;
        }
    }

    @Override
    public void updateUnitInfo(String macAddress, String vinNumber) {
    }

    @Override
    public boolean isUnitConnected() {
        return isConnected && System.currentTimeMillis() < lastJBusValueReadTime + 40000;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
