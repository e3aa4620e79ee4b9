/*
 * Shows whether location tracking is active for the selected vehicle, as a status text and a
 * checked or unchecked icon. onResume titles the activity, registers a receiver whose handler does
 * nothing, and starts a Timer whose task re-reads the preferences and the location manager once a
 * second and updates both views on the UI thread. onPause sets pause, cancels the timer and
 * unregisters the receiver; a tick that still starts after pause is set cancels its own task.
 */
package com.calvirix.driver.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.calvirix.driver.R;
import com.calvirix.driver.WliDriverApplication;
import com.calvirix.driver.gpstracking.RNYLocationManager;
import com.calvirix.driver.models.Vehicles;
import com.calvirix.driver.utils.BroadcastReceiverBase;
import com.calvirix.driver.utils.PreferenceUtil;
import com.calvirix.driver.utils.Utils;

import java.util.Timer;
import java.util.TimerTask;

public class GPSTrackingFragmentCopy extends Fragment {
    private static final String ON_GPS_STATE_CHANGE = "on_gps_service_state_change";
    TextView textViewStatus;
    ImageView imageViewStatus;
    Vehicles.Vehicle vehicle;
    int count = 0;
    /**
     * Written on the main thread in onResume and onPause and read by the timer thread in each
     * tick.
     */
    boolean pause;
    boolean isGpsEnabled;
    boolean isBlueLink;
    BroadcastReceiverBase onGpsServiceStatusChanged = new BroadcastReceiverBase() {
        @Override
        public void onReceive(Context arg0, Intent arg1) {

        }
    };

    private MainActivity baseActivity;
    private Timer timer;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        vehicle = PreferenceUtil.getSelectedVehicle();
        isGpsEnabled = PreferenceUtil.isEnableGpsTracking();
        isBlueLink = PreferenceUtil.isConnectedToBlueLink();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // baseActivity is used for hideKeyboard, so any host other than MainActivity is rejected
        // at once.
        if (context instanceof MainActivity) {
            baseActivity = (MainActivity)context;
        } else {
            throw new RuntimeException(context
                    + " must implement OnListFragmentInteractionListener");
        }
    }
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.gps_tracking_copy, container, false);
        textViewStatus = v.findViewById(R.id.textViewStatus);
        imageViewStatus = v.findViewById(R.id.imageViewStatus);
        imageViewStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        baseActivity.hideKeyboard();
        // Titles the activity with the vehicle name, or with its id when Utils.isNullOrEmpty
        // reports the name as empty or null.
        getActivity().setTitle(Utils.isNullOrEmpty(vehicle.vehicleName) ? vehicle.vehicleId : vehicle.vehicleName);
        pause = false;
        onGpsServiceStatusChanged.register(ON_GPS_STATE_CHANGE);
        // Fixed rate keeps runs on a 1000 ms grid, so after a stall the missed runs fire back to
        // back. The timer is cancelled in onPause.
        timer = new Timer();
        // Refresh the tracking status every second while resumed.
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // A tick that starts after pause is set cancels its own task and touches no views.
                if (pause) {
                    this.cancel();
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The icon is checked only when tracking is enabled, the vehicle is
                        // connected and the location manager has a valid fix; in every other case
                        // it is unchecked.
                        if(PreferenceUtil.isEnableGpsTracking() && PreferenceUtil.isConnectedToBlueLink()) {
                            RNYLocationManager rnyLocationManager = WliDriverApplication.getLocationManager();
                            if (rnyLocationManager.hasValidLocation()) {
                                textViewStatus.setText("Tracking on");
                                imageViewStatus.setImageResource(R.drawable.checked);
                            } else {
                                textViewStatus.setText("Acquiring GPS...");
                                imageViewStatus.setImageResource(R.drawable.unchecked);
                            }
                        }else{
                            // Reached when either setting is off; the disabled tracking setting is
                            // reported first when both are off.
                            if(!PreferenceUtil.isEnableGpsTracking()){
                                textViewStatus.setText("Tracking via DriverLink disabled");
                            } else if(!PreferenceUtil.isConnectedToBlueLink()){
                                textViewStatus.setText("Tracking disabled for this vehicle");
                            }
                            imageViewStatus.setImageResource(R.drawable.unchecked);
                        }
                    }
                });
            }
        }, 0, 1000);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancelling the timer stops the refresh task and its thread.
        pause = true;
        // The timer is null when no onResume ran since the last cancel, so the check avoids a
        // second cancel.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // Any exception from unRegister is discarded, so onPause always finishes.
        try {
            onGpsServiceStatusChanged.unRegister();
        } catch (Exception e) {

        }
    }

    /**
     * Repeats the unregistering done in onPause; exceptions are discarded, so calling it on a
     * receiver already unregistered does not stop destruction.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            onGpsServiceStatusChanged.unRegister();
        } catch (Exception e) {

        }
    }
}
