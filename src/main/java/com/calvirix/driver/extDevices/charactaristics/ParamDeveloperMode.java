/*
 * Reads the unit's run-mode configuration characteristic, logs whether it is in developer or
 * normal mode, and then always writes a single zero byte back to put it in normal mode. A one-byte
 * value carries only the mode. A longer value also carries extension flags in byte 1, and only
 * then is the decoded state logged. The write result is only logged. With order 1 this param sorts
 * ahead of the others.
 */
package com.calvirix.driver.extDevices.charactaristics;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import com.calvirix.driver.extDevices.BLEConnector;
import com.calvirix.driver.utils.Logger;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.UUID;

public class ParamDeveloperMode extends Param {

    public ParamDeveloperMode(BluetoothGattService service) {
        super(service);
        this.order = 1;
        uuid = UUID.fromString("00000201-86d6-11e5-af63-feff819cdc9f");
        name = "DEVELOPER MODE";
        once = true;
        skipOnSpeedMode = true;
        isWritable = true;
        isNotification = false;
    }

    @Override
    protected CharacteristicValues getCharacteristicValue(BluetoothGattCharacteristic characteristic) {
        return null;
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        super.onCharacteristicRead(gatt, characteristic, status);
        // At least one byte and a successful status are needed; otherwise only the base
        // bookkeeping runs.
        if (!isValueRead(status, characteristic, 1)) {
            return;
        }
        BlueLinkExtendedConfigValue blev = new BlueLinkExtendedConfigValue();
        blev.length = characteristic.getValue().length;
        // Only a byte 0 of exactly 1 counts as developer mode; any other value is treated as
        // normal mode.
        blev.developerMode = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0) == 1;
        blev.bExtensionAllowed = false;
        if (blev.length > 1) {
            blev.bExtensionAllowed = true;
            // Bit 0 of byte 1 is the watchdog flag; e.g. byte 1 = 0x05 gives 0x05 & 0x1 = 1 > 0,
            // so the watchdog is reported as disabled.
            blev.bleWatchdogDisabled = (characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 1) & BlueLinkExtendedConfigValue.BLE_TIMEOUT_MASK) > 0;
            blev.resetOdometer = false;
            blev.resetEngineHours = false;
            Logger.i(context, BLEConnector.TAG, name + ":" + formatJBusRunningModeValue(blev));
        }
        // Any successful read marks the value as done and immediately writes normal mode back.
        hasValue = true;
        // wrote is set before the write is issued; the base onCharacteristicRead clears it on the
        // next read result.
        wrote = true;
        setToNormalMode();

    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        super.onCharacteristicWrite(gatt, characteristic, status);
        Logger.i(BLEConnector.TAG, "Set Developer mode response:" + status);

    }

    void setToNormalMode() {
        BluetoothGattCharacteristic characteristic = service.getCharacteristic(uuid);
        BlueLinkExtendedConfigValue value = new BlueLinkExtendedConfigValue();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        int val = 0;
        // putInt stores big-endian, so index 3 is the lowest byte; for 0 the bytes are [0,0,0,0]
        // and the payload is the single byte 0x00.
        buf.write(ByteBuffer.allocate(4).putInt(val).array()[3]);
        characteristic.setValue(buf.toByteArray());
        // The write goes through the connector's shared GATT connection, and its result comes back
        // through onCharacteristicWrite.
        connector.mBluetoothGatt.writeCharacteristic(characteristic);
    }

    protected String formatJBusRunningModeValue(BlueLinkExtendedConfigValue value) {
        String outStr;
        // Example with extension allowed and the watchdog bit set: "Developer mode", then "BLE
        // connection watchdog disabled", then the reset-support line, separated by CRLF.
        outStr = !value.developerMode ? "Normal mode" : "Developer mode";
        if (value.bExtensionAllowed) {
            outStr += ("\r\n");
            outStr += "BLE connection watchdog ";
            outStr += value.bleWatchdogDisabled ? "disabled" : "enabled";
            outStr += "\r\n";
            outStr += "RESET Odometer and/or Engine run time supported";
        }
        return outStr;
    }

    public static class BlueLinkExtendedConfigValue {
        public boolean developerMode;
        public boolean resetOdometer;
        public boolean resetEngineHours;
        public boolean bleWatchdogDisabled;
        public int length;    //actual value length
        public boolean bExtensionAllowed;
        final static int BLE_TIMEOUT_MASK = 0x1;
        final static int RESET_ODOMETER_MASK = 0x1 << 2;
        final static int RESET_ENGINE_RUN_TIME_MASK = 0x1 << 1;

        public boolean isExtendedConfigAllowed() {
            // True for any length other than 1, including 0 or lengths above 2.
            return length != 1;
        }
    }
}
