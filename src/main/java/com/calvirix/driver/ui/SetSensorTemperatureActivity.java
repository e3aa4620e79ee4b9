/*
 * Lists the selected unit's sensor alarm settings, lets the user edit each one in a dialog, and
 * sends all of them back to the server. onCreate fetches the settings through DataClient into
 * list, then updateUI attaches the adapter, which binds rows from that list and writes dialog
 * edits directly into the shared SensorSettings objects. saveSettings serialises every entry,
 * sends it on a worker thread, and compares the server's reply with what was sent, matching by id.
 * Entries the server returned differently go back to the adapter as diffs and are drawn red; when
 * nothing differs, the activity finishes with RESULT_OK.
 */
package com.calvirix.driver.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.annotation.NonNull;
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
import com.calvirix.driver.models.AppMode;
import com.calvirix.driver.models.SensorSettings;
import com.calvirix.driver.models.TemperatureSettingsForm;
import com.calvirix.driver.utils.JsonUtils;
import com.calvirix.driver.utils.PreferenceUtil;
import com.calvirix.driver.utils.Utils;
import com.calvirix.driver.webservice.DataClient;

import java.util.ArrayList;
import java.util.List;

public class SetSensorTemperatureActivity extends AppCompatActivity {

    /**
     * Holds the settings shown and sent on save; it is filled by the load callback and replaced by
     * the server's reply after a save.
     */
    List<SensorSettings> list;
    RecyclerView recyclerView;
    /**
     * Binds one row per SensorSettings entry and opens an edit dialog on tap; edits mutate the
     * bound objects, so the activity's list sees them without copying.
     */
    public class SetTemperatureRecyclerViewAdapter extends RecyclerView.Adapter<SetTemperatureRecyclerViewAdapter.ViewHolder> {


