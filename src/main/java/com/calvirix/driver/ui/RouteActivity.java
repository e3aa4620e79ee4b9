/*
 * Shows the saved vehicle's routes in a swipe-refreshable list and opens the stops screen for a
 * tapped route. onCreate closes the screen when no vehicle is saved. Otherwise it wires the list
 * to an adapter that reads the activity's routes field, then calls loadData. loadData re-reads the
 * routes from the application object, sorts them and switches a loading or empty overlay. While
 * the activity is resumed, an ACTION_REFRESH_ROUTES broadcast reruns loadData; swipe-to-refresh
 * only asks the application to download again, and the list itself changes only when loadData
 * runs.
 */
package com.calvirix.driver.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.calvirix.driver.R;
import com.calvirix.driver.WliDriverApplication;
import com.calvirix.driver.models.Route;
import com.calvirix.driver.models.Routes;
import com.calvirix.driver.models.Vehicles;
import com.calvirix.driver.utils.BroadcastReceiverBase;
import com.calvirix.driver.utils.PreferenceUtil;

public class RouteActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {
    
    RecyclerView listView;
    /**
     * The list the adapter reads at every bind and count; loadData replaces it with whatever the
     * application returns, which may be null.
     */
    Routes routes;
    /**
     * Read only in onCreate, to decide whether the screen may open at all.
     */
    Vehicles.Vehicle selectedVehicle;

    private TextView textView_loading_routes;
    private ProgressBar progressBar_loading_routes;
    /**
     * Overlay holding the loading text and progress bar, shown whenever there are no routes to
     * list.
     */
    private View view_loading_routes;

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RoutesRecyclerViewAdapter mRecyclerViewAdapter;

    /**
     * Action the receiver below is registered for between onResume and onPause.
     */
    public static final String ACTION_REFRESH_ROUTES = "refresh_routes";
    public static final String ACTION_ACTIVE_ROUTE_CHANGED = "active_route_changed";

