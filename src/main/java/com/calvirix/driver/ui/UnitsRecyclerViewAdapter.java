/*
 * Binds a list of unit statuses into RecyclerView rows that show temperature, humidity, battery,
 * connection, door, ring and address details for each unit. setValues may screen the incoming
 * list, then sorts it and keeps it as mOriginalValues, with a copy as mValues. The Filter narrows
 * mValues by name or id, and getItems then narrows by cluster ids; both the row count and binding
 * read getItems. Binding picks a digital or non-digital layout per row, prefers internalStatus
 * readings over the unit's own fields when present, and routes taps to the fragment, the ring
 * manager or a navigation dialog.
 */
package com.calvirix.driver.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.calvirix.driver.R;
import com.calvirix.driver.bluetooth.BleDevicesManager;
import com.calvirix.driver.models.A2DMode;
import com.calvirix.driver.models.AppMode;
import com.calvirix.driver.models.Unit;
import com.calvirix.driver.utils.PreferenceUtil;
import com.calvirix.driver.utils.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class UnitsRecyclerViewAdapter extends RecyclerView.Adapter<UnitsRecyclerViewAdapter.ViewHolder> implements  Filterable{

    /**
     * Shared text colors: this one marks normal readings and a connected status, the next marks
     * over-limit readings and a disconnected status, and the third marks under-limit readings.
     */
    public static int COLOR_GREEN = Color.parseColor("#00A22C");
    public static int COLOR_RED = Color.parseColor("#BB0000");
    public static int COLOR_BLUE = Color.parseColor("#0000FF");

    /**
     * Full list after setValues screening and sorting. It is volatile because performFiltering
     * reads it off the main thread.
     */
    private volatile List<Unit.Status> mOriginalValues;
    /**
     * Currently displayed list before cluster narrowing. It is a copy of mOriginalValues, or
     * whatever the last filter published.
     */
    private List<Unit.Status> mValues;

    private final OnListFragmentInteractionListener mListener;
    private UnitsFragmentBase baseFragment;
    private BleDevicesManager bleDevicesManager = null;
    RingManager ringManager;

    /**
     * baseFragment is assigned first because setValues reads its context and, in temp-settings
     * mode, its top banner views.
     */
    public UnitsRecyclerViewAdapter(UnitsFragmentBase context, List<Unit.Status> items, OnListFragmentInteractionListener listener) {
        baseFragment = context;
        setValues(items);
        mListener = listener;
        this.bleDevicesManager = BleDevicesManager.getInstance(baseFragment.getContext());
        ringManager = new RingManager(baseFragment.getContext(), this);
    }

    /**
     * When null or empty, no cluster narrowing is applied in getItems.
     */
    private Set<String> mClusterIds;

    public void setClusterIds(Set<String> clusterIds) {
        this.mClusterIds = clusterIds;
        notifyDataSetChanged();
    }

    /**
     * Each call returns a new Filter. Results always come from the full mOriginalValues, so a
     * narrower query does not compound on an earlier one.
     */
    public Filter getFilter() {
        return new Filter() {

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // After an empty constraint this is the same list object as mOriginalValues, not a
                // copy.
                mValues = (List<Unit.Status>) results.values; // has the filtered values
                notifyDataSetChanged();  // notifies the data with new filtered values
            }

            @Override
            protected FilterResults performFiltering(CharSequence filterConstraint) { // runs on a background thread

                FilterResults results = new FilterResults();        // Holds the results of a filtering operation in values
                ArrayList<Unit.Status> filteredArrayNames = new ArrayList<Unit.Status>();
                // Taking a local snapshot means a concurrent setValues cannot swap lists partway
                // through the loop.
                final List<Unit.Status> originalValues = mOriginalValues;

                if (filterConstraint == null || filterConstraint.length() == 0) {
                    results.count = originalValues.size();
                    results.values = originalValues;
                    return results;
                }

                // The match is case-insensitive because both the query and each field are
                // lowercased, using the default locale.
                filterConstraint = filterConstraint.toString().toLowerCase();

                // The match is a substring test on either name or id, and a null field counts as
                // empty. For example, the query "AB" becomes "ab" and matches the name "Cab" or
                // the id "xab1".
                for (int i = 0; i < originalValues.size(); i++) {
                    String name = originalValues.get(i).name != null ? originalValues.get(i).name : "";
                    String id = originalValues.get(i).id != null? originalValues.get(i).id : "";
                    if (name.toLowerCase().contains(filterConstraint.toString()) ||
                            id.toLowerCase().contains(filterConstraint.toString())) {
                        filteredArrayNames.add(originalValues.get(i));
                    }
                }

                results.count = filteredArrayNames.size();
                results.values = filteredArrayNames;
                return results;
            }
        };
    }


    /**
     * Replaces the data without notifying the RecyclerView, so rows refresh only on a later notify
     * call such as the ones in setClusterIds or publishResults. A null list is treated as empty.
     */
    public void setValues(List<Unit.Status> items) {
        if(items == null){
            items = new ArrayList<>();
        }
        this.bleDevicesManager = BleDevicesManager.getInstance(baseFragment.getContext());
        List<Unit.Status> originalValues;
        // In temp-settings mode, units with alarms disabled are dropped. Digital units are always
        // kept, and the rest are kept only if their dateTime is within 24 hours of now.
        if(PreferenceUtil.isEnableTempSettings()) {
            originalValues = new ArrayList<>();
            for (Unit.Status unit : items) {
                if( unit.disableAlarm) continue;

                if( unit.sensorType.equals("digital") ){
                    originalValues.add(unit);
                }else{
                    @SuppressLint("SimpleDateFormat")
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    sdf.setTimeZone(PreferenceUtil.getTimeZone());
                    try {
                        String dateTimeString = unit.dateTime.replace("T", " ");
                        long timeSinceEpoch = sdf.parse(dateTimeString).getTime();
                        long currentTimeSinceEpoch = System.currentTimeMillis();
                        // Math.abs means a timestamp ahead of the clock also passes when it is
                        // within the window. The window is 24*60*60*1000 = 86,400,000 ms.
                        long millisSinceLastUpdate = Math.abs(currentTimeSinceEpoch - timeSinceEpoch);
                        if( millisSinceLastUpdate < 24 * 60 * 60 * 1000){
                            originalValues.add(unit);
                        }
                    } catch (ParseException e) {
                        // A dateTime that cannot be parsed leaves the unit out of the list.
                        e.printStackTrace();
                    }
                }
            }
            // The banner appears only when input existed but every unit was screened out. An empty
            // input hides it.
            if(!items.isEmpty() && originalValues.isEmpty()){
                baseFragment.topLayout.setVisibility(View.VISIBLE);
                baseFragment.topMessageLabel.setText(R.string.all_associates_sensors_are_disabled);
            }else{
                baseFragment.topLayout.setVisibility(View.GONE);
            }
        }else{
            // Without screening, the caller's own list is kept and sorted in place by the next
            // line.
            originalValues = items;
        }
        // The order comes from Unit.Status's natural ordering.
        java.util.Collections.sort(originalValues);
        mValues = new ArrayList<>(originalValues);
        mOriginalValues = originalValues;
    }

    /**
     * Builds a new list on every call when cluster ids are set. getItemCount and onBindViewHolder
     * both call this, so positions agree only while mValues and mClusterIds stay unchanged between
     * those calls.
     */
    List<Unit.Status> getItems(){
        if(mValues == null) return Collections.emptyList();
        if(mClusterIds == null || mClusterIds.size() == 0) return mValues;
        List<Unit.Status> list = new ArrayList<>();
        for(Unit.Status i : mValues){
            if(mClusterIds.contains(i.id)) list.add(i);
        }
        return list;
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.digital_temperature_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        Unit.Status item = getItems().get(position);
        bindViewHolder(holder, item);

        // The listener reads holder.mItem when the tap happens, so it targets whichever unit the
        // recycled holder currently shows.
        if (PreferenceUtil.isDriverLinkEnableMap()) {
            holder.mView.setOnClickListener(v -> baseFragment.itemSelected(holder.mItem));
        }
    }

    /**
     * Holders are recycled, so every optional row is explicitly set to VISIBLE or GONE. Otherwise
     * a view shown for an earlier unit would stay shown.
     */
    public void bindViewHolder(final ViewHolder holder, Unit.Status item) {
        holder.mItem = item;
        holder.mImageViewHistory.setVisibility(View.GONE);

        holder.mImageViewRing.setVisibility(View.GONE);
        holder.mRingStatus.setVisibility(View.GONE);

        if (holder.mItem.sensorType.equals("digital")) {
            holder.mTemperatureViewRow.setVisibility(View.VISIBLE);
            holder.mStatusView.setVisibility(View.GONE);

            holder.mBatteryViewRow.setVisibility(View.GONE);
            holder.mSignalStrengthRow.setVisibility(View.GONE);
            holder.mDoorSensorRow.setVisibility(View.GONE);

            holder.mTemperatureView.setText(getTemperatureString(holder.mItem));
            holder.mTemperatureView.setTextColor(getTemperatureColor(holder.mItem));

            // In Temperature app mode the name gets a "Sensor: " prefix. Otherwise the bare name
            // is shown.
            holder.mNameView.setText(
                    String.format("%s%s", PreferenceUtil.getAppMode() == AppMode.Temperature ? "Sensor: " : "",
                    holder.mItem.name));

            if (PreferenceUtil.getA2DMode() == A2DMode.AMPERE) {
                holder.mA2DTitle.setText("Ampere:");
                holder.mA2DViewRow.setVisibility(View.VISIBLE);
                holder.mA2DView.setText(holder.mItem.a2dString);
            } else {
                holder.mA2DViewRow.setVisibility(View.GONE);
            }

            if(holder.mItem.humidity != null) {
                holder.mHumidityViewRow.setVisibility(View.VISIBLE);
                holder.mHumidityView.setText(getHumidityString(holder.mItem));
                holder.mHumidityView.setTextColor(getHumidityColor(holder.mItem));
            } else {
                holder.mHumidityViewRow.setVisibility(View.GONE);
            }

        } else {
            holder.mBatteryViewRow.setVisibility(View.VISIBLE);
            holder.mStatusView.setVisibility(View.VISIBLE);
            holder.mA2DViewRow.setVisibility(View.GONE);

            holder.mSignalStrengthRow.setVisibility(View.GONE);
            holder.mNameView.setText(String.valueOf(holder.mItem.name));

            if (PreferenceUtil.getAppMode() == AppMode.Temperature) {
                holder.mTemperatureViewRow.setVisibility(holder.mItem.hasTemperature ? View.VISIBLE : View.GONE);
                holder.mTemperatureView.setText(getTemperatureString(holder.mItem));
                holder.mTemperatureView.setTextColor(getTemperatureColor(holder.mItem));

                // The history icon appears only for units that the BLE manager knows by id.
                // Automatic history upload disables the manual tap.
                if(this.bleDevicesManager != null && this.bleDevicesManager.getById(holder.mItem.id) != null){
                    holder.mImageViewHistory.setVisibility(View.VISIBLE);
                    if(PreferenceUtil.isAutoUploadRfTagTemperatureHistory()){
                        holder.mImageViewHistory.setEnabled(false);
                    }else{
                        holder.mImageViewHistory.setEnabled(true);
                        holder.mImageViewHistory.setOnClickListener(v -> {
                            // The item is flagged for download before the fragment is told, so the
                            // fragment sees the flag set.
                            holder.mItem.setItemSelectForDownload(true);
                            baseFragment.itemSelectedForHistory(holder.mItem);
                        });
                    }
                }
            } else {
                holder.mTemperatureViewRow.setVisibility(View.GONE);
            }

            // The ring control is shown only when hasBuzzer is non-null and true and the unit is
            // connected. Long.parseLong requires the id to be numeric text.
            if(item.hasBuzzer != null && item.hasBuzzer && item.isConnected) {
                String ringStatus = ringManager.getRingStatus(Long.parseLong(item.id));
                // An empty status shows the ring button. "ring_request_sent" shows "Ringing...",
                // and any other non-empty status shows "Processing...".
                if (Utils.isNullOrEmpty(ringStatus)){
                    holder.mRingStatus.setVisibility(View.GONE);
                    holder.mImageViewRing.setVisibility(View.VISIBLE);
                    holder.mImageViewRing.setOnClickListener(v -> {
                        ringManager.requestRing(item);
                    });
                } else{
                    holder.mRingStatus.setVisibility(View.VISIBLE);
                    holder.mImageViewRing.setVisibility(View.GONE);
                    String ringStatusText = "ring_request_sent".equals(ringStatus) ? "Ringing..." : "Processing...";
                    holder.mRingStatus.setText(ringStatusText);
                }
            }

            if(holder.mItem.humidity != null) {
                holder.mHumidityViewRow.setVisibility(View.VISIBLE);
                holder.mHumidityView.setText(getHumidityString(holder.mItem));
                holder.mHumidityView.setTextColor(getHumidityColor(holder.mItem));
            } else {
                holder.mHumidityViewRow.setVisibility(View.GONE);
            }

            if(holder.mItem.hasDoorMagnetState != null && holder.mItem.hasDoorMagnetState) {
                holder.mDoorSensorRow.setVisibility(View.VISIBLE);
                holder.mDoorSensorView.setText(getDoorStateString(holder.mItem));
            } else {
                holder.mDoorSensorRow.setVisibility(View.GONE);
            }

            // getButteryString may also update item.batteryVoltageString as a side effect.
            holder.mBatteryView.setText( getButteryString(holder.mItem));
            // An unparsable or null color string is swallowed, leaving the color from the previous
            // binding.
            try {
                holder.mBatteryView.setTextColor(Color.parseColor(holder.mItem.batteryVoltageColor));
            }catch (Exception e){
            }

            // Live connection state from internalStatus takes priority over the unit's own
            // isConnected flag.
            if (holder.mItem.internalStatus == null) {
                holder.mStatusView.setText(!holder.mItem.isConnected ? "Disconnected" : "Connected");
                holder.mStatusView.setTextColor(holder.mItem.isConnected ? COLOR_GREEN : COLOR_RED);
            } else {
                holder.mStatusView.setText((!holder.mItem.internalStatus.isConnected) ? "Disconnected" : "Connected");
                holder.mStatusView.setTextColor(holder.mItem.internalStatus.isConnected ? COLOR_GREEN : COLOR_RED);
            }

            // The row is shown only when the unit has signal text. With internalStatus present,
            // the displayed text is derived from its rssi instead.
            if(!Utils.isNullOrEmpty(holder.mItem.signalStrength)) {
                holder.mSignalStrengthRow.setVisibility(View.VISIBLE);
                if(holder.mItem.internalStatus == null) {
                    holder.mSignalStrengthView.setText(holder.mItem.signalStrength);
                }else{
                    holder.mSignalStrengthView.setText(Utils.toLinkQualityString(holder.mItem.internalStatus.rssi));
                }
            }
        }

        // The update time comes from internalStatus when present, otherwise from dateTimeString.
        // Either way the configured zone's short code is appended.
        if(holder.mItem.internalStatus != null) {
            holder.mUpdateView.setText(holder.mItem.internalStatus.getLastUpdateString() + " " + PreferenceUtil.getTimeZoneShortCode());
        } else {
            holder.mUpdateView.setText(holder.mItem.dateTimeString + " " + PreferenceUtil.getTimeZoneShortCode());
        }

        if(holder.mItem.address != null) {
            holder.mAddressRow.setVisibility(View.VISIBLE);
            String fullString = holder.mItem.address;
            SpannableString spannable = new SpannableString(fullString);

            // Both spans cover the whole address, so tapping anywhere in it opens the navigation
            // prompt.
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View view) {
                    openNavigateToLocation(holder.mItem);
                }
            };
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(ContextCompat.getColor(baseFragment.getContext(), android.R.color.holo_blue_dark));
            spannable.setSpan(clickableSpan, 0, fullString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.setSpan(colorSpan, 0, fullString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.mAddressTextView.setText(spannable);
            // LinkMovementMethod is what lets the TextView deliver taps to the ClickableSpan.
            holder.mAddressTextView.setMovementMethod(LinkMovementMethod.getInstance());

        } else holder.mAddressRow.setVisibility(View.GONE);
    }

    /**
     * Asks for confirmation before launching a map app. Cancel does nothing.
     */
    void openNavigateToLocation(Unit.Status item){

        ShowAlertDialogCustom("Open navigation app", baseFragment.getContext().getString(R.string.open_navigation_app_message),
                baseFragment.getContext().getResources().getString(R.string.ok), new Runnable() {
                    @Override
                    public void run() {
                        // Create a gmmIntentUri Uri from the query param.
                        String queryString = String.format("%s,%s", item.latitude, item.longitude);
                        // The coordinates appear both as the geo point and as the query label. For
                        // example, latitude 1.5 and longitude 2.5 give "geo:1.5,2.5?q=(1.5,2.5)".
                        Uri gmmIntentUri =
                                Uri.parse(String.format("geo:%s,%s?q=(%s)", item.latitude, item.longitude, queryString));
                        // Initialize a new Intent action to view the location
                        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                        // startActivity is called on the fragment's context directly with the geo
                        // ACTION_VIEW intent.
                        baseFragment.getContext().startActivity(mapIntent);

                    }
                }, baseFragment.getContext().getResources().getString(R.string.cancel), new Runnable() {
                    @Override
                    public void run() {

                    }
                });
    }

    /**
     * The dialog cannot be dismissed by back or an outside tap, so the user must pick a button.
     * The positive button exists only when onOk is non-null, while the negative button is always
     * added.
     */
    public void ShowAlertDialogCustom(String title, String message, String okText, Runnable onOk, String cancelText, Runnable cancel) {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(baseFragment.getContext()).setTitle(title).setMessage(message).setCancelable(false);
        if (onOk != null) {
            alertDialog.setPositiveButton(okText, new AlertDialog.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    onOk.run();
                }
            });
        }
        // A null or empty cancelText falls back to the R.string.cancel resource.
        cancelText = Utils.isNullOrEmpty(cancelText) ? baseFragment.getContext().getString(R.string.cancel) : cancelText;
        alertDialog.setNegativeButton(cancelText, new AlertDialog.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(cancel != null) {
                    cancel.run();
                }
            }
        });
        AlertDialog alert = alertDialog.create();
        alert.show();
    }

    /**
     * Readings above 2000 are shown as volts: 3275 gives 3.275, which rounds to 3.28 and becomes
     * "3.28v". Readings from 1 to 100 are shown as a percent: 87 becomes "87.0%". Other readings,
     * or a missing internalStatus, return the existing batteryVoltageString unchanged.
     */
    String getButteryString(Unit.Status item){
        if(item.internalStatus != null && item.internalStatus.voltage > 2000) {
            double res = (Math.round(item.internalStatus.voltage/1000.0 * 100.0) / 100.0);
            item.batteryVoltageString = res < 0? "": res + "v";
        } else if(item.internalStatus!= null && item.internalStatus.voltage > 0 && item.internalStatus.voltage <= 100) {
            double res = (Math.round(item.internalStatus.voltage*100.0)/100.0);
            item.batteryVoltageString = res < 0? "": res + "%";
        }
        return item.batteryVoltageString;
    }

    /**
     * The high limit is checked before the low limit. For example, a reading of 9.0 against a high
     * limit of 8 yields the value, unit text, "Above high limit" and the limit in parentheses.
     */
    String getTemperatureString(Unit.Status item){
        if(!item.hasTemperature) {
            return "NA";
        }
        // Live internalStatus temperature takes priority over the stored value.
        double tempValue = item.internalStatus == null? item.temperature : item.internalStatus.getTemperature();
        String message;
        if(item.hasHeightLimit && tempValue > item.tempHighLimit){
            message = String.format("%s %s Above high limit (%s)", tempValue, PreferenceUtil.getTempUnitString(),
                    item.tempHighLimit);
            return message;
        }
        else if(item.hasLowLimit && tempValue < item.tempLowLimit){
            message = String.format("%s %s Below low limit (%s)", tempValue, PreferenceUtil.getTempUnitString(),
                    item.tempLowLimit);
            return message;
        }
        // The leading plus is unary and has no effect. The result is the value, a space and the
        // unit text.
        return  + tempValue + " "+PreferenceUtil.getTempUnitString();
    }

    /**
     * Uses the same checks and order as getTemperatureString, so the color always matches the
     * text's limit state.
     */
    int getTemperatureColor(Unit.Status item){
        if(!item.hasTemperature) {
            return COLOR_GREEN;
        }
        double tempValue = item.internalStatus == null? item.temperature : item.internalStatus.getTemperature();
        if(item.hasHeightLimit && tempValue > item.tempHighLimit){
            return COLOR_RED;
        }
        else if(item.hasLowLimit && tempValue < item.tempLowLimit){
            return  COLOR_BLUE;
        }
        return  COLOR_GREEN;
    }

    /**
     * Presence is decided by item.humidity even when the value is read from internalStatus.
     * Without internalStatus, the humidity text must parse as a double.
     */
    String getHumidityString(Unit.Status item){
        if(item.humidity == null) {
            return "";
        }
        double tempValue = item.internalStatus == null ? Double.parseDouble(item.humidity) : item.internalStatus.humidity;
        // One decimal in the default locale, so 45.26 becomes "45.3%".
        String message = String.format("%.1f", tempValue) + "%";
        return message;
    }

    /**
     * Uses the same source choice as getHumidityString. The high limit is checked before the low
     * limit.
     */
    int getHumidityColor(Unit.Status item){
        if(item.humidity == null) {
            return COLOR_GREEN;
        }
        double tempValue = item.internalStatus == null ? Double.parseDouble(item.humidity) : item.internalStatus.humidity;
        if(item.humidityHasHighLimit && tempValue > item.humidityHighLimit){
            return COLOR_RED;
        }
        else if(item.humidityHasLowLimit && tempValue < item.humidityLowLimit){
            return  COLOR_BLUE;
        }
        return  COLOR_GREEN;
    }

    /**
     * hasDoorMagnetState is unboxed here, so callers must first ensure it is non-null, as
     * bindViewHolder does.
     */
    String getDoorStateString(Unit.Status item){
        if(!item.hasDoorMagnetState){
            return "";
        }
        // With internalStatus present, only a status of 1 means closed, and any other value reads
        // as "Open".
        boolean doorState = item.internalStatus == null ? item.doorMagnetState : item.internalStatus.doorMagnetStatus == 1;
        String message;
        if(doorState){
            message = "Closed";
        }
        else {
            message = "Open";
        }
        return message;
    }

    @Override
    public int getItemCount() {
        // The count covers both the text filter and the cluster narrowing applied in getItems.
        return getItems().size();
    }

    /**
     * Caches each row's view lookups once when the row is inflated.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView mNameView;
        public final TextView mStatusView;
        public final TextView mTemperatureView;
        public final View mTemperatureViewRow;
        public final TextView mUpdateView;

        public final TextView mA2DView;
        public final TextView mA2DTitle;
        public final View mA2DViewRow;

        public final TextView mBatteryView;
        public final View mBatteryViewRow;
        public final TextView mSignalStrengthView;
        public final View mSignalStrengthRow;
        public final View mAddressRow;

        public final ImageView mImageViewHistory;

        public final TextView mAddressTextView;

        public final View mHumidityViewRow;
        public final TextView mHumidityView;

        public final View mDoorSensorRow;
        public final TextView mDoorSensorView;

        public final ImageView mImageViewRing;
        public final TextView mRingStatus;

        /**
         * Reassigned on every bind. Click listeners read it to find the unit currently shown.
         */
        public Unit.Status mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mNameView = (TextView) view.findViewById(R.id.textViewName);
            mStatusView = (TextView) view.findViewById(R.id.textViewStatus);
            mTemperatureView = (TextView) view.findViewById(R.id.textViewTemp);
            mTemperatureViewRow = view.findViewById(R.id.temperatureRow);
            mUpdateView = (TextView) view.findViewById(R.id.textViewUpdated);
            mA2DView = (TextView) view.findViewById(R.id.textViewA2D);
            mA2DTitle = (TextView) view.findViewById(R.id.tvA2dTitle);
            mA2DViewRow = view.findViewById(R.id.a2dRow);
            mBatteryView = (TextView) view.findViewById(R.id.textViewBatteryVolt);
            mBatteryViewRow = view.findViewById(R.id.batteryRow);
            mSignalStrengthRow = view.findViewById(R.id.signalStrengthRow);
            mSignalStrengthView = (TextView) view.findViewById(R.id.textViewSignalStrength);
            mAddressRow =  view.findViewById(R.id.addressRow);
            mAddressTextView =  view.findViewById(R.id.textViewAddress);
            mImageViewHistory = view.findViewById(R.id.imageViewHistory);

            mHumidityViewRow =  view.findViewById(R.id.humidityRow);
            mHumidityView = (TextView) view.findViewById(R.id.textViewHumidity);
            mDoorSensorRow = view.findViewById(R.id.doorMagnetRow);
            mDoorSensorView = view.findViewById(R.id.textViewDoorMagnet);
            mImageViewRing = (ImageView) view.findViewById(R.id.imageViewRing);
            mRingStatus = (TextView) view.findViewById(R.id.textViewRingStatus);

        }

    }
}
