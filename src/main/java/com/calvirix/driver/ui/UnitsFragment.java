/*
 * Shows the sensor or tag list for one vehicle and keeps it current while the screen is visible.
 * On resume it starts the inherited run() loop on a fresh thread, registers receivers that redraw
 * the list from the sensors stored in the application, and shows a banner when Bluetooth is off;
 * onPause undoes each of these. The first view creation does a load behind a progress dialog, and
 * after that the loop and swipe-to-refresh reload without it. Search text is kept in textFilter
 * and passed to the adapter's filter, so later reloads keep the same filter.
 */
package com.calvirix.driver.ui;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.calvirix.driver.R;
import com.calvirix.driver.WliDriverApplication;
import com.calvirix.driver.models.AppMode;
import com.calvirix.driver.models.Unit;
import com.calvirix.driver.utils.BroadcastReceiverBase;
import com.calvirix.driver.utils.Logger;
import com.calvirix.driver.utils.PreferenceUtil;

import java.util.ArrayList;

/**
 * Refresh requests from the swipe layout come to onRefresh, which restarts the update thread.
 */
public class UnitsFragment extends UnitsFragmentBase implements SwipeRefreshLayout.OnRefreshListener {

    private static final String TAG = "UnitsFragment";

    EditText editTextSearch;
    /**
     * Both banners start hidden in onCreateView, and each button hides its own banner before
     * opening the Bluetooth settings screen.
     */
    Button btn_bluetooth_connection_issue_message, btn_bluetooth_off_message;
    View view_bluetooth_connection_issue_message, view_bluetooth_off_message;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Clearing the stored sensors means receivers and the first load do not show another
        // vehicle's list. Setting onCreate holds back run() from fetching until the first load in
        // onCreateView has started.
        super.onCreate(savedInstanceState);
        onCreate = true;
        WliDriverApplication.getApp().setSensors(null);

    }

    @Override
    public void onResume() {
        super.onResume();
        mListener.setBackButton(false);
        // A new Thread is built on every resume because a Java thread that has finished cannot be
        // started again.
        updaterLoop = new Thread(this);
        pause = false;

        updaterLoop.start();
        // From API 33 the overload that takes a flag is used with RECEIVER_EXPORTED; older
        // releases only have the two-argument form.
        if(Build.VERSION.SDK_INT >= 33){
            getActivity().registerReceiver(refreshUiReceiver,new IntentFilter(REFRESH_UI),Context.RECEIVER_EXPORTED);
        } else {
            getActivity().registerReceiver(refreshUiReceiver,new IntentFilter(REFRESH_UI));
        }
        onRefreshTags.register("com.calvirix.driver.refresh_tags");
        onBluetoothIssue.register("com.calvirix.driver.bluetooth_issue");
        bluetoothStateReceiver.register(BluetoothAdapter.ACTION_STATE_CHANGED);
        BluetoothManager bluetoothManager = (BluetoothManager)  getActivity().getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
        // A null adapter means the device has no Bluetooth, so it is treated the same as Bluetooth
        // being off.
        if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
            view_bluetooth_off_message.setVisibility(View.VISIBLE);
        } else {

            view_bluetooth_off_message.setVisibility(View.GONE);
        }

    }

    private final BroadcastReceiverBase bluetoothStateReceiver = new BroadcastReceiverBase() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
                // ERROR is the fallback when the extra is absent. That value, and the TURNING_ON
                // and TURNING_OFF states, match no case, so the banner keeps its current
                // visibility.
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                switch (state) {
                    case BluetoothAdapter.STATE_ON:
                        view_bluetooth_off_message.setVisibility(View.GONE);

                        break;

                    case BluetoothAdapter.STATE_OFF:
                        view_bluetooth_off_message.setVisibility(View.VISIBLE);

                        break;
                }
            }
        }


        private void onBluetoothTurnedOff() {
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        // run() checks this flag only between five-minute sleeps, so the running thread is also
        // interrupted to end it now.
        pause = true;
        updaterLoop.interrupt();
        getActivity().unregisterReceiver(refreshUiReceiver);
        onRefreshTags.unRegister();
        onBluetoothIssue.unRegister();
        bluetoothStateReceiver.unRegister();
    }

    /**
     * Reloads the adapter from the list held by the application, without a network call. It does
     * not apply textFilter again here.
     */
    BroadcastReceiverBase onRefreshTags = new BroadcastReceiverBase() {
        @Override
        public void onReceive(Context context, Intent intent) {
            list = WliDriverApplication.getApp().getSensors();
            mRecyclerViewAdapter.setValues(list);
            mRecyclerViewAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Only shows the banner. It is hidden again only when its button is pressed or the view is
     * recreated.
     */
    BroadcastReceiverBase onBluetoothIssue = new BroadcastReceiverBase() {
        @Override
        public void onReceive(Context context, Intent intent) {
            view_bluetooth_connection_issue_message.setVisibility(View.VISIBLE);

        }
    };

    /**
     * Registered directly on the activity for REFRESH_UI, not through BroadcastReceiverBase. It
     * does the same redraw as onRefreshTags.
     */
    BroadcastReceiver refreshUiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            list = WliDriverApplication.getApp().getSensors();
            mRecyclerViewAdapter.setValues(list);
            mRecyclerViewAdapter.notifyDataSetChanged();
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A progress dialog from loadData(true) may still be open if the fragment is destroyed
        // before the data arrives, so it is dismissed here.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.digital_temperature_list, container, false);
        topLayout = view.findViewById(R.id.view_top_message);
        topMessageLabel = view.findViewById(R.id.tvTopMessage);
        topLayout.setVisibility(View.GONE);
        view_bluetooth_connection_issue_message = view.findViewById(R.id.view_bluetooth_connection_issue_message);
        btn_bluetooth_connection_issue_message = view_bluetooth_connection_issue_message.findViewById(R.id.btn_bluetooth_connection_issue_message);
        btn_bluetooth_connection_issue_message.setOnClickListener((View v) -> {
            view_bluetooth_connection_issue_message.setVisibility(View.GONE);
            openBluetoothToggle(getActivity());
        });

        view_bluetooth_off_message = view.findViewById(R.id.view_bluetooth_off_message);
        btn_bluetooth_off_message = view_bluetooth_off_message.findViewById(R.id.btn_bluetooth_off_message);
        btn_bluetooth_off_message.setOnClickListener((View v) -> {
            view_bluetooth_off_message.setVisibility(View.GONE);
            openBluetoothToggle(getActivity());
        });
        view_bluetooth_connection_issue_message.setVisibility(View.GONE);
        view_bluetooth_off_message.setVisibility(View.GONE);
        mSwipeRefreshLayout = view.findViewById(R.id.swipe_container);
        // Set the adapter
        View recyclerView = view.findViewById(R.id.list);

        // Without arguments, mMdtId keeps the default from the base class. A bundle without
        // "mdtId" gives 0, the default of Bundle.getLong.
        if (getArguments() != null) {
            mMdtId = getArguments().getLong("mdtId");
            mVehicleName = getArguments().getString("vehicle");
        }

        // For example, a vehicle named "Van 3" in RF tag mode gets the title "Van 3's Tags", and
        // in any other mode "Van 3's Temperature sensors".
        getActivity().setTitle(String.format("%s's %s", mVehicleName, (PreferenceUtil.getAppMode() == AppMode.RFTagConnection ? "Tags" : "Temperature sensors")));

        // The adapter is only created when the layout's list view really is a RecyclerView.
        if (recyclerView instanceof RecyclerView) {
            Context context = recyclerView.getContext();
            RecyclerView rv = (RecyclerView) recyclerView;
            rv.setLayoutManager(new LinearLayoutManager(context));
            rv.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));

            // Only the first view creation after onCreate starts with an empty list and a visible
            // load. When the view is recreated later, the existing list is handed to the new
            // adapter instead.
            if (onCreate) {
                onCreate = false;
                list = new ArrayList<>();
                Logger.i(TAG, "Load data for init");
                loadData(true);
            }
            mRecyclerViewAdapter = new UnitsRecyclerViewAdapter(this, list, mListener);

            rv.setAdapter(mRecyclerViewAdapter);
        }

        mSwipeRefreshLayout.setOnRefreshListener(this);

        editTextSearch = view.findViewById(R.id.etSearch);
        editTextSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // The text is stored so that loadData applies the same filter again after each
                // reload.
                textFilter = s.toString();
                mRecyclerViewAdapter.getFilter().filter(textFilter);

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        return view;
    }

    /**
     * Opens the system Bluetooth settings screen rather than switching Bluetooth itself. The null
     * check covers a fragment that is no longer attached, where getActivity() returns null.
     */
    public void openBluetoothToggle(Activity activity) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
        activity.startActivity(intent);
    }

    /**
     * Returns true when at least one installed activity can handle the intent.
     */
    private boolean isIntentAvailable(Context context, Intent intent) {
        PackageManager packageManager = context.getPackageManager();
        return intent.resolveActivity(packageManager) != null;
    }

    @Override
    void itemSelected(Unit.Status item) {

    }



    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the listener. onResume and the adapter both use
        // mListener, so attaching to any other context fails at once.
        if (context instanceof OnListFragmentInteractionListener) {
            mListener = (OnListFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onRefresh() {
        // Interrupting ends the old thread's sleep, and run() then exits through its catch. The
        // new thread fetches at once, unless onCreate is still set, and loadData(false) then stops
        // the swipe spinner.
        updaterLoop.interrupt();
        updaterLoop = new Thread(this);
        pause = false;
        updaterLoop.start();
    }

}
