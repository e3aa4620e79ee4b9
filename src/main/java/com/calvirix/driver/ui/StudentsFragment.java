/*
 * Lists the bracelets currently detected near the device, names each one from a stored id-to-name
 * mapping, and flags any whose temperature is above the mapping's limit. On the first view
 * creation a daemon thread loads the cached mapping from internal storage, requests a fresh one
 * from the server, creates a BraceletService with the host activity and the adapter, then
 * re-requests the mapping on a timer. The adapter's updateList rebuilds the shared list on the UI
 * thread from a collection of found bracelets, sends a notification broadcast when a bracelet
 * newly goes above the limit, and sorts the rows. The MainActivity captured in onAttach is the
 * context for the service, the data client and the broadcasts; scanning stops on detach.
 */
package com.calvirix.driver.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calvirix.driver.R;
import com.calvirix.driver.bracelet.BraceletFound;
import com.calvirix.driver.bracelet.BraceletService;
import com.calvirix.driver.models.Bracelet;
import com.calvirix.driver.models.BraceletStudents;
import com.calvirix.driver.utils.InternalStorageUtils;
import com.calvirix.driver.utils.JsonUtils;
import com.calvirix.driver.utils.PreferenceUtil;
import com.calvirix.driver.webservice.DataClient;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;

public class StudentsFragment extends Fragment {
    private static final String TAG = "StudentsFragment";
    private boolean isAfterVehicleSelected;
    private MainActivity mListener;

    RecyclerView listView;

    /**
     * Set in onCreate and cleared after the first onCreateView, so the list reset and the loader
     * thread run once per fragment instance and not again when only the view is recreated.
     */
    private boolean onCreate;
    private String mVehicleName;

    private BraceletStudentRecyclerViewAdapter mRecyclerViewAdapter;
    View topLayout;

    TextView topMessageLabel;
    /**
     * COLOR_RED colors both text fields of above-limit rows in ViewHolder.setView.
     */
    int COLOR_GREEN = Color.parseColor("#00A22C");
    int COLOR_RED = Color.parseColor("#BB0000");

    /**
     * Ids of bracelets that have already produced an alert. An id stays until the bracelet reads
     * below the limit or is no longer detected, so each crossing produces one alert.
     */
    HashMap<String, Bracelet> braceletsAbove = new HashMap<>();

    /**
     * Keeps only the entries still present in the latest detection set, so a bracelet that leaves
     * range and later returns above the limit alerts again. Runs before the per-bracelet loop in
     * updateList.
     */
    private void clearAboveList(Collection<BraceletFound> braceletFound) {
        HashMap<String, Bracelet> newList = new HashMap<>();
        for (BraceletFound bf : braceletFound) {
            if (braceletsAbove.containsKey(bf.bracelet.Id)) {
                newList.put(bf.bracelet.Id, bf.bracelet);
            }
        }
        braceletsAbove = newList;
    }

    /**
     * Alerts once per new entry: it stores the title and message as the local notification in
     * preferences and broadcasts the same text under a custom action through the host activity. It
     * uses mListener, which updateList checks before posting its work.
     */
    private void addToAboveList(Bracelet bracelet) {
        if (!braceletsAbove.containsKey(bracelet.Id)) {
            braceletsAbove.put(bracelet.Id, bracelet);
            String message = String.format("Student %s has recorded body temperature of %s.", bracelet.Name, bracelet.getTempPresentation());
            PreferenceUtil.setLocalNotificationTitle("Student temperature alarm");
            PreferenceUtil.setLocalNotificationMessage(message);
            Intent intent = new Intent("com.calvirix.driver.action_notification_income");
            intent.putExtra("title", "Student temperature alarm");
            intent.putExtra("text", message);
            mListener.sendBroadcast(intent);
        }
    }

    private void removeFromAboveList(Bracelet bracelet) {
        braceletsAbove.remove(bracelet.Id);
    }

    private long mMdtId = 1;

    public StudentsFragment() {
    }

    /**
     * Rows shown by the adapter; replaced with an empty list on first view creation and rebuilt in
     * place by updateList on the UI thread.
     */
    ArrayList<Bracelet> list = new ArrayList<>();

