/*
 * Runs a driver's live tracking screen. A one-second Timer started in onResume re-reads
 * preferences, the location manager and an odometer source, then writes the results to status
 * views on the UI thread. When scoreboards are enabled, a background thread requests the driver's
 * scoreboard once a minute and passes each parsed result to ScoreboardHandler on the UI thread. A
 * route broadcast, registered only when routes are enabled, fills or hides the route card through
 * the inner RouteViewHandler. The volatile pause flag is cleared in onResume and set in onPause;
 * it stops the timer task and the scoreboard loop and makes route broadcasts be ignored.
 */
package com.calvirix.driver.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.calvirix.driver.R;
import com.calvirix.driver.WliDriverApplication;
import com.calvirix.driver.extDevices.UnitConnectorBase;
import com.calvirix.driver.gpstracking.GPSTrackingService;
import com.calvirix.driver.gpstracking.RNYLocationManager;
import com.calvirix.driver.gpstracking.db.LocationEntry;
import com.calvirix.driver.models.Route;
import com.calvirix.driver.models.Vehicles;
import com.calvirix.driver.models.scoreboard.Data;
import com.calvirix.driver.models.scoreboard.Event;
import com.calvirix.driver.models.scoreboard.Scoreboard;
import com.calvirix.driver.utils.BroadcastReceiverBase;
import com.calvirix.driver.utils.HttpClient;
import com.calvirix.driver.utils.JsonUtils;
import com.calvirix.driver.utils.PreferenceUtil;
import com.calvirix.driver.webservice.UrlBuilder;

import java.util.Timer;
import java.util.TimerTask;

public class GPSTrackingFragment extends Fragment implements OnBackPressed {
    /**
     * Action name the GPS receiver registers for; that receiver's onReceive is empty, so the
     * broadcast changes nothing on screen.
     */
    private static final String ON_GPS_STATE_CHANGE = "on_gps_service_state_change";
    TextView textViewStatus;
    TextView textViewOdometerStatus;
    TextView textViewGpsTime;
    TextView textViewGpsSignal;
    TextView textViewDrivingStatus;
    ImageView imageViewStatus;
    private Button btnEmergency;
    View gpsInfoView;
    /**
     * Read once in onCreate; onResume uses its name as the activity title.
     */
    Vehicles.Vehicle vehicle;
    int count = 0;
    /**
     * Written on the main thread in onResume and onPause, read by the timer thread and the
     * scoreboard thread, hence volatile.
     */
    volatile boolean pause;
    boolean isGpsEnabled;
    boolean isBlueLink;
    View scoreView;
    public View routeView;
    /**
     * Created lazily by loadRouteView and reset to null in onCreateView, so a new view hierarchy
     * gets a handler bound to its own routeView.
     */
    RouteViewHandler routeViewHandler;
    /**
     * Each scoreboard loop compares itself with this field, so assigning a newer thread here makes
     * the older one leave its loop after its current sleep.
     */
    volatile Thread scoreBoardThread;
    private Timer timer;
    BroadcastReceiverBase onGpsServiceStatusChanged = new BroadcastReceiverBase() {
        @Override
        public void onReceive(Context arg0, Intent arg1) {

        }
    };

