/*
 * Shows a temperature line chart for one item's report history, with pull-to-refresh to reload it.
 * onCreate reads the item identity from the arguments, onCreateView configures the chart once and
 * starts the first load, and loadData fetches a Report through DataClient whose callback turns the
 * entries into GraphData and then into chart entries in setGraph. The x axis holds offsets from
 * mTimeBase, which setGraph sets and the axis formatter reads each time it draws a label. Each
 * point carries its GraphItem so CustomMarkerView can show temperature, address and time for a
 * touched point.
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

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.calvirix.driver.R;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.calvirix.driver.models.GraphItem;
import com.calvirix.driver.models.Report;
import com.calvirix.driver.utils.PreferenceUtil;
import com.calvirix.driver.webservice.DataClient;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ChartFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private static final String TAG = "ReportFragment";

    /**
     * The host activity is cast to this type in onAttach, and onResume calls setBackButton on it,
     * so the fragment relies on being attached to an activity that implements the interface.
     */
    private OnListFragmentInteractionListener mListener;
    private long mMdtId = 1;

    SwipeRefreshLayout mSwipeRefreshLayout;
    private String mItemName;
    private String mItemId;
    private String mItemType;

    GraphData graphData;
    ProgressDialog progressDialog;
    private ArrayList<Report.ReportEntry> list;

    int COLOR_GREEN = Color.parseColor("#00A22C");
    int COLOR_RED = Color.parseColor("#BB0000");

    public ChartFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When arguments exist but lack the mdtId key, Bundle.getLong returns 0, which replaces
        // the default of 1; the string fields stay null if their keys are absent.
        if (getArguments() != null) {
            mMdtId = getArguments().getLong("mdtId");
            mItemName = getArguments().getString("itemName");
            mItemId = getArguments().getString("itemId");
            mItemType = getArguments().getString("itemType");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mListener.setBackButton(true);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The order matters: the chart view must be found before initGraph configures it, and
        // initGraph runs before loadData so the axis formatter and marker are in place when data
        // arrives.
        final View root = inflater.inflate(R.layout.fragment_chart, container, false);
        mSwipeRefreshLayout = root.findViewById(R.id.swipe_container);
        mSwipeRefreshLayout.setEnabled(true);
        chart = root.findViewById(R.id.chart);
        getActivity().setTitle(String.format("%s's Graph for past 12h", mItemName));
        initGraph();
        loadData(true);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        return root;
    }

    private LineChart chart;
    private long mTimeBase;
    /**
     * One-time chart setup: dragging is on but pinch scaling is off, only the left y axis is
     * shown, and the marker view receives each highlighted entry.
     */
    private void initGraph() {
        chart.getDescription().setEnabled(false);
        chart.setTouchEnabled(true);
        chart.setDragDecelerationFrictionCoef(1.0f);
        chart.setDragEnabled(true);
        chart.setScaleEnabled(false);
        chart.setDrawGridBackground(true);
        chart.setHighlightPerDragEnabled(true);
        Legend legend = chart.getLegend();
        legend.setEnabled(false);
        CustomMarkerView mv = new CustomMarkerView (getActivity(), R.layout.cutstom_marker);
        chart.setMarker(mv);
        chart.setBackgroundColor(Color.WHITE);
        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTextSize(10f);
        xAxis.setTextColor(Color.BLACK);
        xAxis.setDrawAxisLine(false);
        xAxis.setDrawGridLines(true);
        xAxis.setCenterAxisLabels(true);
        // Chart x values are milliseconds after mTimeBase, the first entry's epoch time. The base
        // is added back before formatting.
        xAxis.setValueFormatter(new ValueFormatter() {
            private final SimpleDateFormat mFormat = new SimpleDateFormat("dd MMM HH:mm", Locale.ENGLISH);
            @Override
            public String getFormattedValue(float value) {
                return mFormat.format(new Date(mTimeBase + (long) value));
            }
        });
        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setEnabled(true);
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        leftAxis.setTextColor(Color.BLACK);
        leftAxis.setGranularityEnabled(false);
        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setEnabled(false);
        rightAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
    }

    /**
     * init selects the loading indicator: true shows a progress dialog that cannot be cancelled
     * for the first load, and false relies on the swipe spinner already started by the refresh
     * gesture; both the callback and the failure branch clear whichever one was chosen.
     */
    void loadData(boolean init) {
        if(init) progressDialog = ProgressDialog.show(getActivity(), "", "Loading...", true, false);
        boolean ok = DataClient.init(getActivity())
                .getReport(mMdtId, mItemId, mItemType, new DataClient.OnGetReportResponse() {
                    @Override
                    public void done(Report report) {
                        // The response can arrive after the fragment has left its activity;
                        // returning here keeps getActivity and the views from being used then.
                        if(!isAdded()) return;
                        if (init) progressDialog.dismiss(); else mSwipeRefreshLayout.setRefreshing(false);
                        // An empty report ends the load with a message, so setGraph is only
                        // reached with at least one entry, which it needs in order to read the
                        // time base from index 0.
                        if(report.reportEntries.size() == 0) {
                            new AlertDialog.Builder(getActivity())
                                    .setMessage(String.format("No History For '%s'", mItemName))
                                    .setNegativeButton("OK", null)
                                    .show();
                            return;
                        }
                        list = report.reportEntries;
                        graphData = new GraphData(list);
                        // Chart updates are posted through runOnUiThread so they run on the main
                        // thread, whichever thread delivers done.
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                setGraph();
                                chart.invalidate();
                            }
                        });
                    }
                }, PreferenceUtil.getAppMode());
        // A false return from getReport is treated as a request that could not be made, so the
        // indicator is cleared here and a generic error dialog is shown.
        if(!ok) {
            if (init) progressDialog.dismiss(); else mSwipeRefreshLayout.setRefreshing(false);
            new AlertDialog.Builder(getActivity())
                    .setMessage("Some error occurred, please try later.")
                    .setNegativeButton("OK", null)
                    .show();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnListFragmentInteractionListener) {
            mListener = (OnListFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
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


    private void setGraph() {
        ArrayList<Entry> values = new ArrayList<Entry>();
        // Epoch milliseconds are too large for a float to hold exactly, so x values are stored as
        // offsets from the first item's time: times 1,000,000 and 1,600,000 become x 0 and
        // 600,000, and across a 12-hour span (43,200,000 ms) a float keeps offsets within a few
        // milliseconds.
        mTimeBase = graphData.data.get(0).time;
        for (GraphItem i : graphData.data) {
            Entry e = new Entry((float) (i.time - mTimeBase), i.temp);
            // Attaching the GraphItem lets CustomMarkerView read its temperature, address and time
            // string when the point is touched.
            e.setData(i);
            values.add(e);
        }
        LineDataSet d = new LineDataSet(values, "Temp");
        d.setAxisDependency(YAxis.AxisDependency.LEFT);
        d.setColor(Color.BLUE);
        d.setLineWidth(1f);
        d.setDrawCircles(false);
        d.setDrawValues(false);
        d.setFillAlpha(60);
        // There is one color fewer than there are points, and each color paints the line segment
        // that ends at the entry it came from: for 3 entries, the colors from entries 2 and 3
        // paint segments 1–2 and 2–3.
        d.setColors(graphData.colors);
        LineData data = new LineData(d);
        data.setValueTextColor(Color.BLACK);
        data.setValueTextSize(9f);
        chart.setData(data);
    }

    class GraphData {
        /**
         * Report timestamps have a 'T' between date and time, which is replaced by a space before
         * parsing with this pattern and before storing timeString.
         */
        SimpleDateFormat fromReport = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        ArrayList<GraphItem> data = new ArrayList<>();
        ArrayList<Integer> colors = new ArrayList<>();
        float biggest = 0, lowest = 0;
        public GraphData(List<Report.ReportEntry> list) {
            // the first entry gets no color: colors belong to the segments between entries
            boolean first = true;
            for (Report.ReportEntry entry : list) {
                GraphItem item = new GraphItem();
                item.address = entry.address;
                item.temp = (float) entry.temperature;
                // If parsing fails, the stack trace is printed and the item is still added, with
                // time and timeString not set by this step.
                try {
                    Date date = fromReport.parse(entry.dateTime.replace("T", " "));
                    item.time = date.getTime();
                    item.timeString = entry.dateTime.replace("T", " ");
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                if(first) first = false; else colors.add(Color.parseColor(entry.color));
                data.add(item);
            }
        }
    }
}
