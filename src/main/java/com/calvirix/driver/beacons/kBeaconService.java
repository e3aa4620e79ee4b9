/*
 * Runs an Android service that scans for beacons through the KBeacon library and feeds every
 * discovery batch into the shared BeaconService handlers. load restores the map of known beacons,
 * keyed by MAC address, from the stored "bf" file. onStartCommand configures and starts scanning
 * only when an MDT is selected. It makes this object the manager's delegate, so discoveries arrive
 * in onBeaconDiscovered. onDestroy stops scanning and cancels the update timer.
 */
package com.calvirix.driver.beacons;

import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.kkmcn.kbeaconlib.KBeacon;
import com.kkmcn.kbeaconlib.KBeaconsMgr;
import com.calvirix.driver.utils.InternalStorageUtils;
import com.calvirix.driver.utils.JsonUtils;
import com.calvirix.driver.utils.Logger;
import com.calvirix.driver.utils.PreferenceUtil;

import java.util.HashMap;

import org.altbeacon.beacon.Region;

public class kBeaconService extends BeaconService implements KBeaconsMgr.KBeaconMgrDelegate {
    private KBeaconsMgr beaconManager;
    Region region;

    /**
     * Time in milliseconds of the most recent discovery callback; 0 until the first one.
     */
    long lastScan = 0;


    @Override
    public void load()
    {
        try {
            // A null result, or any read or parse failure, leaves an empty map.
            beaconsFound = JsonUtils.fromJson(InternalStorageUtils.readFromFile("bf"),
                    new TypeToken<HashMap<String, kBeaconFound>>() {}.getType());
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
    public IBinder onBind(Intent intent) {
        return null;
    }



    @Override
    public  int onStartCommand(Intent intent, int flags, int startId) {
        startCommand = super.onStartCommand(intent, flags, startId);

        if (PreferenceUtil.getSelectedMdtId() == 0)
        {
            // Without a selected MDT nothing is scanned and beaconManager stays null, which
            // onDestroy checks.
            return startCommand;
        }


        beaconManager = KBeaconsMgr.sharedBeaconManager(this);
        beaconManager.delegate = this;

        // A very low RSSI floor of -140 lets nearly every received signal through.
        beaconManager.setScanMinRssiFilter(-140);

        //scan only  iBeacon
        beaconManager.setScanAdvTypeFilter(4);


        beaconManager.setScanMode(2);

        // startScanning runs on a separate thread and its result, 0 for success, is only logged.
        new Thread(() -> {

                if(beaconManager.startScanning() == 0) {


                    Logger.v("BeaconService", "Start scan success");
                } else {


                    Logger.v("BeaconService", "Start scan failed");
                }

        }).start();

        return startCommand;
    }

    @Override
    public void onDestroy(){
        // When a step throws, the remaining steps are skipped and the
        // exception is swallowed.
        try {
            if (beaconManager != null) {
                beaconManager.stopScanning();
                beaconManager.clearBeacons();
            }
            updateTimeTimer.cancel();
        }
        catch (Exception e)
        {

        }
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Log.d("","");
    }

    @Override
    public void onBeaconDiscovered(KBeacon[] rs) {

        lastScan = System.currentTimeMillis();


        if (PreferenceUtil.getSelectedVehicle() == null)
        {
            // With no selected vehicle the service stops and cancels the update timer, skipping
            // this batch.
            stopSelf();

            updateTimeTimer.cancel();

            return;
        }

        handleClearFound();

        for (KBeacon beacon : rs) {


            final String mac = beacon.getMac();

            Log.i("Beacons", "Found:" + mac);

            // Known beacons are updated and passed to handleConnect; new ones are kept only
            // through handleFound after both checks pass, with handleClearFound run once before
            // the loop.
            if (beaconsFound.containsKey(mac)) {
                final kBeaconFound foundBeacon = (kBeaconFound) beaconsFound.get(mac);
                foundBeacon.setBeacon(System.currentTimeMillis(), beacon);

                Log.i("Beacons", "Update:" + beacon.getMac() + " Data:" + foundBeacon);
                handleConnect(mac, foundBeacon);
            } else {
                kBeaconFound foundBeacon = new kBeaconFound(System.currentTimeMillis(), beacon);
                if (foundBeacon.isOurBeacon()) {
                    if (foundBeacon.isBeaconSupported()) {
                        handleFound(mac, foundBeacon);
                    }
                }
            }


        }


    }

    @Override
    public void onCentralBleStateChang(int i) {

    }

    @Override
    public void onScanFailed(int i) {

    }

}
