/*
 * Runs a foreground Android service that ranges nearby beacons through the AltBeacon library and
 * feeds each ranging result into the shared BeaconService handlers. load restores the map of known
 * beacons, keyed by Bluetooth address, from the stored "bf" file. onStartCommand configures the
 * parser and scan timing and starts ranging only when an MDT is selected; onDestroy undoes that.
 * In each ranging cycle every beacon either refreshes a known entry and triggers handleConnect, or
 * is admitted through handleFound. handleClearFound runs before that loop, and handleDisconnected
 * and HandlePeriodic run after it.
 */
package com.calvirix.driver.beacons;

import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.calvirix.driver.utils.InternalStorageUtils;
import com.calvirix.driver.utils.JsonUtils;
import com.calvirix.driver.utils.PreferenceUtil;

import java.util.Collection;
import java.util.HashMap;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.MonitorNotifier;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;

public class iBeaconService extends BeaconService implements RangeNotifier, MonitorNotifier {

    private BeaconManager beaconManager;

    Region region;

    @Override
    public void load()
    {
        try {
            // A null result, or any read or parse failure, leaves an empty map, so later lookups
            // always have a map to use.
            beaconsFound = JsonUtils.fromJson(InternalStorageUtils.readFromFile("bf"),
                    new TypeToken<HashMap<String, iBeaconFound>>() {}.getType());
            if (beaconsFound==null)
            {
                beaconsFound = new HashMap<>();

            }
        }
        catch (Exception e)
        {
            beaconsFound = new HashMap<>();
        }
    }


    @Override
    public  int onStartCommand(Intent intent, int flags, int startId) {
        startCommand = super.onStartCommand(intent, flags, startId);

        if (PreferenceUtil.getSelectedMdtId() == 0)
        {
            // Without a selected MDT the manager stays null, which onDestroy checks for.
            return startCommand;
        }



        beaconManager = BeaconManager.getInstanceForApplication(this);
        BeaconManager.setDebug(false);

        // Matches bytes 2-3 equal to 0215 and takes identifiers from bytes 4-19, 20-21 and 22-23
        // and the power from byte 24; these are read later as getId1, getId2, getId3 and
        // getTxPower in iBeaconFound.
        BeaconParser beaconParser = new BeaconParser()
                .setBeaconLayout("m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24");

        beaconManager.getBeaconParsers().add(beaconParser);


        beaconManager.enableForegroundServiceScanning(notification , 5678);

        beaconManager.setEnableScheduledScanJobs(false);

        // No pause between background scans plus an 1100 ms scan period gives back-to-back scan
        // cycles of about 1.1 seconds.
        beaconManager.setBackgroundBetweenScanPeriod(0);

        beaconManager.setBackgroundScanPeriod(1100);

        beaconManager.addRangeNotifier(this);

        // Null identifiers match every beacon, so filtering happens later through the iBeaconFound
        // checks.
        region = new Region("myRangingUniqueId", null, null, null);
        beaconManager.startRangingBeacons(region);



        return startCommand;
    }

    @Override
    public void onDestroy(){
        // Ranging is never started when no MDT is selected
        if (beaconManager == null)
        {
            return;
        }
        beaconManager.removeAllRangeNotifiers();
        beaconManager.stopRangingBeacons(region);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Log.d("","");
    }

    @Override
    public void didRangeBeaconsInRegion(Collection<Beacon> beacons, Region region) {

        if (PreferenceUtil.getSelectedVehicle() == null)
        {
            // Without a selected vehicle the service stops itself and skips this result entirely.
            stopSelf();
            return;
        }

        handleClearFound();

        for (Beacon beacon : beacons) {


            final String mac = beacon.getBluetoothAddress();

            Log.i("Beacons", "Found:" + beacon.getBluetoothAddress());

            // Known beacons are updated in place; new ones enter the map only through handleFound
            // and only when both checks pass, so other beacons are rebuilt and rejected on every
            // cycle.
            if (beaconsFound.containsKey(mac)) {
                final iBeaconFound foundBeacon = (iBeaconFound) beaconsFound.get(mac);
                foundBeacon.setBeacon(System.currentTimeMillis(), beacon);

                Log.i("Beacons", "Update:" + beacon.getBluetoothAddress() + " Data:" + foundBeacon);
                handleConnect(mac, foundBeacon);
            } else {
                iBeaconFound foundBeacon = new iBeaconFound(System.currentTimeMillis(), beacon);
                if (foundBeacon.isOurBeacon()) {
                    if (foundBeacon.isBeaconSupported()) {
                        handleFound(mac, foundBeacon);
                    }
                }
            }


        }

        handleDisconnected();


        HandlePeriodic();
    }

    @Override
    public void didEnterRegion(Region region) {
        System.out.println();
    }

    @Override
    public void didExitRegion(Region region) {
        System.out.println();
    }

    @Override
    public void didDetermineStateForRegion(int i, Region region) {
        System.out.println();
    }
}
