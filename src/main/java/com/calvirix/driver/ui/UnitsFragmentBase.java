/*
 * Holds the shared state and loading logic for the unit list screens. loadData fetches the
 * vehicle's units through DataClient, stores them in the application and redraws the adapter, and
 * run() repeats that fetch every five minutes until paused or interrupted. pause and onCreate are
 * volatile, so writes from lifecycle methods are seen by run() on its own thread. onCreate holds
 * back the periodic fetch until the first load has finished. Subclasses supply itemSelected and
 * create the views and adapter that loadData writes to.
 */
package com.calvirix.driver.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.calvirix.driver.ActivityLauncher;
import com.calvirix.driver.R;
import com.calvirix.driver.WliDriverApplication;
import com.calvirix.driver.models.Unit;
import com.calvirix.driver.utils.Logger;
import com.calvirix.driver.utils.PreferenceUtil;
import com.calvirix.driver.webservice.DataClient;

import java.text.SimpleDateFormat;
import java.util.List;

public abstract class UnitsFragmentBase extends Fragment implements Runnable {

    /**
     * A 24-hour time pattern, so 2:05:09 PM is shown as 14:05:09.
     */
    public static final SimpleDateFormat latsUpdateFormat = new SimpleDateFormat("HH:mm:ss");
    protected Thread updaterLoop;
    protected long mMdtId = 1l;
    protected volatile boolean pause = false;
    protected volatile boolean onCreate = false;
    protected ProgressBar progressBarLoading;
    protected SwipeRefreshLayout mSwipeRefreshLayout;
    protected UnitsRecyclerViewAdapter mRecyclerViewAdapter;
    ProgressDialog progressDialog;
    protected final ActivityLauncher<Intent, ActivityResult> activityLauncher = ActivityLauncher.registerActivityForResult(this);
    protected OnListFragmentInteractionListener mListener;

    protected List<Unit.Status> list;
    protected String mVehicleName;
    /**
     * The current search text. It stays null until the user types.
     */
    String textFilter;
    /**
     * The time of the last successful fetch in epoch milliseconds, with 0 meaning none yet.
     */
    long lastUpdate = 0;
    View topLayout;
    TextView topMessageLabel;
    public static final String REFRESH_UI = "refresh_ui";

    abstract void itemSelected(Unit.Status item);

    void itemSelectedForHistory(Unit.Status item) {

        // Acts only on items flagged for download. The flag is cleared before the dialog opens, so
        // a second call for the same item does nothing until it is flagged again.
        if (!item.isItemSelectForDownload()) {
            return;
        }

        item.setItemSelectForDownload(false);
        // The dialog cannot be cancelled, so the user must pick OK, which opens the history screen
        // for this tag's id and name, or Cancel.
        new AlertDialog.Builder(getActivity())
                .setMessage(String.format(getString(R.string.download_history_attention_message), item.name))
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    dialog.dismiss();
                    startActivity(new Intent(getActivity(), HistoryActivity.class)
                            .putExtra("tagId", item.id)
                            .putExtra("tagName", item.name)

                    );
                })
                .setNegativeButton(R.string.cancel, (dialog, which) -> {
                    dialog.dismiss();
                }).setCancelable(false).create().show();

    }


    /**
     * showLoading is true only for the first load, which uses a modal dialog that cannot be
     * cancelled. Periodic and swipe reloads pass false and instead clear the swipe spinner and
     * progress bar when the reply arrives.
     */
    void loadData(boolean showLoading) {

        if (showLoading) {

            progressDialog = android.app.ProgressDialog.show(getActivity(), "", "Loading...", true, false);
        }

        DataClient.init(getActivity()).getUnits(mMdtId, (status, unit) -> {
            // The reply can arrive after the fragment has left its activity, when getActivity()
            // and the views can no longer be used.
            if (!isAdded()) {
                return;
            }

            // An mdtId of -1 in the reply is handled as a deleted vehicle: a broadcast is sent and
            // nothing else is updated.
            if (unit.mdtId == -1) {
                getActivity().sendBroadcast(new Intent("com.calvirix.driver.action_vehicle_deleted"));
                return;
            }
            mRecyclerViewAdapter.setValues(WliDriverApplication.getApp().getSensors());

            topLayout.setVisibility(View.GONE);
            if (showLoading) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } else {
                if (mSwipeRefreshLayout != null) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }

                if (progressBarLoading != null)
                    progressBarLoading.setVisibility(View.GONE);
            }

            if (status) {

                list = unit.status;
                WliDriverApplication.getApp().setSensors(list);

                mRecyclerViewAdapter.setValues(list);
                mRecyclerViewAdapter.getFilter().filter(textFilter);

                lastUpdate = System.currentTimeMillis();
                // The empty-list message appears only on the first load. On a periodic reload an
                // empty result just hides the banner.
                if (unit.status.size() == 0 && showLoading) {
                    topLayout.setVisibility(View.VISIBLE);

                    topMessageLabel.setText(String.format("No Sensor connected to '%s' Vehicle",mVehicleName));
                } else {
                    topLayout.setVisibility(View.GONE);
                }

                // The switched flag is cleared before launching, so the temperature settings
                // screen opens at most once for each vehicle switch. On RESULT_OK the list is read
                // back from the application, where that screen is expected to have stored its
                // changes.
                if (PreferenceUtil.isEnableTempSettings() && WliDriverApplication.getApp().isVehicleSwitched()) {
                    WliDriverApplication.getApp().setVehicleSwitched(false);

                    if ((WliDriverApplication.getApp().getSensors() != null)) {
                        activityLauncher.launch(
                                new Intent(getActivity(), SetSensorTemperatureActivity.class),
                                activityResult -> {
                                    if (activityResult.getResultCode() == Activity.RESULT_OK) {
                                        list = WliDriverApplication.getApp().getSensors();
                                        mRecyclerViewAdapter.setValues(list);
                                        mRecyclerViewAdapter.getFilter().filter(textFilter);
                                    }
                                });
                    }
                }

            } else {
                // On failure the adapter keeps its previous values, and the filter is only applied
                // to them again.
                mRecyclerViewAdapter.getFilter().filter(textFilter);

                if (showLoading) {
                    // A failed first load also clears the switch flag, so a later successful
                    // reload will not open the temperature settings screen.
                    WliDriverApplication.getApp().setVehicleSwitched(false);
                }
                if (!Logger.isNetworkAvailable(getActivity())) {
                    topLayout.setVisibility(View.VISIBLE);
                    topMessageLabel.setText("No Internet connection");
                } else {
                    topLayout.setVisibility(View.VISIBLE);
                    topMessageLabel.setText(R.string.no_sensors_found_message);
                }


            }
            // Clearing this after any reply lets run() start its periodic fetches.
            onCreate = false;
        });
    }


    @Override
    public void run() {
        while (true) {
            try {
                if (pause) {
                    break;
                }
                // While the first load is still pending this pass only sleeps, so the loop does
                // not send a second request alongside it.
                if (!onCreate) {
                    loadData(false);
                }
                Log.e("UnitsFragmentBase", "Update");
                // Sleeps 5 × 60 × 1000 = 300000 ms, which is five minutes. An interrupt from
                // onPause or onRefresh throws here and ends the loop.
                Thread.sleep(5 * 60 * 1000);
            } catch (InterruptedException e) {
                break;
            }
        }
    }
}
