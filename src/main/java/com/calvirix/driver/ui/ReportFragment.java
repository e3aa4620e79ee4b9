/*
 * Shows the history entries of one item of a vehicle in a list. onCreate reads the vehicle id and
 * the item's name, id and type from the arguments. Each time the view is created, onCreateView
 * installs an adapter over an empty list and calls loadData(true), which asks DataClient.getReport
 * for the report under the current app mode. The callback replaces the adapter's list with the
 * entries in reversed order, and the adapter draws each row according to the app mode. The swipe
 * layout is disabled at creation, and onRefresh reloads without a progress dialog.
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
import com.calvirix.driver.models.A2DMode;
import com.calvirix.driver.models.AppMode;
import com.calvirix.driver.models.Report;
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
public class ReportFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener{

    private static final String TAG = "ReportFragment";

    /**
     * Replaced by the "mdtId" argument in onCreate when arguments are present.
     */
    private long mMdtId =1;

    private String mItemName;
    private String mItemId;
    private String mItemType;
    private OnListFragmentInteractionListener mListener;
    SwipeRefreshLayout mSwipeRefreshLayout;
    ProgressDialog progressDialog;
    /**
     * Recreated empty for each new view, then replaced by the loaded report's entries.
     */
    private ArrayList<Report.ReportEntry> list;
    private RFTagReportRecyclerViewAdapter mRecyclerViewAdapter;

    int COLOR_GREEN = Color.parseColor("#00A22C");
    int COLOR_RED = Color.parseColor("#BB0000");

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public ReportFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read here rather than in onCreateView, so they are read once per instance
        // and are set before any view exists.
        if(getArguments() != null) {
            mMdtId = getArguments().getLong("mdtId");
            mItemName = getArguments().getString("itemName");
            mItemId = getArguments().getString("itemId");
            mItemType = getArguments().getString("itemType");

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Asks the host to show its back button; mListener is set in onAttach before this runs.
        mListener.setBackButton(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_report_list, container, false);
        mSwipeRefreshLayout = (SwipeRefreshLayout )view.findViewById(R.id.swipe_container);
        // Disabling the layout stops the swipe gesture from triggering onRefresh, even though the
        // listener is still registered below.
        mSwipeRefreshLayout.setEnabled(false);
        // Set the adapter
        View recyclerView = view.findViewById(R.id.list);
        getActivity().setTitle(String.format("%s's Report for past 12h",mItemName));
        if (recyclerView instanceof RecyclerView) {
            Context context = recyclerView.getContext();
            RecyclerView recyclerView1 = (RecyclerView)recyclerView;

            // A new empty list on every view creation means each return to this screen starts
            // empty and reloads through loadData(true).
            list = new ArrayList<Report.ReportEntry>();

            recyclerView1.setLayoutManager(new LinearLayoutManager(context));
            DividerItemDecoration itemDecoration = new DividerItemDecoration(context, DividerItemDecoration.VERTICAL);
            recyclerView1.addItemDecoration(itemDecoration);
            recyclerView1.setAdapter(mRecyclerViewAdapter = new RFTagReportRecyclerViewAdapter(list, mListener));
            loadData(true);

        }
        mSwipeRefreshLayout.setOnRefreshListener(this);
        return view;
    }

    /**
     * Requests the report for mItemId of type mItemType under the current app mode. With init
     * true, a non-cancelable progress dialog is shown; with init false, the swipe spinner is used.
     * The callback clears whichever is active, and so does the failure branch below when getReport
     * returns false.
     */
    void loadData(final boolean init){
        if(init){
            progressDialog = ProgressDialog.show(getActivity(), "", "Loading...", true, false);
        }
        final DataClient dataClient = DataClient.init(getActivity());
        boolean ret = dataClient.getReport(mMdtId, mItemId, mItemType, new DataClient.OnGetReportResponse() {
            @Override
            public void done(Report report) {
                // Ignores responses that arrive after the fragment is no longer added.
                if(isAdded()) {
                    if(init) {
                        progressDialog.dismiss();
                    } else {
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                    // An empty report alerts on both initial and later loads and leaves the
                    // current list in place.
                    if (report.reportEntries.size() == 0) {
                        new AlertDialog.Builder(getActivity()).setMessage(String.format("No History For '%s'", mItemName)).setNegativeButton("OK", null).show();
                    } else {
                        list = report.reportEntries;
                        mRecyclerViewAdapter.mValues = list;
                        // Reverses in place, so the rows appear in the opposite order to the one
                        // received; mValues and list are the same object, so both change.
                        Collections.reverse(mRecyclerViewAdapter.mValues);
                        mRecyclerViewAdapter.notifyDataSetChanged();
                    }
                }
            }
        }, PreferenceUtil.getAppMode());
        // A false return is handled as a failure: the dialog or spinner is cleared and a generic
        // error alert is shown.
        if(!ret){
            if(init) {
                progressDialog.dismiss();
            } else {
                mSwipeRefreshLayout.setRefreshing(false);
            }
            new AlertDialog.Builder(getActivity()).setMessage("Some error occurred, please try later.").setNegativeButton("OK", null).show();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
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
        loadData(false);
    }


    /**
     * Binds each Report.ReportEntry to a row whose main value depends on the app mode, plus
     * address and update time; a click reports the entry to the listener.
     */
    public class RFTagReportRecyclerViewAdapter extends RecyclerView.Adapter<RFTagReportRecyclerViewAdapter.ViewHolder> {

        private List<Report.ReportEntry> mValues;
        private final OnListFragmentInteractionListener mListener;

        public RFTagReportRecyclerViewAdapter(List<Report.ReportEntry> items, OnListFragmentInteractionListener listener) {
            mValues = items;
            mListener = listener;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.rftag_report_item, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            holder.mItem = mValues.get(position);
            // Hidden first because a recycled holder may still show the row from a previous bind;
            // only Temperature mode with A2D mode AMPERE shows it again.
            holder.mA2DViewRow.setVisibility(View.GONE);
            switch (PreferenceUtil.getAppMode()){
                case AppMode.Temperature:
                    holder.mTemperatueTitleView.setText("Temperature:");
                    holder.mTemperatueView.setText(getTemperatureString(holder.mItem));
                    // Red when the reading lies outside getLowLimit() to getHighLimit(), green
                    // otherwise. Example: low 2, high 8 and temperature 9 give red.
                    holder.mTemperatueView.setTextColor(((holder.mItem.temperature < holder.mItem.getLowLimit()) || (holder.mItem.temperature > holder.mItem.getHighLimit()))?COLOR_RED:COLOR_GREEN);
                    if(PreferenceUtil.getA2DMode() == A2DMode.AMPERE){
                        holder.mA2DTitle.setText("Ampere:");
                        holder.mA2DViewRow.setVisibility(View.VISIBLE);
                        holder.mA2DView.setText(holder.mItem.a2dString);
                    }
                    break;
                // Connection mode reuses the temperature views to show the connection state.
                case AppMode.RFTagConnection:
                    holder.mTemperatueTitleView.setText("Status:");
                    holder.mTemperatueView.setText(holder.mItem.isConnect?"Connect":"Disconnect");
                    holder.mTemperatueView.setTextColor(holder.mItem.isConnect?COLOR_GREEN:COLOR_RED);
                    break;
                // Any other mode shows the temperature as Temperature mode does, but never the A2D
                // row.
                default:
                    holder.mTemperatueTitleView.setText("Temperature:");
                    holder.mTemperatueView.setText(getTemperatureString(holder.mItem));
                    holder.mTemperatueView.setTextColor(((holder.mItem.temperature < holder.mItem.getLowLimit()) || (holder.mItem.temperature > holder.mItem.getHighLimit()))?COLOR_RED:COLOR_GREEN);
                    break;
            }

            holder.mAddressView.setText(holder.mItem.address);
            // Replaces every "T" with a space so an ISO-style date-time separator reads as a
            // space, then appends the time zone short code.
            holder.mUpdateView.setText(holder.mItem.dateTime.replace("T"," ")+" "+ PreferenceUtil.getTimeZoneShortCode());

            holder.mView.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != mListener) {
                        // Notify the active callbacks interface (the activity, if the
                        // fragment is attached to one) that an item has been selected.
                        mListener.onReportSelected(holder.mItem);
                    }
                }
            });
        }

        /**
         * No limit flags are checked and no unit is appended; above is tested before below.
         * Example: high 8 and temperature 9 give "9 Above high limit (8)".
         */
        String getTemperatureString(Report.ReportEntry item){
            String tempStr;
            if(item.temperature > item.getHighLimit()){
                tempStr = String.format("%s Above high limit (%s)", item.temperature, item.getHighLimit());
            } else if(item.temperature < item.getLowLimit()){
                tempStr = String.format("%s Below low limit (%s)", item.temperature, item.getLowLimit());
            } else {
                tempStr = ""+item.temperature;
            }
            return tempStr;
        }
        @Override
        public int getItemCount() {
            return mValues.size();
        }

        /**
         * Holds each row's views, looked up once per inflated row, and the entry bound to the row
         * for the click handler.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            public final View mView;
            public final TextView mNameView;
            public final TextView mTemperatueTitleView;
            public final TextView mTemperatueView;
            public final TextView mAddressView;
            public final TextView mUpdateView;
            public final View mA2DViewRow;
            public final TextView mA2DView;
            public final TextView mA2DTitle;
            public Report.ReportEntry mItem;

            public ViewHolder(View view) {
                super(view);
                mView = view;
                mNameView = (TextView) view.findViewById(R.id.textViewRfTag);
                mTemperatueTitleView = (TextView) view.findViewById(R.id.textViewTempTitle);
                mTemperatueView = (TextView) view.findViewById(R.id.textViewTemp);
                mAddressView = (TextView) view.findViewById(R.id.textViewAddress);
                mUpdateView = (TextView) view.findViewById(R.id.textViewUpdated);
                mA2DViewRow = view.findViewById(R.id.a2dRow);
                mA2DView = view.findViewById(R.id.textViewA2D);
                mA2DTitle = view.findViewById(R.id.tvA2dTitle);
            }
        }
    }
}
