/*
 * Shows a sorted, searchable list of vehicles from stored preferences, lets the driver pick one,
 * and can reload the list from the server by swipe-to-refresh. onCreate reads the stored list, and
 * onCreateView wraps it in the nested adapter. Typing in the search field runs the adapter's
 * filter, which matches the text against vehicle name or id regardless of case. A refresh fetches
 * vehicles through DataClient, stores them, resets the adapter and applies the last search text
 * again. Tapping a vehicle stores its time zone and clears cached routes, then fetches settings
 * when online before telling the host activity, which must implement
 * OnListFragmentInteractionListener.
 */
package com.calvirix.driver.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.calvirix.driver.R;
import com.calvirix.driver.WliDriverApplication;
import com.calvirix.driver.controllers.GetSettingsController;
import com.calvirix.driver.models.Vehicles;
import com.calvirix.driver.utils.PreferenceUtil;
import com.calvirix.driver.utils.Utils;
import com.calvirix.driver.webservice.DataClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class VehicleFragment extends Fragment implements TextWatcher, SwipeRefreshLayout.OnRefreshListener, OnBackPressed {

    private static final String ARG_COLUMN_COUNT = "column-count";
    private final int mColumnCount = 1;
    protected SwipeRefreshLayout mSwipeRefreshLayout;
    VehicleRecyclerViewAdapter mAdapter;
    private OnListFragmentInteractionListener mListener;
    /**
     * Same list instance the adapter receives, so the adapter's in-place sort also reorders this
     * field.
     */
    private ArrayList<Vehicles.Vehicle> list;
    EditText editTextSearch;
    /**
     * Last search text, kept so a refresh can filter the new items again; null until the user
     * types, and the filter treats null as no constraint and shows everything.
     */
    String textFilter;
    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public VehicleFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loaded here so the list exists before onCreateView builds the adapter, since onCreate
        // runs before onCreateView.
        list = PreferenceUtil.getVehicles().Items;
    }

    View listView;

    @Override
    public void onResume() {
        super.onResume();
        // mListener is set by this point because onAttach throws unless the host implements the
        // listener interface.
        mListener.setBackButton(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.vehicle_list, container, false);
        mSwipeRefreshLayout = view.findViewById(R.id.swipe_container);

        getActivity().setTitle("Select Vehicle");
        // Set the adapter
        listView = view.findViewById(R.id.list);
        // The adapter is only created in this branch, and onTextChanged and onRefresh both call
        // mAdapter.
        if (listView instanceof RecyclerView) {
            Context context = view.getContext();
            RecyclerView recyclerView = (RecyclerView) listView;

            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            recyclerView.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));
            // The adapter is given the listener captured now, so later changes to this fragment's
            // mListener do not reach it.
            recyclerView.setAdapter(mAdapter = new VehicleRecyclerViewAdapter(list, mListener));
        }
        editTextSearch = view.findViewById(R.id.etSearch);
        // The fragment is the watcher, and of the three callbacks only onTextChanged does
        // anything.
        editTextSearch.addTextChangedListener(this);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        return view;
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
        // Only the fragment's reference is cleared; the adapter keeps the listener it captured at
        // construction.
        mListener = null;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Each keystroke stores the full text and starts a new filter pass; Android's Filter runs
        // performFiltering off the UI thread and publishResults back on it.
        mAdapter.getFilter().filter(textFilter = s.toString());
    }

    @Override
    public void afterTextChanged(Editable s) {
    }


    @Override
    public void onRefresh() {
        // With no network the spinner is stopped at once and the list stays unchanged.
        if (Utils.isNetworkAvailable(getActivity())) {
            DataClient.init(getActivity()).getVehicles(new DataClient.OnGetVehiclesResponse() {
                @Override
                public void done(Vehicles vehicles) {
                    PreferenceUtil.setVehicles(vehicles);
                    // Reading back after storing means the list shown comes from the same source
                    // onCreate uses.
                    vehicles = PreferenceUtil.getVehicles();
                    list = vehicles.Items;
                    // setItems resets both adapter lists to the full sorted list, and the next
                    // line narrows it again with the saved text; for example with "tr" typed, the
                    // full list shows briefly until the filter publishes its matches.
                    mAdapter.setItems(list);
                    mAdapter.getFilter().filter(textFilter);
                    mAdapter.notifyDataSetChanged();
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            });
        } else {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public boolean isAllowBackPressed() {
        // Always reports false to the OnBackPressed check.
        return false;
    }

    /**
     * Keeps two lists: mOriginalValues, the full sorted set, and mDisplayedValues, the subset
     * currently shown, which the filter replaces.
     */
    public class VehicleRecyclerViewAdapter extends RecyclerView.Adapter<VehicleRecyclerViewAdapter.ViewHolder> implements Filterable {

        private final OnListFragmentInteractionListener mListener;
        private List<Vehicles.Vehicle> mDisplayedValues;
        /**
         * Written by setItems on the UI thread and read by performFiltering on the filter's worker
         * thread; volatile makes the new reference visible there.
         */
        private volatile List<Vehicles.Vehicle> mOriginalValues;

        public VehicleRecyclerViewAdapter(List<Vehicles.Vehicle> items, OnListFragmentInteractionListener listener) {
            setItems(items);
            mListener = listener;
        }

        void setItems(List<Vehicles.Vehicle> items) {
            // Sorts the caller's list in place, which requires the vehicle type to be Comparable;
            // displayed and original then point to the same list, so nothing is filtered out.
            Collections.sort(items);
            mOriginalValues = items;
            mDisplayedValues = mOriginalValues;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.vehicle_item, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            // Positions index the displayed list, so after filtering they refer to the filtered
            // results, not the full list.
            holder.mItem = mDisplayedValues.get(position);
            holder.mNameView.setText(holder.mItem.displayName);

            // The click handler reads holder.mItem when clicked, so it acts on whichever vehicle
            // was last bound to this holder.
            holder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (null != mListener) {
                        // The time zone is stored only when both codes are non-empty; otherwise
                        // the previously stored zone stays in effect.
                        if(!Utils.isNullOrEmpty(holder.mItem.timeZoneCodeOlson) &&
                                !Utils.isNullOrEmpty(holder.mItem.timeZoneCode)) {
                            PreferenceUtil.setTimeZoneOffset((float) holder.mItem.timeZone);
                            PreferenceUtil.setTimeZoneCode(holder.mItem.timeZoneCode);
                            PreferenceUtil.setTimeZoneOlson(holder.mItem.timeZoneCodeOlson);
                            PreferenceUtil.setTimeZoneShortCode();
                        }
                        // Cached routes and the route-success flag are cleared before the
                        // selection is reported, whichever branch follows.
                        WliDriverApplication.getApp().setRoutes(null);
                        WliDriverApplication.getApp().setGetRouteSuccess(false);
                        if(Utils.isNetworkAvailable(getActivity())) {
                            // The callback ignores success and result, so the vehicle is reported
                            // as selected even when fetching settings fails.
                            new GetSettingsController(
                                    PreferenceUtil.getServerAddress(),
                                    PreferenceUtil.getGroupId(),
                                    PreferenceUtil.getDriverId(),
                                    false).
                                    getSettings((success, result) -> mListener.onVehicleSelected(holder.mItem));
                        } else {
                            // Notify the active callbacks interface (the activity, if the
                            // fragment is attached to one) that an item has been selected.
                            mListener.onVehicleSelected(holder.mItem);
                        }
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return mDisplayedValues.size();
        }

        /**
         * Each call builds a new Filter, and every instance writes into the same mDisplayedValues.
         */
        public Filter getFilter() {
            return new Filter() {

                @SuppressWarnings("unchecked")
                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // Runs on the UI thread and swaps in the result list, which for an empty
                    // constraint is mOriginalValues itself rather than a copy.
                    mDisplayedValues = (List<Vehicles.Vehicle>) results.values;
                    notifyDataSetChanged();
                }

                @Override
                protected FilterResults performFiltering(CharSequence constraint) {

                    final FilterResults oReturn = new FilterResults();
                    final ArrayList<Vehicles.Vehicle> results = new ArrayList<>();
                    // Copied into a local once so the whole pass uses one list even if setItems
                    // replaces the field meanwhile.
                    final List<Vehicles.Vehicle> originalValues = mOriginalValues;
                    if (constraint == null || constraint.length() == 0) {
                        oReturn.count = originalValues.size();
                        oReturn.values = originalValues;
                        return oReturn;
                    }
                    // Lowercased with the default locale; a vehicle matches if the text occurs
                    // anywhere in its name or id, e.g. "ab" matches name "Tab 12" or id "AB-3".
                    constraint = constraint.toString().toLowerCase();

                    for (int i = 0; i < originalValues.size(); i++) {
                        String vehicleName = originalValues.get(i).vehicleName;
                        // A missing name or id is treated as an empty string, which matches no
                        // non-empty constraint.
                        if (vehicleName == null) {
                            vehicleName = "";
                        }
                        String vehicleId = originalValues.get(i).vehicleId;
                        if (vehicleId == null) {
                            vehicleId = "";
                        }
                        if (vehicleName.toLowerCase().contains(constraint.toString())
                                || vehicleId.toLowerCase().contains(constraint.toString())) {
                            results.add(originalValues.get(i));
                        }
                    }
                    // Results keep the sorted order because the loop walks the original list from
                    // start to end.
                    oReturn.count = results.size();
                    oReturn.values = results;

                    return oReturn;
                }
            };
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public final View mView;
            public final TextView mNameView;
            public Vehicles.Vehicle mItem;

            public ViewHolder(View view) {
                super(view);
                mView = view;

                // Only the display name is bound; the rest of the item layout is left as inflated.
                mNameView = view.findViewById(R.id.tv_card_id);
            }

            @Override
            public String toString() {
                return super.toString() + " '" + mNameView.getText() + "'";
            }
        }
    }
}
