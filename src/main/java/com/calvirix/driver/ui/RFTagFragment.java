/*
 * Shows the RF tags of one vehicle in a list and keeps that list current. On the fragment's first
 * view only, onCreateView builds the RecyclerView and starts a load behind a progress dialog.
 * onResume starts a background thread running run(), which reloads every five minutes until
 * onPause sets pause and interrupts it; a swipe restarts that thread so it reloads at once. Each
 * load goes through DataClient.getUnits, and its callback replaces the adapter's list, sorts it
 * and publishes it to the application as its sensors. The onCreate flag is shared between the
 * lifecycle callbacks and the thread so that the thread does not repeat the initial load.
 */
package com.calvirix.driver.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.calvirix.driver.R;
import com.calvirix.driver.WliDriverApplication;
import com.calvirix.driver.models.AppMode;
import com.calvirix.driver.models.Unit;
import com.calvirix.driver.utils.PreferenceUtil;
import com.calvirix.driver.webservice.DataClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A fragment representing a list of Items.
 * <p/>
 * Activities containing this fragment MUST implement the {@link OnListFragmentInteractionListener}
 * interface.
 */
public class RFTagFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, Runnable {

    private static final String TAG = "RFTagFragment";

    /**
     * Replaced by the "mdtId" argument in onCreateView; 1 is used only when no arguments are
     * given.
     */
    private long mMdtId =1;
    private String mVehicleName;
    private OnListFragmentInteractionListener mListener;
    SwipeRefreshLayout mSwipeRefreshLayout;
    ProgressDialog progressDialog;
    /**
     * Created once per fragment instance in onCreateView, then replaced by each response's status
     * list, which is the same list object the adapter shows and the application holds.
     */
    private ArrayList<Unit.Status> list;
    private RFTagRecyclerViewAdapter mRecyclerViewAdapter;

    int COLOR_GREEN = Color.parseColor("#00A22C");
    int COLOR_RED = Color.parseColor("#BB0000");
    Thread updaterLoop;
    /**
     * Written on the main thread and read by the updater thread, hence volatile; onPause sets it
     * true to end run()'s loop.
     */
    volatile boolean pause = false;
    /**
     * True from onCreate until onCreateView has started the initial load. While it is true, run()
     * skips its load so the dialog-backed initial load is not duplicated. A later view creation
     * for the same instance finds it false, so the existing list is kept and not reloaded there.
     */
    volatile boolean onCreate = false;
    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public RFTagFragment() {
    }