        private List<SensorSettings> mValues;
        /**
         * Server-returned entries that differed from what was sent; null until a save reports
         * differences, and then used only to choose row colours.
         */
        private List<SensorSettings> diffs;
        /**
         * Swaps in the server's list along with the mismatches; the caller must still call
         * notifyDataSetChanged to redraw.
         */
        public void setValuesAfterUpdateSettings(List<SensorSettings> values, List<SensorSettings> diffs)
        {
            this.diffs = diffs;
            this.mValues = values;
        }
        public SetTemperatureRecyclerViewAdapter(List<SensorSettings> items) {
            mValues = items;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.set_settings_item, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {

            holder.mItem = mValues.get(position);
            // Resets to white first because recycled views may still carry the red from an earlier
            // binding.
            holder.mView.setBackgroundColor(Color.WHITE);
            // Highlight sensors whose settings were not applied by the server
            if(diffs!= null) {
                // Matches by id only, so a row turns red when any diff entry has the same id,
                // whatever its field values.
                for (SensorSettings sensorSettings : diffs) {
                    if (sensorSettings.id.equals(holder.mItem.id)) {
                        holder.mView.setBackgroundColor(Color.RED);
                        break;
                    }
                }
            }


           // In Temperature mode, digital sensors get a "Sensor: " prefix and every other type
           // gets " Tag: "; other modes show the bare name. For example, a digital sensor named
           // Freezer shows "Sensor: Freezer".
           holder.mNameView.setText(String.format("%s%s",PreferenceUtil.getAppMode()==AppMode.Temperature?holder.mItem.sensorType.equals("digital") ?"Sensor: ":" Tag: ":"",holder.mItem.name));
            holder.mCheckBoxEnableView.setChecked(!holder.mItem.disableAlarm);
            // The checkbox shows whether the alarm is enabled, the inverse of disableAlarm; the
            // blue tint marks enabled and light grey marks disabled.
            holder.mCheckBoxEnableView.setTextColor(holder.mCheckBoxEnableView.isChecked() ?Color.parseColor("#6fabff") : Color.LTGRAY);
            holder.mCheckBoxEnableView.setButtonTintList(ColorStateList.valueOf(holder.mCheckBoxEnableView.isChecked() ?Color.parseColor("#6fabff") : Color.LTGRAY));
            // A missing limit leaves both its value and its unit blank. For example, with no low
            // limit, a high limit of 8 and a timeout of 30, this gives "Low Limit: , High Limit:
            // 8<unit>, Timeout Alert: 30 min".
            String strLowHeightLimits = String.format("Low Limit: %s%s, High Limit: %s%s, Timeout Alert: %s min",holder.mItem.hasLowLimit ? (holder.mItem.tempLowLimit) : "",holder.mItem.hasLowLimit ? (PreferenceUtil.getTempUnitString()):"",holder.mItem.hasHeightLimit ? (holder.mItem.tempHighLimit): "",holder.mItem.hasHeightLimit ? PreferenceUtil.getTempUnitString():"", holder.mItem.alertTimeout);
            holder.mTextViewLimits.setText(strLowHeightLimits);
            // The name and limits text are greyed out whenever the alarm is disabled.
            holder.mTextViewLimits.setEnabled(holder.mCheckBoxEnableView.isChecked());
            holder.mNameView.setEnabled(holder.mCheckBoxEnableView.isChecked());
            holder.mEditPenView.setImageResource(R.drawable.ic_baseline_edit_24);
            holder.mView.setOnClickListener(view -> {


                // Reads the entry at the position captured when this row was bound, and edits that
                // object in place.
                SensorSettings item = mValues.get(position);
                androidx.appcompat.app.AlertDialog.Builder b = new androidx.appcompat.app.AlertDialog.Builder(SetSensorTemperatureActivity.this);

                LayoutInflater factory = getLayoutInflater();


                View view2 = factory.inflate(R.layout.dlg_temp_settings, null);
                CheckBox checkBoxEnable = view2.findViewById(R.id.checkBoxEnable);
                EditText editTextHightLimit = view2.findViewById(R.id.editTextHightLimit);
                EditText editTextLowLimit = view2.findViewById(R.id.editTextLowLimit);
                EditText editTextTimeOut = view2.findViewById(R.id.editTextTimeOut);

                checkBoxEnable.setChecked(!item.disableAlarm);
                // An empty field means "no limit" and is read back that way when OK is pressed.
                editTextHightLimit.setText((item.hasHeightLimit ? ""+item.tempHighLimit : ""));
                editTextLowLimit.setText(item.hasLowLimit ? ""+item.tempLowLimit :"");
                editTextTimeOut.setText(""+item.alertTimeout);

                editTextHightLimit.setEnabled(checkBoxEnable.isChecked());
                editTextLowLimit.setEnabled(checkBoxEnable.isChecked());
                editTextTimeOut.setEnabled(checkBoxEnable.isChecked());

                // Read-only fields stay disabled; otherwise the checkbox decides the enabled
                // state.
                editTextHightLimit.setEnabled(!item.isReadOnly && checkBoxEnable.isChecked());
                // Read-only entries get an edit-off icon on the right of each field, alongside the
                // disabled state set just above.
                editTextHightLimit.setCompoundDrawablesWithIntrinsicBounds(0, 0, item.isReadOnly? R.drawable.baseline_edit_off_black_18 : 0, 0);

                editTextLowLimit.setEnabled(!item.isReadOnly && checkBoxEnable.isChecked());
                editTextLowLimit.setCompoundDrawablesWithIntrinsicBounds(0, 0, item.isReadOnly? R.drawable.baseline_edit_off_black_18: 0, 0);
                editTextTimeOut.setEnabled(!item.isReadOnly && checkBoxEnable.isChecked());
                editTextTimeOut.setCompoundDrawablesWithIntrinsicBounds(0, 0, item.isReadOnly? R.drawable.baseline_edit_off_black_18 : 0, 0);
                // Toggling the checkbox re-enables or disables the fields only for editable
                // entries, so read-only fields stay locked either way.
                checkBoxEnable.setOnCheckedChangeListener((compoundButton, isChecked) -> {

                    if(!item.isReadOnly)
                    {
                        editTextHightLimit.setEnabled(isChecked);
                        editTextLowLimit.setEnabled(isChecked);
                        editTextTimeOut.setEnabled(isChecked);

                    }
                });


                androidx.appcompat.app.AlertDialog alertDialog = b.setView(view2).setTitle(item.name)
                        .setPositiveButton("OK", (dialogInterface, i) -> {
                            try
                            {
                                // A limit counts as present only when its field has text; an empty
                                // timeout field is read as 0.
                                boolean hasHeightLimit = !Utils.isNullOrEmpty(editTextHightLimit.getText().toString());
                                boolean hasLowLimit = !Utils.isNullOrEmpty(editTextLowLimit.getText().toString());
                                // limitLow receives the parsed high-limit text and is stored in
                                // tempHighLimit, while limitHeight takes the low-limit text and
                                // goes to tempLowLimit.
                                int limitLow =  hasHeightLimit ? Integer.parseInt(editTextHightLimit.getText().toString()):0;
                                int limitHeight = hasLowLimit ?  Integer.parseInt(editTextLowLimit.getText().toString()) : 0;
                                int alertTimeout = Integer.parseInt(Utils.isNullOrEmpty(editTextTimeOut.getText().toString()) ? "0" : editTextTimeOut.getText().toString());

                                // All parsing finishes before any field is assigned, so text that
                                // is not an integer throws first and leaves the entry unchanged.
                                item.hasHeightLimit = hasHeightLimit;
                                item.hasLowLimit = hasLowLimit;
                                item.tempHighLimit = limitLow;
                                item.tempLowLimit = limitHeight;
                                item.alertTimeout = alertTimeout;


                                item.disableAlarm = !checkBoxEnable.isChecked();

                            } catch (Exception e)
                            {

                                // Any parse failure, including a bad timeout value, shows the same
                                // limit-format message.
                                Toast.makeText(SetSensorTemperatureActivity.this,"Invalid Low/High limit format", Toast.LENGTH_LONG).show();
                            }
                            // Rebinds the row whether or not parsing succeeded, so the list
                            // reflects the entry's current values.
                            this.notifyItemChanged(position);
                        }).setNegativeButton("Cancel", null).create();

                alertDialog.show();
            });


        }

        @Override
        public int getItemCount() {
            return mValues.size();
        }

        /**
         * Caches the row's subviews once per inflated view; mItem is the entry most recently bound
         * to it.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            public final View mView;
            public final TextView mNameView;
            public final CheckBox mCheckBoxEnableView;
            public final TextView mTextViewLimits;
            public final ImageView mEditPenView;
            public SensorSettings mItem;
            public ViewHolder(View view) {
                super(view);
                mView = view;
                mNameView = view.findViewById(R.id.textViewStatus);
                mCheckBoxEnableView = view.findViewById(R.id.checkBoxEnable);
                mTextViewLimits = view.findViewById(R.id.textViewLimits);
                mEditPenView = view.findViewById(R.id.edit_pen);
            }

        }
    }


    SetTemperatureRecyclerViewAdapter adapter;
    Button btnSave;
    Button btnDisableAll;
    /**
     * The server's reply from the last save; after a save it also becomes list.
     */
    List<SensorSettings> resultFromServer;

    /**
     * Shared by the load and save steps; each step replaces it with a new dialog, and onDestroy
     * dismisses whichever is current.
     */
    ProgressDialog progressDialog ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_sensor_temperature);

