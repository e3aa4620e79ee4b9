/*
 * Keeps the BLE devices seen so far by address, starts automatic history uploads for assigned
 * sensors when they are seen, and offers one manual connection for reading a sensor's history. add
 * handles each sighting: it records the device and, when auto upload is on and the per-address
 * interval stored in the ble_devices preferences has passed, hands it to an
 * AutoUploadTemperatureHistory that stays in a map until its listener reports back. The manual
 * path uses one shared gatt and characteristic, so connectToDevice must report onConnect before
 * startReadHistoryData or write are used. Read results go to the listener set by
 * startReadHistoryData.
 */
package com.calvirix.driver.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.calvirix.driver.WliDriverApplication;
import com.calvirix.driver.utils.Logger;
import com.calvirix.driver.utils.PreferenceUtil;

import java.util.HashMap;
import java.util.UUID;

public class BleDevicesManager {

    HashMap<String, BluetoothDevice> devices = new HashMap<>();

    /**
     * Holds one upload job per address from its start until its listener reports back, so a second
     * sighting during a run starts no new job.
     */
    HashMap<String, AutoUploadTemperatureHistory> autoUploadTemperatureHistoryMap = new HashMap<>();

    private final ScanCallback dummyScanCallback = new ScanCallback() {};

    static BleDevicesManager _instance;

    Context context;
    public SharedPreferences sharedPreferences;

    private BleDevicesManager(Context context) {
        this.context = context;
        sharedPreferences = context.getSharedPreferences("ble_devices", Context.MODE_PRIVATE);
    }

    /**
     * The first call creates the instance with its context, and later calls ignore their context
     * argument.
     */
    public static BleDevicesManager getInstance(Context context) {
        if (_instance == null) {
            _instance = new BleDevicesManager(context);
        }

        return _instance;
    }

    public void add(String address, BluetoothDevice device) {
        devices.put(address, device);

        if (PreferenceUtil.isAutoUploadRfTagTemperatureHistory()) {
            // Sensors not assigned to the selected vehicle are never uploaded. Sensor ids are the
            // MAC read as hex, in decimal, as in getById.
            if (!WliDriverApplication.getApp().isSensorExists("" + Long.parseLong(address.replace(":", ""), 16))) {
                //   Not assigned to vehicle
                Logger.i(AutoUploadTemperatureHistory.TAG, "Sensor not assigned to this vehicle: " + address);
                return;
            }
            // The default of 0 makes a never-uploaded address look overdue. With a 30 minute
            // timeout the limit is 30 * 60 * 1000 = 1,800,000 ms, so a sighting 31 minutes after
            // the stored time starts a job and one after 29 minutes does not.
            long lastAutoUploadTime = sharedPreferences.getLong(address, 0);
            if (System.currentTimeMillis() - lastAutoUploadTime > (PreferenceUtil.getAutoUploadRfTagTemperatureHistoryTimeoutMin() * 60 * 1000)) {
                if (!autoUploadTemperatureHistoryMap.containsKey(address)) {
                    Logger.i(AutoUploadTemperatureHistory.TAG, address + " " + lastAutoUploadTime + " delta: " + ((System.currentTimeMillis() - lastAutoUploadTime) / 1000.0) + " sec");
                    AutoUploadTemperatureHistory history = new AutoUploadTemperatureHistory(context, address, device);
                    autoUploadTemperatureHistoryMap.put(address, history);
                    history.fetch(new AutoUploadTemperatureHistory.OnAutoUploadReadHistoryDataListener() {
                        @Override
                        public void onReadHistoryDataFinished(String mac) {
                            Logger.i(AutoUploadTemperatureHistory.TAG, "onReadHistoryDataFinished: " + mac);
                            if (autoUploadTemperatureHistoryMap.containsKey(mac)) {
                                autoUploadTemperatureHistoryMap.remove(mac);
                            }
                            // Success stores the finish time, so the next upload waits for a full
                            // interval.
                            sharedPreferences.edit().putLong(mac, System.currentTimeMillis()).apply();
                        }

                        @Override
                        public void onReadHistoryDataError(String mac) {
                            Logger.i(AutoUploadTemperatureHistory.TAG, "onReadHistoryDataError: " + mac);
                            if (autoUploadTemperatureHistoryMap.containsKey(mac)) {
                                autoUploadTemperatureHistoryMap.remove(mac);
                            }
                            // Storing 0 makes the address overdue again, so its next sighting
                            // starts a new attempt.
                            sharedPreferences.edit().putLong(mac, 0).apply();
                        }
                    });
                }
            } else {
                // A sighting inside the interval also stores the current time, so the interval
                // restarts with each sighting for as long as the sensor keeps being seen.
                sharedPreferences.edit().putLong(address, System.currentTimeMillis()).apply();
            }
        }
    }

    public BluetoothDevice get(String address) {
        return devices.get(address);
    }

    public void remove(String address) {
        devices.remove(address);
    }

    public boolean contains(String address) {
        return devices.containsKey(address);
    }