    @Override
    public void run() {
        // Each pass loads, unless the initial load is still pending, and then sleeps 5 * 60 * 1000
        // = 300000 ms, which is five minutes. The loop ends when pause is seen at the top or when
        // an interrupt hits the sleep, so an interrupted thread exits at once instead of after the
        // remaining minutes.
        while (!pause){
            try {
                if(!onCreate){
                    // With init false, the response stops the swipe spinner instead of dismissing
                    // a progress dialog, and an empty response clears the list without an alert.
                    loadData(false);
                }
                Thread.sleep(5 * 60 * 1000);
            } catch (InterruptedException e){
                break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onCreate = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // mListener is set in onAttach, which runs before onResume.
        mListener.setBackButton(false);
        // A new thread is made each time because a Thread that has finished cannot be started
        // again, and onPause ended the previous one.
        updaterLoop = new Thread(this);
        pause = false;
        updaterLoop.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        pause = true;
        // The interrupt wakes the thread from its five-minute sleep so it exits now; setting pause
        // alone would only stop it after the sleep ends.
        updaterLoop.interrupt();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_rftag_list, container, false);
        mSwipeRefreshLayout = (SwipeRefreshLayout )view.findViewById(R.id.swipe_container);
        // Set the adapter
        View recyclerView = view.findViewById(R.id.list);

        if(getArguments() != null) {
            mMdtId = getArguments().getLong("mdtId");
            mVehicleName = getArguments().getString("vehicle");

        }
        getActivity().setTitle(String.format("%s's RfTags", mVehicleName));
        // Clears the application's sensors until a load sets them again in the loadData callback.
        WliDriverApplication.getApp().setSensors(null);
        if (recyclerView instanceof RecyclerView) {
            Context context = recyclerView.getContext();
            RecyclerView recyclerView1 = (RecyclerView)recyclerView;

            recyclerView1.setLayoutManager(new LinearLayoutManager(context));
            DividerItemDecoration itemDecoration = new DividerItemDecoration(context, DividerItemDecoration.VERTICAL);
            recyclerView1.addItemDecoration(itemDecoration);

            // Only the first view created after onCreate makes a new list and shows the loading
            // dialog; a recreated view reuses the existing list. Clearing the flag here lets the
            // updater thread load on its later passes.
            if(onCreate) {
                list = new ArrayList<Unit.Status>();
                loadData(true);
                onCreate = false;
            }
            // The adapter starts with the fragment's current list; later loads swap in a new list
            // through the adapter's mValues.
            recyclerView1.setAdapter(mRecyclerViewAdapter = new RFTagRecyclerViewAdapter(list, mListener));
        }
        mSwipeRefreshLayout.setOnRefreshListener(this);

        return view;
    }

    /**
     * Fetches the units for mMdtId and applies the result in the callback. With init true, a
     * blocking, non-cancelable progress dialog is shown and the response dismisses it; with init
     * false, the response stops the swipe spinner.
     */
    void loadData(final boolean init){
        if(init){
            progressDialog = ProgressDialog.show(getActivity(), "", "Loading...", true, false);
        }
        final DataClient dataClient = DataClient.init(getActivity());
        dataClient.getUnits(mMdtId, new DataClient.OnGetUnitsResponse() {
            @Override
            public void done(boolean success, Unit unit) {
                // Skips all work once the fragment is no longer added, since getActivity() and the
                // views would no longer be usable.
                if(isAdded()) {
                    if(init) {
                        progressDialog.dismiss();
                    } else {
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                    // An empty result alerts only on the initial load; on a later load it falls
                    // through to the else branch and replaces the list with the empty one.
                    if (unit.status.size() == 0 && init) {
                        new AlertDialog.Builder(getActivity()).setMessage(String.format("No RFTags connected to '%s' Vehicle", mVehicleName)).setNegativeButton("OK", null).show();
                    } else {
                        list = unit.status;
                        WliDriverApplication.getApp().setSensors(list);
                        mRecyclerViewAdapter.mValues = list;
                        // Sorts in place by Unit.Status's natural ordering. Because list, the
                        // adapter's mValues and the application's sensors are one list object, all
                        // three see the sorted order.
                        Collections.sort(mRecyclerViewAdapter.mValues);
                        mRecyclerViewAdapter.notifyDataSetChanged();
                        for(Unit.Status status: list){
                            if((status.tempHighLimit > 0 && status.temperature > status.tempHighLimit) || (status.tempLowLimit > 0 && status.temperature < status.tempLowLimit)){
                                break;
                            }
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnListFragmentInteractionListener) {
            mListener = (OnListFragmentInteractionListener) context;
        } else {
            // Fails fast when the host cannot receive item clicks and back-button requests.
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
        // Restarts the updater so its first pass loads at once with init false, and that response
        // stops the refresh spinner; the old thread exits on the interrupt.
        updaterLoop.interrupt();
        updaterLoop = new Thread(this);
        pause = false;
        updaterLoop.start();
    }


    /**
     * Binds each Unit.Status to a row showing name, optional temperature, battery voltage,
     * connection state and last update time; a click on a row reports the status and mMdtId to the
     * listener.
     */
    public class RFTagRecyclerViewAdapter extends RecyclerView.Adapter<RFTagRecyclerViewAdapter.ViewHolder> {

        private List<Unit.Status> mValues;
        /**
         * Captured at construction, so onDetach nulling the fragment's own field does not clear
         * this one.
         */
        private final OnListFragmentInteractionListener mListener;

        public RFTagRecyclerViewAdapter(List<Unit.Status> items, OnListFragmentInteractionListener listener) {
            mValues = items;
            mListener = listener;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.rftag_item, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            holder.mItem = mValues.get(position);
            holder.mNameView.setText(holder.mItem.name);
            // The temperature row is shown only in Temperature mode and set to GONE otherwise,
            // which also resets recycled rows.
            if(PreferenceUtil.getAppMode() == AppMode.Temperature) {
                holder.mTemperatureViewRow.setVisibility(View.VISIBLE);
                holder.mTemperatueView.setText(getTemperatureString(holder.mItem));
                holder.mTemperatueView.setTextColor(getTemperatureColor(holder.mItem));
            } else{
                holder.mTemperatureViewRow.setVisibility(View.GONE);
            }
            holder.mBatteryView.setText(""+holder.mItem.batteryVoltage);
            // If the server's color string cannot be parsed, the exception is swallowed and the
            // text color stays as it was.
            try {
                holder.mBatteryView.setTextColor(Color.parseColor(holder.mItem.batteryVoltageColor));
            } catch (Exception e){}
            holder.mStatusView.setText(holder.mItem.isConnected ?"Connected":"Disconnected");
            holder.mStatusView.setTextColor(holder.mItem.isConnected ?COLOR_GREEN: COLOR_RED);
            holder.mUpdateView.setText(holder.mItem.dateTimeString+" "+ PreferenceUtil.getTimeZoneShortCode());
            
            holder.mView.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != mListener) {
                        // Notify the active callbacks interface (the activity, if the
                        // fragment is attached to one) that an item has been selected.
                        mListener.onUnitSelected(holder.mItem, mMdtId);
                    }
                }
            });
        }

        /**
         * The high limit is checked before the low one, so a reading that meets both conditions is
         * reported as above. Example: temperature 9, tempHighLimit 8 and hasHeightLimit true give
         * "9 <unit> Above high limit (8)", with the unit string from PreferenceUtil.
         */
        String getTemperatureString(Unit.Status item){
            String tempStr;
            if(item.hasHeightLimit && item.temperature > item.tempHighLimit){
                tempStr = String.format("%s %s Above high limit (%s)", item.temperature,PreferenceUtil.getTempUnitString(), item.tempHighLimit);
            } else if(item.hasLowLimit && item.temperature < item.tempLowLimit){
                tempStr = String.format("%s %s Below low limit (%s)", item.temperature, PreferenceUtil.getTempUnitString(), item.tempLowLimit);
            } else {
                tempStr = item.temperature + " " + PreferenceUtil.getTempUnitString();
            }
            return tempStr;
        }
        /**
         * Uses the same conditions as getTemperatureString: red when the reading is outside an
         * enabled limit, green otherwise.
         */
        int getTemperatureColor(Unit.Status item){
            int color;
            if(item.hasHeightLimit && item.temperature > item.tempHighLimit){
               color = COLOR_RED;
            } else if(item.hasLowLimit && item.temperature < item.tempLowLimit){
                color = COLOR_RED;
            } else {
                color = COLOR_GREEN;
            }
            return color;
        }
        @Override
        public int getItemCount() {
            return mValues.size();
        }

        /**
         * Holds the row's views, looked up once per inflated row, and the item bound to the row
         * for the click handler.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            public final View mView;
            public final TextView mNameView;
            public final TextView mStatusView;
            public final TextView mTemperatueView;
            public final TextView mBatteryView;
            public final TextView mUpdateView;
            public final View mTemperatureViewRow;
            public Unit.Status mItem;

            public ViewHolder(View view) {
                super(view);
                mView = view;
                mNameView = (TextView) view.findViewById(R.id.textViewRfTag);
                mStatusView = (TextView) view.findViewById(R.id.textViewStatus);
                mTemperatureViewRow = view.findViewById(R.id.temperatureRow);
                mTemperatueView = (TextView) view.findViewById(R.id.textViewTemp);
                mBatteryView = (TextView) view.findViewById(R.id.textViewBatteryVolt);
                mUpdateView = (TextView) view.findViewById(R.id.textViewUpdated);
            }
        }
    }
}