        EdgeToEdge.enable(this);
        // Apply insets for padding and label background color
        ViewCompat.setOnApplyWindowInsetsListener(getWindow().getDecorView().findViewById(android.R.id.content), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());

            // Set padding for edge-to-edge display to avoid overlap with system bars
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);

            // Set label background color (same as the status bar color)
            int statusBarColor = ContextCompat.getColor(this, R.color.colorPrimaryDark);
            v.setBackgroundColor(statusBarColor);

            // Light status bar icons off for the dark background
            WindowInsetsControllerCompat windowInsetsController =
                    WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());
            if (windowInsetsController != null) {
                windowInsetsController.setAppearanceLightStatusBars(false);
            }

            return insets;
        });


        // Without a network there is nothing to load, so the activity closes before showing any
        // dialog.
        if(!Utils.isNetworkAvailable(this))
        {
            Toast.makeText(this, "No Internet Connection",Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // Non-cancelable, so the user cannot interact until the load callback dismisses it.
        progressDialog = ProgressDialog.show(this, "", "Loading...", true, false);
        list = new ArrayList<>();

        DataClient.init(this).getSensorsSettings(PreferenceUtil.getSelectedMdtId(), (success, data) -> {
            if (success)
            {
                for (SensorSettings sensorSettings : data)
                {
                    // Both branches add the entry, so every returned setting is listed whatever
                    // its sensorType.
                    if(sensorSettings.sensorType.equals("digital"))
                    {
                        list.add(sensorSettings);
                    }else {

                        list.add(sensorSettings);
                    }
                }
                // The adapter is created only here, after the data arrives, and the UI work is
                // posted to the UI thread.
                runOnUiThread(() -> {

                    updateUI();
                progressDialog.dismiss();
                });

            } else {
                Toast.makeText(this, "Error while loading data", Toast.LENGTH_SHORT).show();
                progressDialog.dismiss();

                // Closes the screen on a failed load, so no empty editor is shown.
                finish();

            }
        });
        // This check runs after the settings request has already been started.
        if (WliDriverApplication.getApp().getSensors() == null) {
            finish();
            return;
        }
        Window window = this.getWindow();
        window.setStatusBarColor(Color.parseColor("#0051b2"));
        btnSave = findViewById(R.id.btn_save);
        btnDisableAll = findViewById(R.id.btn_disableAll);
        btnSave.setOnClickListener(view -> saveSettings());
        btnDisableAll.setOnClickListener(view ->
        {
            for (SensorSettings sensorSettings : list)
            {
                sensorSettings.disableAlarm = true;
            }
            // Redraws every row so each now shows its alarm as disabled; nothing is sent until
            // Save is pressed.
            adapter.notifyDataSetChanged();
        });

        setTitle("Temp Settings");
    }
    /**
     * Configures the RecyclerView and binds a new adapter to the current list; it is called once
     * the load callback has filled the list.
     */
    void updateUI()
    {
        recyclerView = findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        recyclerView.addItemDecoration(new DividerItemDecoration(recyclerView.getContext(), DividerItemDecoration.VERTICAL));
        adapter = new SetTemperatureRecyclerViewAdapter(list);
        recyclerView.setAdapter(adapter);

    }
    /**
     * Sends every entry in list, not just edited ones, as a single JSON form; the reply decides
     * whether the screen closes or highlights mismatches.
     */
    void saveSettings()
    {
        TemperatureSettingsForm form = new TemperatureSettingsForm();
        form.deviceId = PreferenceUtil.getDeviceId();
        form.driverId = PreferenceUtil.getDriverId();
        for (SensorSettings item : list)
        {
            // The last argument is the enabled flag, the inverse of disableAlarm, and the selected
            // MDT id is attached to each item.
            form.listOfTmeperature.add(new TemperatureSettingsForm.TemperatureSettingsItem(item.sensorType,item.id,PreferenceUtil.getSelectedMdtId(),item.hasLowLimit,item.hasHeightLimit,item.tempLowLimit,item.tempHighLimit,item.alertTimeout,!item.disableAlarm));
        }

        String json = JsonUtils.toJson(form);

        progressDialog = ProgressDialog.show(this, "", "Updating...  Please wait.", true, false);

        // The send and its callback run off the UI thread, which is why the dialogs below are
        // posted back with runOnUiThread.
        new Thread(()->{
            new DataClient().SendUnitsSettings(PreferenceUtil.getSelectedMdtId(), json, (success, data) -> {

                // Skips the dismissal when the activity is already finishing.
                if (!isFinishing() && progressDialog != null) {
                    progressDialog.dismiss();
                }

                if (success) {
                    // Collect sensors whose returned settings differ from what was sent
                    List<SensorSettings> diffs = new ArrayList<>();
                    resultFromServer = data;
                    for (SensorSettings currentSettings : list)
                    {
                        for (SensorSettings temp : resultFromServer)
                        {
                            if (currentSettings.id.equals(temp.id))
                            {
                                // Relies on SensorSettings.equals to decide a mismatch; ids
                                // missing from the reply are never reported.
                                if (!currentSettings.equals(temp))
                                {
                                    // The server's version is stored, not the sent one, so
                                    // highlighted rows show what the server actually holds.
                                    diffs.add(temp);
                                }
                            }
                        }

                    }


                    // From here on, edits and later saves work on the server's objects rather than
                    // the ones that were sent.
                    this.list = resultFromServer;
                    if (diffs.size() == 0) {
                        setResult(RESULT_OK);
                        finish();
                        return;
                    }

                    runOnUiThread(() -> {
                        AlertDialog.Builder b = new AlertDialog.Builder(this);
                        b.setMessage("One or more sensors have not been applied, please try again.")
                                .setNegativeButton("OK", null).show();
                        // The adapter is pointed at the server's list so the red rows and their
                        // text match the reply.
                        adapter.setValuesAfterUpdateSettings(this.resultFromServer, diffs);
                        adapter.notifyDataSetChanged();

                    });


                } else {
                    // A failed send keeps the user's edits in list, so pressing Save again resends
                    // them unchanged.
                    runOnUiThread(() -> {
                        AlertDialog.Builder b = new AlertDialog.Builder(this);
                        AlertDialog dialogFailed = b.setMessage("Update failed")
                                .setNegativeButton("OK", null).create();
                        dialogFailed.show();
                    });

                }
            });
        }).start();

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item) ;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses any dialog still showing so it does not outlive the activity's window.
        if (progressDialog != null)
        {
            progressDialog.dismiss();
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding any items.
        return true;
    }
}
