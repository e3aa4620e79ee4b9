/*
 * Shows the details of one stop on the app's selected route, chosen by an index in the launching
 * intent's extras. onCreate resolves the stop and binds every view field, then setUI fills them,
 * choosing visibility from the school bus preference, the stop's status and whether an actual
 * arrival time exists. The navigate button asks for confirmation through ShowAlertDialogCustom
 * and, on OK, starts a view intent with a geo: URI. When the school bus preference is on, the
 * inner adapter lists the students extracted from the stop, and each row reads the shared students
 * and stop fields.
 */
package com.calvirix.driver.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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

import com.calvirix.driver.R;
import com.calvirix.driver.WliDriverApplication;
import com.calvirix.driver.models.Stop;
import com.calvirix.driver.models.StopStatus;
import com.calvirix.driver.models.Student;
import com.calvirix.driver.utils.PreferenceUtil;
import com.calvirix.driver.utils.Utils;

import java.util.List;

public class StopDetailsActivity extends AppCompatActivity {

    public TextView mNameField;
    public TextView mAddressFiled;
    public TextView mPlannedArrivalTimeField;

    public TextView mStatusTimeField;
    public TextView mStatusTitleField;

    Button btnOpenNavigateApp;
    TextView mActualArrivalTitleField;

    TextView mActualArrivalTimeField;
    TextView mOrderSizeField;

    View mViewActual;
    View mViewStatus;
    View mViewOrderSize;