    /**
     * Registered only when routes are enabled; it posts to the UI thread because the route card
     * may only be changed there.
     */
    BroadcastReceiverBase onActiveRouteChanged = new BroadcastReceiverBase() {
        @Override
        public void onReceive(Context arg0, Intent arg1) {
            if(pause){
                return;
            }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The route is read from the application at handling time, not from the
                    // intent; a null route hides the card.
                    Route route = WliDriverApplication.getApp().getActiveRoute();
                    if(route != null){
                        loadRouteView(route);
                    }else{
                        routeView.setVisibility(View.GONE);
                    }
                }
            });
        }
    };

    private MainActivity baseActivity;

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
        // baseActivity is used for the dialog, hideKeyboard and sendEmergency, so any host other
        // than MainActivity is rejected at once.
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
        View v = inflater.inflate(R.layout.gps_tracking, container, false);
        textViewStatus = v.findViewById(R.id.textViewStatus);
        imageViewStatus = v.findViewById(R.id.imageViewStatus);
        textViewOdometerStatus = v.findViewById(R.id.textViewOdometerStatus);
        gpsInfoView = v.findViewById(R.id.gps_info_view);

        textViewGpsTime = v.findViewById(R.id.textViewTime);
        textViewGpsSignal = v.findViewById(R.id.textViewSignal);
        textViewDrivingStatus = v.findViewById(R.id.textViewDrivingStatus);
        btnEmergency = v.findViewById(R.id.btnEmergency);
        routeView = v.findViewById(R.id.center);
        // Stays hidden until an active-route broadcast arrives while resumed; onResume itself does
        // not load the current route.
        routeView.setVisibility(View.GONE);

        scoreView = v.findViewById(R.id.view_scoreboard);
        // Hidden until ScoreboardHandler receives a score it can show.
        scoreView.setVisibility(View.GONE);
        routeViewHandler =null;

        imageViewStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // Only a long press triggers the emergency, and it is sent before the dialog appears; the
        // dialog's OK runnable is empty, so OK just closes it.
        btnEmergency.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                GPSTrackingService.sendEmergency(baseActivity);
                ShowAlertDialogWithoutCancel(baseActivity.getString(R.string.emergency_title),
                        baseActivity.getString(R.string.emergency_message),
                        baseActivity.getString(R.string.ok), new Runnable() {
                            @Override
                            public void run() {

                            }
                        });
                // Returning false leaves the long click unconsumed.
                return false;
            }
        });
        return v;
    }

    /**
     * setCancelable(false) stops the back key and outside touches from dismissing the dialog; with
     * a null ok no positive button is added.
     */
    public void ShowAlertDialogWithoutCancel(String title, String message, String okMessage, final Runnable ok){
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(baseActivity).setTitle(title).setMessage(message).setCancelable(false);
        if(ok != null) {
            alertDialog.setPositiveButton(okMessage, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    ok.run();
                }
            });
        }
        alertDialog.create().show();
    }

    @Override
    public void onResume() {
        super.onResume();
        baseActivity.hideKeyboard();
        getActivity().setTitle(vehicle.getVehicleName());
        pause = false;
        onGpsServiceStatusChanged.register(ON_GPS_STATE_CHANGE);
        // onPause unregisters both receivers in try blocks, so this one is also unregistered when
        // it was never registered here.
        if(PreferenceUtil.isEnableRoute()) {
            onActiveRouteChanged.register("active_route_changed");
        }
        // Each resume creates its own Timer with a fixed delay: the first run is immediate, then
        // each run starts 1000 ms after the previous one ends. The timer is cancelled in onPause.
        timer = new Timer();
        // Refresh the tracking status every second while resumed.
        timer.schedule(new TimerTask() {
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
                        // INVISIBLE rather than GONE keeps the space of the GPS info block in the
                        // layout.
                        if(PreferenceUtil.isEnableGpsTracking() && PreferenceUtil.isConnectedToBlueLink()) {
                           gpsInfoView.setVisibility(View.VISIBLE);
                        } else {
                            gpsInfoView.setVisibility(View.INVISIBLE);
                        }
                        textViewDrivingStatus.setText(LocationEntry.getStringOfState(GPSTrackingService.getStatus()));
                        if(PreferenceUtil.isEnableJBusService()){
                            // With the JBus service on, the odometer comes from the unit connector
                            // and a negative reading shows "?"; 1234.5 shows "1234.50 Miles" in a
                            // locale with a dot separator, since the default locale formats it.
                            if(UnitConnectorBase.getLastOdometer() >= 0) {
                                textViewOdometerStatus.setText(String.format("%.2f Miles", UnitConnectorBase.getLastOdometer()));
                            }else{
                                textViewOdometerStatus.setText("?");
                            }
                        }else {
                            // Without the JBus service, the stored preference value is shown with
                            // no check for negative readings.
                            textViewOdometerStatus.setText(String.format("%.2f Miles", PreferenceUtil.getCurrentOdometer()));
                        }
                        if(PreferenceUtil.isEnableGpsTracking() && PreferenceUtil.isConnectedToBlueLink()) {
                            RNYLocationManager rnyLocationManager = WliDriverApplication.getLocationManager();
                            if (rnyLocationManager.hasValidLocation()) {
                                Location loc = rnyLocationManager.getLocation();
                                textViewStatus.setText("Tracking on");
                                imageViewStatus.setImageResource(R.drawable.checked);
                                // Time and signal are only refreshed with a valid location; while
                                // acquiring, the time keeps its last value and the signal shows
                                // "?".
                                textViewGpsTime.setText(rnyLocationManager.getLocationTime());
                                textViewGpsSignal.setText(accuracyToSignalStrength(loc.getAccuracy()));
                            } else {
                                textViewStatus.setText("Acquiring GPS...");
                                imageViewStatus.setImageResource(R.drawable.unchecked);
                                textViewGpsSignal.setText("?");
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

                    // Location accuracy is a radius in meters, so smaller is better: 3.2 gives
                    // "Strong", 7 gives "Good", 10 gives "Weak" since the bounds are exclusive,
                    // and 0 (no accuracy known) or below gives "?".
                    private String accuracyToSignalStrength(float accuracy) {
                        if(accuracy > 0){
                            if(accuracy < 5){
                                return "Strong";
                            }else if(accuracy < 10){
                                return "Good";
                            }else{
                                return "Weak";
                            }
                        }
                        return "?";
                    }
                });
            }
        }, 0, 1000);
        // A new download thread starts on every resume. It ends once it sees pause set, the
        // fragment detached or a newer thread started.
        if(PreferenceUtil.isEnableScoreboard()) {
            StartScoreBoardDownloader();
        }
    }

    /**
     * Creates the handler on first use, then shows the card and refills every field from the given
     * route.
     */
    void loadRouteView(Route route){
        if(routeViewHandler == null){
            routeViewHandler = new RouteViewHandler(routeView);
        }
        routeView.setVisibility(View.VISIBLE);
        routeViewHandler.updateView(route);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Setting pause stops the scoreboard loop at its next check; the timer is cancelled.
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
        try {
            onActiveRouteChanged.unRegister();
        } catch (Exception e) {

        }
    }

    /**
     * Repeats the unregistering done in onPause; exceptions are discarded, so calling it on
     * receivers already unregistered does not stop destruction.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            onGpsServiceStatusChanged.unRegister();
        } catch (Exception e) {

        }
        try {
            onActiveRouteChanged.unRegister();
        } catch (Exception ex) {

        }
    }

    @Override
    public boolean isAllowBackPressed() {
        // Always reports false to the OnBackPressed caller.
        return false;
    }
    /**
     * The loop requests the driver's scoreboard URL, then sleeps 60000 ms, so requests start about
     * a minute apart; failed responses are dropped, leaving the last scoreboard shown.
     */
    void StartScoreBoardDownloader(){

        scoreBoardThread = new Thread(() -> {
            // Example: resume twice and thread A then thread B start; the field now holds B, so A
            // exits at its next check even if pause is false.
            while(!pause && isAdded() && Thread.currentThread() == scoreBoardThread) {
                try {
                    HttpClient.get(UrlBuilder.getScoreboardUrl(PreferenceUtil.getDriverId()), (success, result) -> {
                        if (success) {
                            // JSON is parsed in the callback; a null result reaches
                            // ScoreboardHandler, which hides the card.
                            Scoreboard scoreboard = JsonUtils.fromJson(result, Scoreboard.class);
                            FragmentActivity activity = getActivity();
                            // Once the fragment is detached there is no activity to post to, so
                            // the result is dropped.
                            if (activity == null) {
                                return;
                            }
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ScoreboardHandler(scoreboard);
                                }
                            });
                        }
                    });
                    Thread.sleep(60000);
                } catch (InterruptedException e) {
                    // An interrupt only ends the current sleep; the loop then re-checks its
                    // condition and may request again at once.
                    e.printStackTrace();
                }
            }
        });
        scoreBoardThread.start();

    }

    /**
     * Only the first Data entry is used; the card is hidden for a null scoreboard, empty data, a
     * null first entry or a total of -1.
     */
    void ScoreboardHandler(Scoreboard scoreboard){
        if(!isAdded()){
            return;
        }
        if(scoreboard == null || scoreboard.getData().size() == 0){
            scoreView.setVisibility(View.GONE);
            return;
        }
        Data data = scoreboard.getData().get(0);
        if(data == null){
            scoreView.setVisibility(View.GONE);
            return;
        }
        if(data.getScoreTotal() == -1 ){
            scoreView.setVisibility(View.GONE);
            return;
        }

        TextView scoreTextView = (TextView)scoreView.findViewById(R.id.tv_score);
        final String scoreColor, scoreDesc;
        double score = data.getScoreTotal();

        // Tiers use lower bounds: 95 gives "Excellent", 92.3 gives "Great", 64.99 gives "Very
        // Poor", and a negative total other than -1, such as -2, gives "Unknown".
        if (score >= 95.0){
            scoreDesc = "Excellent (95-100)";
            scoreColor = "#22C55E";
        }else if (score >= 85.0){
            scoreDesc = "Great (85-95)";
            scoreColor = "#22C55E";
        }else if (score >= 75.0){
            scoreDesc = "Good (75-85)";
            scoreColor = "#3B82F6";
        }else if (score >= 65.0){
            scoreDesc = "Poor (65-75)";
            scoreColor = "#F97316";
        }else if (score >= 0.0){
            scoreDesc = "Very Poor (0-65)";
            scoreColor = "#EF4444";
        }else{
            scoreDesc = "Unknown";
            scoreColor = "#374151";
        }

        // The score is printed with two decimals inside a colored bold tag, so 92.3 shows as
        // "92.30" in green followed by " - Great (85-95)".
        scoreTextView.setText(Html.fromHtml(String.format("Score: <font color='%s'><b>%.2f</b></font> - %s", scoreColor, score, scoreDesc)), TextView.BufferType.SPANNABLE);

        TextView eventTextView = (TextView)scoreView.findViewById(R.id.tv_event);
        if(data.getLatestEvent()!= null) {
            Event event = data.getLatestEvent();
            String eventName = String.format("Last Event: %s", data.getEventNameByType(event.getEventType()));
            // Only event type "101" appends the event value and the scoreboard's speed units,
            // giving "Last Event: <name> - <value> <units>".
            if(event.getEventType().equals("101")){
                eventName += String.format(" - %s %s", event.getValue(), scoreboard.getSpeedUnits());
            }
            eventTextView.setText(eventName);
        }else{
            eventTextView.setText("No events recorded");
        }

        scoreView.setVisibility(View.VISIBLE);
        // The listener is set again on each update and opens ScoreboardActivity from the
        // fragment's activity.
        scoreView.setOnClickListener(v -> startActivity(new Intent(getActivity(), ScoreboardActivity.class)));
    }
    /**
     * Inner class so its listeners can call the fragment's startActivity and getActivity; its
     * constructor looks up the card's views once.
     */
    public class RouteViewHandler{
        public View mView;

        public Route mItem;

        public TextView mNameField;

        public TextView mStartTimeField;

        public TextView mTotalDistanceAndStops;

        View mViewStudents;

        public TextView mStudentCountField;

        View mCompleteView;

        TextView mCompleteStatusField;

        TextView mCompleteTimeField;
        final Button mBtnOpenScanner;

        public RouteViewHandler(View view) {
            mView = view;
            mNameField = mView.findViewById(R.id.tv_name);
            mStartTimeField = mView.findViewById(R.id.tv_start_time);
            mTotalDistanceAndStops = mView.findViewById(R.id.tv_total_distance_and_stops);
            mViewStudents = mView.findViewById(R.id.view_students);
            mStudentCountField = mView.findViewById(R.id.studentCount);
            mCompleteView = mView.findViewById(R.id.view_complete);
            mCompleteStatusField = mView.findViewById(R.id.tv_status_title);
            mCompleteTimeField = mView.findViewById(R.id.tv_complete_time);
            mBtnOpenScanner = mView.findViewById(R.id.btnOpenScanner);
        }

        /**
         * Example: distance 12.5, unit "mile" and 3 stops give "Total Distance: 12.5 miles, Stops:
         * 3"; unit "km" in any case never gets the "s", nor does a distance of 1 or less.
         */
        void updateView(Route route){
            mItem = route;
            mNameField.setText(mItem.RouteName);
            mStartTimeField.setText(String.format("Scheduled - %s", mItem.getStartTime()));
            mTotalDistanceAndStops.setText(String.format("Total Distance: %s %s%s, Stops: %s",
            mItem.TotalDistance,
            mItem.DistanceUnit,
            !mItem.DistanceUnit.equalsIgnoreCase("km") && mItem.TotalDistance > 1 ? "s" : "",
            mItem.Stops.size()
            ));
            if(PreferenceUtil.isEnableSchoolBus()) {
                mViewStudents.setVisibility(View.VISIBLE);
                // Shows picked-up over assigned students, such as "4/10".
                mStudentCountField.setText(String.format("%s/%s", mItem.getStudentPickedUpCount(), mItem.getStudentAssignedCount()));
            }else{
                mViewStudents.setVisibility(View.GONE);
            }
            // Both views are made visible again on each update because an earlier status may have
            // hidden them.
            mCompleteView.setVisibility(View.VISIBLE);
            mCompleteTimeField.setVisibility(View.VISIBLE);
            if(mItem.Status == Route.RouteStatus.Complete){
                mCompleteStatusField.setText("Completed");
                mCompleteStatusField.setTextColor(Color.parseColor("#76d672"));
                mCompleteTimeField.setText(mItem.getCompletedTime());
            }else if(mItem.Status == Route.RouteStatus.Scheduled){
                mCompleteStatusField.setText("Scheduled");
                mCompleteStatusField.setTextColor(Color.parseColor("#808080"));
                mCompleteTimeField.setText(mItem.getScheduledTime());
            }else if(mItem.Status == Route.RouteStatus.InProgress){
                mCompleteStatusField.setText("In progress");
                mCompleteStatusField.setTextColor(Color.parseColor("#808080"));
                mCompleteTimeField.setVisibility(View.GONE);
            }else{
                // Any other status hides the whole completion block.
                mCompleteView.setVisibility(View.GONE);
            }

            mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // mItem is read at click time, so the click always uses the route from the
                    // latest update.
                    WliDriverApplication.getApp().setSelectedRoute(mItem);   //do it to keep the selected route
                    startActivity(new Intent(getActivity(), StopsActivity.class));
                }
            });
            // The scanner button is shown and wired only when the RFID reader setting is on;
            // otherwise it is hidden.
            if(PreferenceUtil.isEnableRFIDReader()) {
                mBtnOpenScanner.setVisibility(View.VISIBLE);
                mBtnOpenScanner.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(getActivity(), RFIDScannerActivity.class));
                    }
                });
            }else{
                mBtnOpenScanner.setVisibility(View.GONE);
            }
        }
    }
}