    BraceletService braceletService;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onCreate = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_students, container, false);
        topLayout = view.findViewById(R.id.view_top_message);
        topMessageLabel = (TextView) view.findViewById(R.id.tvTopMessage);
        // Arguments supply the MDT id, the vehicle name used as the title and a flag; without
        // arguments the name stays null and String.format renders the title as "null".
        if (getArguments() != null) {
            mMdtId = getArguments().getLong("mdtId");
            mVehicleName = getArguments().getString("vehicle");
            isAfterVehicleSelected = getArguments().getBoolean("isAfterVehicleSelected", false);
        }
        listView = (RecyclerView) view.findViewById(R.id.list);
        Context context = listView.getContext();
        listView.setLayoutManager(new LinearLayoutManager(context));
        listView.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));
        // The adapter is created only once and attached to each new RecyclerView, so its rows
        // survive view recreation.
        if (mRecyclerViewAdapter == null) {
            mRecyclerViewAdapter = new BraceletStudentRecyclerViewAdapter();
        }
        listView.setAdapter(mRecyclerViewAdapter);
        if (onCreate) {
            list = new ArrayList<>();
            loadData(true);
            onCreate = false;
        }
        getActivity().setTitle(String.format("%s", mVehicleName));
        return view;
    }

    BraceletStudents braceletStudents;

    /**
     * With init true, the thread reads the cached mapping, then requests a fresh one, and a
     * successful result overwrites both the file and the field. successDownload lives on the
     * Runnable so the callbacks and the sleep loop share it. With init false, only the service is
     * created.
     */
    private void loadData(boolean init) {
        Thread thread = new Thread(new Runnable() {
            boolean successDownload = false;

            @Override
            public void run() {
                if (init) {
                    String json = InternalStorageUtils.readFromFile("braceletStudents");
                    if (json != null) {
                        braceletStudents = JsonUtils.fromJson(json, BraceletStudents.class);
                    }
                    DataClient
                            .init(mListener)
                            .getBraceletStudents(new DataClient.OnGetBraceletStudents() {
                                @Override
                                public void done(boolean success, BraceletStudents bs) {
                                    successDownload = success;
                                    if (success) {
                                        InternalStorageUtils.writeToFile("braceletStudents", JsonUtils.toJson(bs));
                                        braceletStudents = bs;
                                    }
                                }
                            });
                }

                // A new service is created on each loadData call, given the activity and the
                // adapter; onDetach stops its scan.
                braceletService = new BraceletService(mListener, mRecyclerViewAdapter);
                // The periodic refresh runs from the initial loader thread, even with no mapping yet.
                if (init) {
                    // Refresh periodically: 8 h after a successful download, otherwise 5 min or 1 h
                    while (true) {
                        try {
                            // Sleep lengths are in milliseconds: 8 × 3600000 = 28,800,000 for
                            // eight hours, which still fits in an int. An interrupt is only logged
                            // and the loop goes straight on to the next request.
                            if (successDownload)
                                Thread.sleep(8 * 3600000);
                            else {
                                if (braceletStudents == null)
                                    Thread.sleep(5 * 60000);
                                else
                                    Thread.sleep(3600000);
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // Each cycle re-fetches the mapping; this result sets the next sleep
                        // length, and on failure the length depends on whether any mapping is
                        // already held.
                        DataClient.init(mListener)
                                .getBraceletStudents(new DataClient.OnGetBraceletStudents() {
                                    @Override
                                    public void done(boolean success, BraceletStudents bs) {
                                        successDownload = success;
                                        if (success) {
                                            InternalStorageUtils.writeToFile("braceletStudents", JsonUtils.toJson(bs));
                                            braceletStudents = bs;
                                        }
                                    }
                                });
                    }
                }
            }
        });
        // As a daemon thread it does not keep the process alive.
        thread.setDaemon(true);
        thread.start();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a context that does not implement OnListFragmentInteractionListener fails
        // at once with a RuntimeException.
        if (context instanceof OnListFragmentInteractionListener) {
            mListener = (MainActivity) context;
        } else {
            throw new RuntimeException(context + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // With mListener cleared, later updateList calls return early; the scan is stopped only if
        // the loader thread has already created the service.
        mListener = null;
        if (braceletService != null) {
            braceletService.stopScan();
        }
    }

    public class BraceletStudentRecyclerViewAdapter extends RecyclerView.Adapter<BraceletStudentRecyclerViewAdapter.ViewHolder> {

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.student_bracelet_item, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            holder.setView(list.get(position));
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        /**
         * Rebuilds the list from the full collection it is given rather than merging; all work,
         * including the alert bookkeeping, runs on the UI thread.
         */
        public void updateList(final Collection<BraceletFound> braceletFound) {
            if (mListener == null) return;
            mListener.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    list.clear();
                    clearAboveList(braceletFound);
                    for (BraceletFound bf : braceletFound) {
                        Bracelet bracelet = bf.bracelet;
                        // Without a mapping every bracelet is named "Unknown", and its above-limit
                        // state is neither recomputed nor alerted on.
                        if (braceletStudents != null) {
                            bracelet.Name = braceletStudents.Students.containsKey(bracelet.Id) ? braceletStudents.Students.get(bracelet.Id) : "Unknown";
                            bracelet.tempUnit = braceletStudents.TempUnit;
                            // The reading is compared with getTempLimitInCelsius using strict
                            // greater-than, so a reading equal to the limit is not flagged.
                            bracelet.setIsAboveLimit(bracelet.Temp > braceletStudents.getTempLimitInCelsius());
                            if (bracelet.isAboveLimit()) {
                                addToAboveList(bracelet);
                            } else {
                                removeFromAboveList(bracelet);
                            }
                        } else {
                            bracelet.Name = "Unknown";
                        }
                        list.add(bracelet);
                    }
                    // The count covers every detected bracelet, including unknown ones; the
                    // natural-order sort runs after counting and before the redraw.
                    topMessageLabel.setText(String.format("Number of students on board: %s", list.size()));
                    Collections.sort(list);
                    notifyDataSetChanged();
                }
            });
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public final View mView;
            public final TextView mNameView;
            public final TextView mStatusView;
            public Bracelet mItem;

            public ViewHolder(View view) {
                super(view);
                mView = view;
                mNameView = (TextView) view.findViewById(R.id.textViewName);
                mStatusView = (TextView) view.findViewById(R.id.textViewTemp);
            }

            /**
             * Both text colors are set on every bind because holders are recycled between flagged
             * and normal bracelets.
             */
            public void setView(Bracelet bracelet) {
                this.mItem = bracelet;
                mNameView.setText(mItem.Name);
                mStatusView.setText(mItem.getTempPresentation());
                if (mItem.isAboveLimit()) {
                    mNameView.setTextColor(COLOR_RED);
                    mStatusView.setTextColor(COLOR_RED);
                } else {
                    mNameView.setTextColor(Color.parseColor("#424242"));
                    mStatusView.setTextColor(Color.parseColor("#424242"));
                }
            }
        }
    }

}
