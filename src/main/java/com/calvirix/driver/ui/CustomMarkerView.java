package com.calvirix.driver.ui;

import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;
import com.calvirix.driver.R;
import com.calvirix.driver.models.GraphItem;
import com.calvirix.driver.utils.PreferenceUtil;

/**
 * Custom implementation of the MarkerView.
 */
public class CustomMarkerView extends MarkerView {

    /**
     * These views come from the layout passed to the constructor, so it must contain tvTemp,
     * tvAddress and tvTime.
     */
    private final TextView tvTemp;
    private final TextView tvAddress;
    private final TextView tvTime;
    public CustomMarkerView (Context context, int layoutResource) {
        super(context, layoutResource);
        tvTemp = findViewById(R.id.tvTemp);
        tvAddress = findViewById(R.id.tvAddress);
        tvTime = findViewById(R.id.tvTime);
    }

    // callbacks every time the MarkerView is redrawn, can be used to update the
    // content (user-interface)
    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        // Every entry built by ChartFragment carries a GraphItem as its data, so this cast holds
        // for those entries.
        GraphItem data = (GraphItem) e.getData();
        // The unit and time zone suffix are read from preferences on each redraw.
        tvTemp.setText("Temp: " + data.temp + " " + PreferenceUtil.getTempUnitString());
        tvAddress.setText("Address: "+ data.address);
        tvTime.setText(data.timeString + " " + PreferenceUtil.getTimeZoneShortCode());
        super.refreshContent(e, highlight);
    }

    private MPPointF mOffset;
    @Override
    public MPPointF getOffset() {

        // The offset is computed once from the marker's size at the first call and reused after
        // that.
        if(mOffset == null) {
            // place the marker above and to the left of the point
            mOffset = new MPPointF(-(getWidth()), -getHeight());
        }

        return mOffset;
    }
}