    /**
     * Reloads from the application's current routes whenever the refresh action is broadcast.
     */
    BroadcastReceiverBase onRefreshRouteData = new BroadcastReceiverBase() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadData(false);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_route);

        EdgeToEdge.enable(this);

        // Pads the content root by the system-bar insets so nothing draws under them, paints the
        // padding area with the dark primary colour and keeps status-bar icons light. The insets
        // are returned unconsumed so child views still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(getWindow().getDecorView().findViewById(android.R.id.content), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            v.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
            WindowInsetsControllerCompat windowInsetsController = WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());
            if (windowInsetsController != null) {
                windowInsetsController.setAppearanceLightStatusBars(false);
            }
            return insets;
        });

        mSwipeRefreshLayout = (SwipeRefreshLayout)findViewById(R.id.swipe_container);
        mSwipeRefreshLayout.setOnRefreshListener(this);

        this.selectedVehicle = PreferenceUtil.getSelectedVehicle();

        // Leaving before the views and adapter are set up means loadData never runs on this
        // instance.
        if (this.selectedVehicle == null) {
            finish();
            return;
        }

        this.view_loading_routes = findViewById(R.id.view_loading_routes);
        this.textView_loading_routes = findViewById(R.id.textView_loading_routes);
        this.progressBar_loading_routes = findViewById(R.id.progressBar_loading_routes);

        // Keeps the overlay up until loadData decides between the list, an empty message or a
        // loading spinner.
        this.view_loading_routes.setVisibility(View.VISIBLE);

        listView = findViewById(R.id.list);

        Context context = listView.getContext();
        listView.setLayoutManager(new LinearLayoutManager(context));
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(context,
                DividerItemDecoration.VERTICAL);
        listView.addItemDecoration(dividerItemDecoration);

        // Gives the adapter a non-null object to count until loadData replaces it a few lines
        // below.
        routes = new Routes();
        mRecyclerViewAdapter = new RoutesRecyclerViewAdapter();

        listView.setAdapter(mRecyclerViewAdapter);

        // Must follow setAdapter, because loadData calls notifyDataSetChanged on
        // mRecyclerViewAdapter.
        this.loadData(true);

        this.setTitle("Routes");
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRefresh() {
        WliDriverApplication.getApp().forceDownloadRoutes();
        mSwipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.route_menu, menu);
        // The scanner item is hidden unless the RFID reader preference is on; the null check
        // covers a menu without that item.
        if (!PreferenceUtil.isEnableRFIDReader()) {
            MenuItem scannerMenu = menu.findItem(R.id.menu_scanner);
            if (scannerMenu != null) {
                scannerMenu.setVisible(false);
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Up closes the screen; super still runs for every item.
        if (id == android.R.id.home) {
            finish();
        } else if (id == R.id.menu_scanner) {
            Intent intent = new Intent(this, RFIDScannerActivity.class);
            startActivity(intent);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Three outcomes: with routes, the overlay hides and the list is sorted; with none and a
     * successful fetch reported, the overlay shows "no routes today" without a spinner; with none
     * and no success yet, it shows the loading text and spinner. The isForce argument does not
     * change which of these happens.
     */
    void loadData(boolean isForce) {
        routes = WliDriverApplication.getApp().getRoutes();

        if (routes == null || routes.routes == null || routes.routes.size() == 0) {
            this.view_loading_routes.setVisibility(View.VISIBLE);
            if (WliDriverApplication.getApp().isGetRouteSuccess()) {
                this.textView_loading_routes.setText(R.string.no_routes_today);
                this.progressBar_loading_routes.setVisibility(View.GONE);
            } else {
                this.textView_loading_routes.setText(R.string.loading_routes);
                this.progressBar_loading_routes.setVisibility(View.VISIBLE);
            }
        } else {
            this.view_loading_routes.setVisibility(View.GONE);
            routes.sort();
        }

        // Runs in every case, so a null or empty result also clears rows, since getItemCount then
        // returns 0.
        mRecyclerViewAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPause, so refresh broadcasts are received only while the activity is in
        // the foreground.
        onRefreshRouteData.register(RouteActivity.ACTION_REFRESH_ROUTES);
    }

    @Override
    protected void onPause() {
        super.onPause();
        onRefreshRouteData.unRegister();
    }

    /**
     * Holds no data of its own; it always reads the outer routes field, so reassigning that field
     * and notifying is how the list refreshes.
     */
    public class RoutesRecyclerViewAdapter extends RecyclerView.Adapter<RoutesRecyclerViewAdapter.ViewHolder> {;

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.route_item, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            // Reached only when getItemCount is above zero, so routes and its list are non-null
            // here.
            holder.setViews(routes.routes.get(position));
        }

        @Override
        public int getItemCount() {
            if (routes != null && routes.routes != null) {
                return routes.routes.size();
            }
            return 0;
        }

        /**
         * Caches the row's views; mItem is the route bound last, which the row's click listener
         * reads.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            public final View mView;
            public final TextView mNameField;
            public final TextView mStartTimeField;
            public final TextView mTotalDistanceAndStops;
            final View mViewStudents;
            public final TextView mStudentCountField;
            final View mCompleteView;
            final TextView mCompleteStatusField;
            final TextView mCompleteTimeField;
            public Route mItem;

            public ViewHolder(View view) {
                super(view);
                mView = view;

                mNameField = view.findViewById(R.id.tv_name);
                mStartTimeField = view.findViewById(R.id.tv_start_time);
                mTotalDistanceAndStops = view.findViewById(R.id.tv_total_distance_and_stops);

                mViewStudents = view.findViewById(R.id.view_students);
                mStudentCountField = view.findViewById(R.id.studentCount);

                mCompleteView = view.findViewById(R.id.view_complete);
                mCompleteStatusField = view.findViewById(R.id.tv_status_title);
                mCompleteTimeField = view.findViewById(R.id.tv_complete_time);
            }

            public void setViews(Route item) {
                mItem = item;
                mNameField.setText(mItem.RouteName);
                mStartTimeField.setText(String.format("Scheduled - %s", mItem.getStartTime()));
                // The plural "s" is added only for a non-km unit and a distance above 1. For
                // example, 5 with unit "mile" and 3 stops gives "Total Distance: 5 miles, Stops:
                // 3", while 1 "mile" or 5 "km" get no "s".
                mTotalDistanceAndStops.setText(String.format("Total Distance: %s %s%s, Stops: %s",
                        mItem.TotalDistance,
                        mItem.DistanceUnit,
                        (mItem.DistanceUnit.equalsIgnoreCase("km") || mItem.TotalDistance <= 1) ? "" : "s",
                        mItem.Stops.size()));

                // Shown only with the school-bus preference, as picked-up over assigned, for
                // example "3/10".
                if (PreferenceUtil.isEnableSchoolBus()) {
                    mViewStudents.setVisibility(View.VISIBLE);
                    mStudentCountField.setText(String.format("%s/%s", mItem.getStudentPickedUpCount(), mItem.getStudentAssignedCount()));
                } else {
                    mViewStudents.setVisibility(View.GONE);
                }

                // Rows are recycled, so both views are made visible again before the status branch
                // below may hide one of them.
                mCompleteView.setVisibility(View.VISIBLE);
                mCompleteTimeField.setVisibility(View.VISIBLE);

                // Status: 2 = completed, 1 = scheduled, 0 = in progress
                if (mItem.Status == Route.RouteStatus.Complete){
                    mCompleteStatusField.setText("Completed");
                    mCompleteStatusField.setTextColor(Color.parseColor("#76d672"));
                    mCompleteTimeField.setText(mItem.getCompletedTime());
                } else if (mItem.Status == Route.RouteStatus.Scheduled) {
                    mCompleteStatusField.setText("Scheduled");
                    mCompleteStatusField.setTextColor(Color.parseColor("#808080"));
                    mCompleteTimeField.setText(mItem.getScheduledTime());
                } else if (mItem.Status == Route.RouteStatus.InProgress) {
                    mCompleteStatusField.setText("In progress");
                    mCompleteStatusField.setTextColor(Color.parseColor("#808080"));
                    mCompleteTimeField.setVisibility(View.GONE);
                } else {
                    // Any other status hides the whole status block.
                    mCompleteView.setVisibility(View.GONE);
                }

                // Set again on each bind; it stores the tapped route in the application before
                // StopsActivity starts.
                mView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        WliDriverApplication.getApp().setSelectedRoute(mItem);
                        startActivity(new Intent(RouteActivity.this, StopsActivity.class));
                    }
                });
            }
        }
    }
}
