package com.calvirix.driver.bracelet;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.SystemClock;

import com.calvirix.driver.Fleet;

import java.util.ArrayList;

/**
 * Test support: bracelet advertisements in the format BraceletUtils reads, handed to the scans
 * that are running on the BLE scanner's shadow.
 */
public final class Bracelets {
    private Bracelets() {
    }

    /**
     * Flags; Health Thermometer (0x1809) service data with the wrist temperature in hundredths of
     * a degree C, low byte first; manufacturer data 02 10 with the battery percent; zeros to 62
     * bytes, an advertisement and its scan response.
     */
    public static byte[] advertisement(int hundredths, int battery) {
        byte[] head = {2, 1, 6, 5, 0x16, 0x09, 0x18, (byte) hundredths, (byte) (hundredths >> 8),
                6, (byte) 0xFF, 0x02, 0x10, (byte) battery, 0, 0};
        byte[] record = new byte[62];
        System.arraycopy(head, 0, record, 0, head.length);
        return record;
    }

    /** The bracelet at address advertises once, as a running scan hears it. */
    public static void advertise(String address, int hundredths, int battery) {
        advertise(address, advertisement(hundredths, battery));
    }

    /** Any device at address advertises that record once, as a running scan hears it. */
    public static void advertise(String address, byte[] record) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
        Fleet.await(() -> !shadowOf(scanner).getScanCallbacks().isEmpty());
        ScanResult result = new ScanResult(adapter.getRemoteDevice(address),
                ScanRecord.parseFromBytes(record), -60, SystemClock.elapsedRealtimeNanos());
        for (ScanCallback callback : new ArrayList<>(shadowOf(scanner).getScanCallbacks())) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
    }
}
