/*
 * Shows the stops of the route currently selected in the application object as a vertical list,
 * one row per stop, and opens a stop's detail screen when its row is tapped. onCreate reads the
 * selected route once and closes the screen if there is none. The adapter reads the activity's
 * route field on every bind and count, so reassigning that field in the broadcast receiver and
 * calling notifyDataSetChanged is how the list refreshes. The receiver is registered in onResume
 * and unregistered in onPause, so refreshes arrive only while the screen is in the foreground. The
 * options menu offers back navigation and, when enabled in preferences, an RFID scanner screen.
 */
package com.calvirix.driver.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calvirix.driver.R;
import com.calvirix.driver.WliDriverApplication;
import com.calvirix.driver.models.Route;
import com.calvirix.driver.models.Stop;
import com.calvirix.driver.models.StopStatus;
import com.calvirix.driver.utils.BroadcastReceiverBase;
import com.calvirix.driver.utils.PreferenceUtil;

public class StopsActivity extends AppCompatActivity {
    /**
     * Intent extra key under which a stop's Index (not its adapter position) is passed to
     * StopDetailsActivity; the receiving screen must read the same key.
     */
    public static final String EXTRA_STOP_INDEX = "com.calvirix.driver.stopindex";

    RecyclerView listView;
    private StopsRecyclerViewAdapter mRecyclerViewAdapter;
    /**
     * Route shown by the list; the adapter dereferences its Stops on every count and bind, so it
     * must be non-null while the adapter is attached.
     */
    Route route;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stops);
        // Edge-to-edge drawing lets content extend behind the system bars; the insets listener
        // below restores padding so rows are not hidden under them.
        EdgeToEdge.enable(this);

        View mainView = getWindow().getDecorView().findViewById(android.R.id.content);

        // Each insets pass pads the content root by the system bar sizes, fills that padding with
        // the dark primary color, and turns off light status-bar appearance so the icons stay
        // readable over it. Returning the insets unconsumed lets child views still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(mainView, (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            v.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
            WindowInsetsControllerCompat controller = WindowCompat
                    .getInsetsController(getWindow(), getWindow().getDecorView());
            if (controller != null) {
                controller.setAppearanceLightStatusBars(false);
            }
            return insets;
        });

        // Without a selected route there is nothing to list, so the screen finishes and returns
        // before the RecyclerView and adapter are set up.
        route = WliDriverApplication.getApp().getSelectedRoute();
        if (route == null) {
            finish();
            return;
        }
        listView = (RecyclerView) findViewById(R.id.list);
        Context context = listView.getContext();
        listView.setLayoutManager(new LinearLayoutManager(context));
        listView.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));
        mRecyclerViewAdapter = new StopsRecyclerViewAdapter();
        listView.setAdapter(mRecyclerViewAdapter);
        setTitle(route.RouteName);
        // Relies on the theme supplying an action bar; the up arrow it enables is handled by the
        // android.R.id.home branch in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Listens for the "refresh_routes" broadcast while visible; pairing this with unRegister
        // in onPause keeps registration balanced across every resume and pause.
        onRefreshRouteData.register("refresh_routes");
    }

    @Override
    protected void onPause() {
        super.onPause();
        onRefreshRouteData.unRegister();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.route_menu, menu);
        // The scanner entry is shown only if the RFID reader preference was on when the menu was
        // built, which is what makes the menu_scanner branch in onOptionsItemSelected reachable.
        if (!PreferenceUtil.isEnableRFIDReader()) {
            MenuItem menuItem = menu.findItem(R.id.menu_scanner);
            if (menuItem != null) {
                menuItem.setVisible(false);
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up navigation just finishes this screen instead of navigating to a parent; both branches
        // still return the superclass result.
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else if (item.getItemId() == R.id.menu_scanner) {
            startActivity(new Intent(this, RFIDScannerActivity.class));
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Refresh path: re-reads the selected route from the application and redraws all rows. Only a
     * non-null route triggers the redraw.
     */
    BroadcastReceiverBase onRefreshRouteData = new BroadcastReceiverBase() {
        @Override
        public void onReceive(Context context, Intent intent) {
            route = WliDriverApplication.getApp().getSelectedRoute();
            if (route != null) {
                mRecyclerViewAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * The adapter keeps no list of its own: the count and each row come straight from route.Stops
     * at call time, so the order of Stops is the displayed order and a position is a direct index
     * into it.
     */
    public class StopsRecyclerViewAdapter extends RecyclerView.Adapter<StopsRecyclerViewAdapter.ViewHolder> {

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.stop_item, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            holder.setViews(route.Stops.get(position));
        }

        @Override
        public int getItemCount() {
            return route.Stops.size();
        }

        /**
         * Caches the row's views, looked up once per inflated stop_item layout; holders are
         * recycled across stops, so setViews resets visibility and text for the stop being bound.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            public final View mView;
            public final TextView mNameField;
            public final TextView mActualDelayField;
            public final TextView mPlannedArrivalTimeField;
            public final TextView mAddressFiled;
            public final ImageView mRouteIcon;
            public final View mRouteLineTop;
            public final View mRouteLineBottom;
            public final ImageView mImageViewOpenNav;
            public final TextView mStatusTitleField;
            public final TextView mStatusTimeField;
            final View mViewStudents;
            public final TextView mStudentCountField;
            public Stop mItem;

            public ViewHolder(View view) {
                super(view);
                mView = view;
                mNameField = (TextView) view.findViewById(R.id.tv_name);
                mPlannedArrivalTimeField = (TextView) view.findViewById(R.id.tv_planned_arrival_time);
                mActualDelayField = (TextView) view.findViewById(R.id.tv_delay_time);
                mAddressFiled = (TextView) view.findViewById(R.id.tv_address);
                mRouteIcon = (ImageView) view.findViewById(R.id.route_imageView);
                mRouteLineTop = view.findViewById(R.id.routeLineTop);
                mRouteLineBottom = view.findViewById(R.id.routeLineBottom);
                mImageViewOpenNav = (ImageView) view.findViewById(R.id.imageViewOpenNav);
                mStatusTitleField = (TextView) view.findViewById(R.id.tv_status_title);
                mStatusTimeField = (TextView) view.findViewById(R.id.tv_status_time);
                mViewStudents = view.findViewById(R.id.view_students);
                mStudentCountField = view.findViewById(R.id.studentCount);
            }

            int dp2px(int dps) {
                return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dps, getResources().getDisplayMetrics());
            }

            public void setViews(Stop item) {
                mItem = item;
                mNameField.setText(mItem.Name);
                // The first stop's planned time is worded as the route start, others as an
                // arrival; the departed branch further down can replace this text with the actual
                // arrival time.
                if (mItem.isFirst()) {
                    mPlannedArrivalTimeField.setText(String.format("Scheduled start time %s", mItem.getPlannedArrivalTime()));
                } else {
                    mPlannedArrivalTimeField.setText(String.format("Scheduled arrival at %s", mItem.getPlannedArrivalTime()));
                }
                // The delay line is visible only for a delayed stop that was not missed; its text
                // is filled in by the DELAY, ARRIVED_LATE and DEPARTURE_LATE branches below.
                mActualDelayField.setVisibility(mItem.isHasDelay() && !mItem.isMissed() ? View.VISIBLE : View.GONE);
                mAddressFiled.setText(String.format("%s", mItem.Address));
                // Student counts appear only in school-bus mode. The picked-up and dropped-off
                // lines are appended only when nonzero, e.g. 12 assigned, 5 picked up and 0
                // dropped off gives "Assigned Students: 12" followed by a "Picked Up: 5" line.
                if (PreferenceUtil.isEnableSchoolBus()) {
                    mViewStudents.setVisibility(View.VISIBLE);
                    mStudentCountField.setText(String.format("Assigned Students: %s%s%s",
                            mItem.assignedStudents.size(),
                            mItem.pickedUpStudents.size() > 0 ? "\nPicked Up: " + mItem.pickedUpStudents.size() : "",
                            mItem.droppedOffStudents.size() > 0 ? "\nDropped Off: " + mItem.droppedOffStudents.size() : ""
                    ));
                } else {
                    mViewStudents.setVisibility(View.GONE);
                }
                // Default connector color; the delay, late and missed cases below switch it to a
                // single alternate color, and whichever value remains colors both connector
                // segments of this row.
                int routeLineColor = Color.parseColor("#2a7ce5");
                // Stays null when no branch matches, and setImageDrawable(null) then leaves the
                // route icon empty.
                Drawable drawable = null;
                // Status groups are tested in the order next, planned, arrived, departed, missed;
                // the first predicate that holds picks the branch, and inside a group the exact
                // Status picks the icon, title and time.
                if (mItem.isNext()) {
                    mStatusTitleField.setVisibility(View.GONE);
                    // NEXT shows only the planned time; DELAY adds an "ETA" title with the
                    // estimated time and fills in the delay text.
                    if (mItem.Status == StopStatus.NEXT) {
                        drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_black_circle_empty_24dp, null);
                        mStatusTimeField.setText(String.format("%s", mItem.getPlannedArrivalTime()));
                    } else if (mItem.Status == StopStatus.DELAY) {
                        drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_black_circle_empty_delay_24dp, null);
                        routeLineColor = Color.parseColor("#ff0000");
                        mActualDelayField.setText("Delayed: " + mItem.delayToString());
                        mStatusTitleField.setVisibility(View.VISIBLE);
                        mStatusTitleField.setText("ETA");
                        mStatusTimeField.setText(String.format("%s", mItem.getETATime()));
                    }
                } else if (mItem.isPlanned()) {
                    drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_black_circle_empty_24dp, null);
                    mStatusTitleField.setVisibility(View.GONE);
                    mStatusTimeField.setText(String.format("%s", mItem.getPlannedArrivalTime()));
                } else if (mItem.isArrived()) {
                    mStatusTitleField.setVisibility(View.VISIBLE);
                    mStatusTitleField.setText("Arrived at");
                    mStatusTimeField.setText(String.format("%s", mItem.getActualArrivalTime()));
                    // An on-time arrival keeps the default line color; a late arrival switches it
                    // and fills in the delay text.
                    if (mItem.Status == StopStatus.ARRIVED) {
                        drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_circle_arrival, null);
                    } else if (mItem.Status == StopStatus.ARRIVED_LATE) {
                        drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_circle_arrival_late, null);
                        routeLineColor = Color.parseColor("#ff0000");
                        mActualDelayField.setText("Delayed: " + mItem.delayToString());
                    }
                } else if (mItem.isDeparted()) {
                    mStatusTitleField.setVisibility(View.VISIBLE);
                    // The stop with Index 0 is labeled as the route start instead of a departure.
                    if (mItem.Index == 0) {
                        mStatusTitleField.setText("Started at");
                    } else {
                        mStatusTitleField.setText("Departed at");
                    }
                    mStatusTimeField.setText(String.format("%s", mItem.getDepartureTime()));
                    // For every stop except the first, the planned-arrival line set at the top is
                    // overwritten with the actual arrival time once the stop is departed.
                    if (!mItem.isFirst()) {
                        mPlannedArrivalTimeField.setText(String.format("Actual arrival time %s", mItem.getActualArrivalTime()));
                    }
                    if (mItem.Status == StopStatus.DEPARTURE) {
                        drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_circle_with_vi, null);
                    } else if (mItem.Status == StopStatus.DEPARTURE_LATE) {
                        drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_circle_with_vi_red, null);
                        routeLineColor = Color.parseColor("#ff0000");
                        mActualDelayField.setText("Delayed: " + mItem.delayToString());
                    }

                } else if (mItem.isMissed()) {
                    // A missed stop shows the word "Missed" in place of a time and hides the
                    // status title.
                    drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_circle_with_x, null);
                    routeLineColor = Color.parseColor("#ff0000");
                    mStatusTitleField.setVisibility(View.GONE);
                    mStatusTimeField.setText("Missed");
                }
                mRouteLineTop.setBackgroundColor(routeLineColor);
                mRouteLineBottom.setBackgroundColor(routeLineColor);
                // The first stop hides the top segment and the last stop hides the bottom one,
                // using INVISIBLE rather than GONE so the icon keeps its place; a stop that is
                // both first and last takes the first branch.
                if (mItem.isFirst()) {
                    mRouteLineTop.setVisibility(View.INVISIBLE);
                    mRouteLineBottom.setVisibility(View.VISIBLE);
                } else if (mItem.isLast(route)) {
                    mRouteLineTop.setVisibility(View.VISIBLE);
                    mRouteLineBottom.setVisibility(View.INVISIBLE);
                } else {
                    mRouteLineTop.setVisibility(View.VISIBLE);
                    mRouteLineBottom.setVisibility(View.VISIBLE);
                }
                mRouteIcon.setImageDrawable(drawable);
                mImageViewOpenNav.setVisibility(View.VISIBLE);
                // The listener is reattached on each bind and reads mItem when clicked, so it
                // opens details for whichever stop is currently bound to this holder.
                mView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(StopsActivity.this, StopDetailsActivity.class);
                        intent.putExtra(EXTRA_STOP_INDEX, mItem.Index);
                        startActivity(intent);
                    }
                });
            }
        }
    }
}