    /**
     * A linear scan that compares each MAC, read as hex, in decimal form; for example
     * 00:00:00:00:01:0A matches id 266. Returns null when no known device matches.
     */
    public BluetoothDevice getById(String id) {
        for(BluetoothDevice device : devices.values()) {
            if(("" + Long.parseLong(device.getAddress().replace(":", ""), 16)).equals(id)) {
                return device;
            }
        }

        return null;
    }

    /**
     * Shared by connectToDevice, write and disconnect, so only one manual connection is held at a
     * time.
     */
    BluetoothGatt gatt;

    BluetoothGattCharacteristic characteristic;

    public void connectToDevice(String address, OnConnectListener onConnectListener) {
        final BluetoothDevice device = devices.get(address);

        // The old connection is closed at once and again inside the delayed task, so a connection
        // opened during the 400 ms wait is also dropped before the new one starts.
        if (gatt != null) {
            gatt.close();
            gatt = null;
        }

        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (gatt != null) {
                gatt.close();
                gatt = null;
            }
            // For an unknown address nothing is connected and no listener method is called.
            if (device != null) {
                gatt = device.connectGatt(context, false, new BluetoothGattCallback() {
                    @Override
                    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                        super.onConnectionStateChange(gatt, status, newState);

                        if (status == 257) {
                            onConnectListener.onConnectError();
                            return;
                        }

                        switch (newState) {
                            case BluetoothProfile.STATE_CONNECTED:
                                gatt.discoverServices();
                                break;
                            case BluetoothProfile.STATE_DISCONNECTED:
                                onConnectListener.onDisconnected();
                                break;
                            default:
                                onConnectListener.onConnectError();
                                break;
                        }
                    }

                    @Override
                    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                        super.onServicesDiscovered(gatt, status);

                        // The service is matched by its UUID string. onConnect is called only when
                        // that service is found, so with no match the listener hears nothing.
                        for (BluetoothGattService service : gatt.getServices()) {
                            if (service.getUuid().toString().equals("dd0f5864-23ad-11ed-861d-0242ac120000")) {
                                characteristic = service.getCharacteristic(UUID.fromString("dd0f5864-23ad-11ed-861d-0242ac120001"));

                                onConnectListener.onConnect();

                                break;
                            }
                        }
                    }

                    @Override
                    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                        onCharacteristicRead(gatt, characteristic, characteristic.getValue(), status);
                    }

                    @Override
                    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value, int status) {
                        final HistoryData historyData = new HistoryData(value);

                        // Each record gets the device's MAC read as hex as its id, which is the
                        // same id that getById matches.
                        historyData.id = Long.parseLong(gatt.getDevice().getAddress().replace(":", ""), 16);

                        // Without a listener the record is dropped and no further read is
                        // requested, so the loop stops.
                        if (onReadHistoryDataListener != null) {
                            if (historyData.getDataType() == DataType.HISTORICAL) {
                                onReadHistoryDataListener.onReadHistoryData(historyData);

                                // A historical record requests the next read of the same
                                // characteristic. The first record of any other type ends the loop
                                // with onReadHistoryDataFinished.
                                gatt.readCharacteristic(characteristic);
                            } else {
                                onReadHistoryDataListener.onReadHistoryDataFinished();
                            }
                        }
                    }

                    @Override
                    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                        super.onCharacteristicWrite(gatt, characteristic, status);

                        // Every write is followed by a read whatever its status, which starts the
                        // history loop after the command sent by write.
                        gatt.readCharacteristic(characteristic);
                    }

                    @Override
                    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
                        super.onCharacteristicChanged(gatt, characteristic, value);
                    }
                });

            }

        }, 400);

    }

    public void disconnect(String address) {
        BluetoothDevice d = devices.get(address);

        // The address only gates the call: the one current connection is disconnected whichever
        // device it belongs to, and it is not closed here.
        if (d != null && gatt != null) {
            gatt.disconnect();
        }
    }

    public interface OnConnectListener {
        void onConnectError();

        void onConnect();

        void onDisconnected();
    }

    OnReadHistoryDataListener onReadHistoryDataListener;

    public void startReadHistoryData(OnReadHistoryDataListener onReadHistoryDataListener) {
        // The listener is stored before the check so the read callbacks can use it. With no
        // connection the error is reported at once.
        this.onReadHistoryDataListener = onReadHistoryDataListener;

        if (gatt == null) {
            onReadHistoryDataListener.onReadHistoryDataError();
            return;
        }

        // Fails when write returns false, that is, when there is no connection or the write could
        // not be started.
        if(!write(new StartAge(-1))) {
            this.onReadHistoryDataListener.onReadHistoryDataError();
        }
    }

    public boolean write(StartAge data) {
        if (gatt != null) {
            // Relies on characteristic having been set by an earlier onServicesDiscovered.
            characteristic.setValue(data.toByteArray());
            return gatt.writeCharacteristic(characteristic);
        }
        return false;
    }

    public interface OnReadHistoryDataListener {
        void onReadHistoryData(HistoryData historyData);

        void onReadHistoryDataError();

        void onReadHistoryDataFinished();
    }



}