    /**
     * The route's stop at the index passed in, read by setUI, by the navigation callback and by
     * every student row binding.
     */
    Stop stop;
    RecyclerView listView;
    TextView mNotesTilteField;
    TextView mNotesField;
    /**
     * Filled in onCreate only when the school bus preference is on; the adapter reads it directly,
     * so it must be set before setUI attaches the adapter.
     */
    List<Student> students;
    StudentRecyclerViewAdapter mRecyclerViewAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_stop_details);

        // The listener pads the content view by the system bar insets so the layout is not drawn
        // under the status or navigation bars, and returns the insets so children still receive
        // them.
        EdgeToEdge.enable(this);

        ViewCompat.setOnApplyWindowInsetsListener(getWindow().getDecorView().findViewById(android.R.id.content), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            // The padded strip behind the bars shows the dark primary color; passing false for
            // light status bars keeps the status bar icons light so they stay visible on that
            // color.
            v.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
            WindowInsetsControllerCompat controller = WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());
            if (controller != null) {
                controller.setAppearanceLightStatusBars(false);
            }
            return insets;
        });

        // When the extra is absent the index falls back to 0, the route's first stop.
        int stopIndex = getIntent().getExtras().getInt("com.calvirix.driver.stopindex", 0);
        stop = WliDriverApplication.getApp().getSelectedRoute().Stops.get(stopIndex);
        if (PreferenceUtil.isEnableSchoolBus())
            students = Student.extractStudents(stop);
        this.setTitle(stop.Name);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //screen design
        mViewActual = findViewById(R.id.view_actual);
        mViewStatus = findViewById(R.id.view_status);
        mViewOrderSize = findViewById(R.id.view_order_size);
        mPlannedArrivalTimeField = (TextView) findViewById(R.id.tv_planned_arrival_time);
        mActualArrivalTitleField = (TextView) findViewById(R.id.tv_actual_title);
        mActualArrivalTimeField = (TextView) findViewById(R.id.tv_actual_time);
        mAddressFiled = (TextView) findViewById(R.id.tv_address);
        mStatusTitleField = (TextView) findViewById(R.id.tv_status_title);
        mStatusTimeField = (TextView) findViewById(R.id.tv_status_time);
        btnOpenNavigateApp = findViewById(R.id.bnt_open_navigate_app);
        mOrderSizeField = (TextView) findViewById(R.id.tv_orderSize);
        mNotesTilteField = (TextView) findViewById(R.id.tv_notes_title);
        mNotesField = (TextView) findViewById(R.id.tv_notes);

        listView = (RecyclerView) findViewById(R.id.list);

        // setUI dereferences every field looked up above, so it has to run after all the
        // findViewById calls.
        setUI();
    }

    void setUI() {

        // In school bus mode the notes title becomes a "Students:" header above the list, and the
        // notes text and order size rows are hidden; otherwise the list is hidden and notes and
        // order size are shown.
        if (PreferenceUtil.isEnableSchoolBus()) {
            listView.setVisibility(View.VISIBLE);
            Context context = listView.getContext();
            listView.setLayoutManager(new LinearLayoutManager(context));
            listView.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));
            mRecyclerViewAdapter =new StudentRecyclerViewAdapter();
            listView.setAdapter(mRecyclerViewAdapter);
            mNotesTilteField.setText("Students:");
            mNotesField.setVisibility(View.GONE);
            mViewOrderSize.setVisibility(View.GONE);
        } else {
            listView.setVisibility(View.GONE);
            mNotesField.setVisibility(View.VISIBLE);
            mNotesTilteField.setText("Notes: ");
            mNotesField.setText(stop.Notes);
            mViewOrderSize.setVisibility(View.VISIBLE);
            // Concatenating with "" turns OrderSize into text, so 12 shows as "12"; an int passed
            // to setText on its own would be read as a string resource id.
            mOrderSizeField.setText("" + stop.OrderSize);
        }

        //actual time
        if (!Utils.isNullOrEmpty(stop.ActualArrivalTime)) {
            mViewActual.setVisibility(View.VISIBLE);
            mActualArrivalTitleField.setVisibility(View.VISIBLE);
            mActualArrivalTimeField.setVisibility(View.VISIBLE);
            mActualArrivalTimeField.setText(String.format("%s", stop.getActualArrivalTime()));
        } else {
            mViewActual.setVisibility(View.GONE);
            mActualArrivalTitleField.setVisibility(View.GONE);
            mActualArrivalTimeField.setVisibility(View.GONE);
        }
        //planed time
        mPlannedArrivalTimeField.setText(String.format(" %s", stop.getPlannedArrivalTime()));
        //address
        mAddressFiled.setText(String.format("%s", stop.Address));

        // MISSED shows the status row with only the word "Missed" and forces the actual row
        // visible. PLANNED, NEXT and ARRIVED hide the status row. Any other status counts as
        // departed and shows "Departed at:" with getDepartureTime().
        if (stop.Status == StopStatus.MISSED) {
            mViewActual.setVisibility(View.VISIBLE);
            mViewStatus.setVisibility(View.VISIBLE);
            mStatusTitleField.setVisibility(View.GONE);
            mStatusTimeField.setText("Missed");
        } else if (stop.Status == StopStatus.PLANNED || stop.Status == StopStatus.NEXT) {
            mViewStatus.setVisibility(View.GONE);
            mStatusTitleField.setVisibility(View.GONE);
            mStatusTimeField.setVisibility(View.GONE);
        } else if (stop.Status == StopStatus.ARRIVED) {
            mViewStatus.setVisibility(View.GONE);
            mStatusTitleField.setVisibility(View.GONE);
            mStatusTimeField.setVisibility(View.GONE);
        } else {
            mViewStatus.setVisibility(View.VISIBLE);
            mStatusTitleField.setVisibility(View.VISIBLE);
            mStatusTimeField.setVisibility(View.VISIBLE);

            mStatusTitleField.setText("Departed at: ");
            mStatusTimeField.setText(String.format("%s", stop.getDepartureTime()));
        }
        //navigate to app btn
        btnOpenNavigateApp.setVisibility(View.VISIBLE);
        // An address of "Out of road", matched after trimming and ignoring case, has no usable
        // street text, so the label shows the coordinates instead; latitude 1.5 and longitude 2.5
        // give "Navigate to [1.5:2.5]".
        String address = stop.Address.trim().equalsIgnoreCase("Out of road") ? String.format("[%s:%s]", stop.Latitude, stop.Longitude) : stop.Address.trim();
        btnOpenNavigateApp.setText(new StringBuilder("Navigate to ").append(address).toString());

        btnOpenNavigateApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowAlertDialogCustom("Open navigation app",
                        getString(R.string.open_navigation_app_message),
                        getResources().getString(R.string.ok),
                        new Runnable() {
                            @Override
                            public void run() {
                                // The geo URI places the point at the coordinates and puts the
                                // URL-encoded label in parentheses after q; latitude 1.5,
                                // longitude 2.5 and address "Main St" give
                                // geo:1.5,2.5?q=(Main%20St), and an out-of-road stop uses
                                // "1.5,2.5" as the label.
                                Uri gmmIntentUri = Uri.parse(String.format("geo:%s,%s?q=(%s)", stop.Latitude, stop.Longitude, Uri.encode(stop.Address.trim().equalsIgnoreCase("Out of road") ? String.format("%s,%s", stop.Latitude, stop.Longitude) : stop.Address.trim())));
                                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                                startActivity(mapIntent);
                            }
                        },
                        getResources().getString(R.string.cancel),
                        new Runnable() {
                            @Override
                            public void run() {//cancel

                            }
                        });
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.route_menu, menu);
        // The scanner entry is hidden when the RFID reader preference is off; the null check
        // covers a menu that lacks the item.
        if (!PreferenceUtil.isEnableRFIDReader()) {
            MenuItem item = menu.findItem(R.id.menu_scanner);
            if (item != null)
                item.setVisible(false);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home id comes from the up arrow enabled in onCreate; finishing returns to the
        // previous screen, and the item is still passed on to super.
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else if (item.getItemId() == R.id.menu_scanner) {
            // Opens the RFID scanner screen; this item is only visible when the reader preference
            // is on.
            Intent intent = new Intent(this, RFIDScannerActivity.class);
            startActivity(intent);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds a dialog that can't be cancelled by tapping outside or pressing back, so only its
     * buttons close it. The positive button is added only when onConfirm is non-null. The negative
     * button is always added, labelled with the cancel string when onCancel is null or empty, and
     * runs onCancelAction only if one was given.
     */
    public void ShowAlertDialogCustom(String title, String msg,
                                      String onC, final Runnable onConfirm,
                                      String onCancel, final Runnable onCancelAction) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this)
                .setTitle(title).setMessage(msg).setCancelable(false);
        if (onConfirm != null) {
            alert.setPositiveButton(onC, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    onConfirm.run();
                }
            });
        }
        alert.setNegativeButton(Utils.isNullOrEmpty(onCancel) ? getString(R.string.cancel) : onCancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (onCancelAction != null)
                    onCancelAction.run();
            }
        });
        alert.create().show();
    }

    /**
     * Binds the activity's students list to rows; it holds no list of its own, so row count and
     * contents always follow the outer students field.
     */
    public class StudentRecyclerViewAdapter
            extends RecyclerView.Adapter<StudentRecyclerViewAdapter.ViewHolder> {

        public StudentRecyclerViewAdapter() {
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because the RecyclerView adds the row view itself.
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.students_item, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            // The position indexes straight into students, so rows are in the same order as the
            // list.
            Student s = students.get(position);
            holder.setViews(s);
        }

        @Override
        public int getItemCount() {
            return students.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            final View mView;
            public final TextView mStatusTitleField;
            public final TextView mNameField;
            public Student mItem;

            public ViewHolder(View view) {
                super(view);
                mView = view;
                mNameField = (TextView) view.findViewById(R.id.tv_name);
                mStatusTitleField = (TextView) view.findViewById(R.id.tv_status_title);
            }


            /**
             * Clears the status text first so a recycled row does not keep the previous student's
             * label, then shows "Picked Up" in green for PICKED or "Dropped Off" in red for
             * DROPPED.
             */
            public void setViews(Student item) {
                mItem = item;
                mNameField.setText(item.name);
                mStatusTitleField.setText("");
                if (mItem.status == Student.StudentStatus.ASSIGNED) {
                    Utils.isNullOrEmpty(stop.DepartureTime);
                }
                if (mItem.status == Student.StudentStatus.PICKED) {
                    mStatusTitleField.setTextColor(Color.parseColor("#76d672"));
                    mStatusTitleField.setText("Picked Up");

                }
                if (mItem.status == Student.StudentStatus.DROPPED) {
                    mStatusTitleField.setTextColor(Color.RED);
                    mStatusTitleField.setText("Dropped Off");

                }

            }
        }
    }
}
