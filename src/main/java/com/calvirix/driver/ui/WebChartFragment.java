/*
 * Shows a web-rendered chart report for the selected vehicle's MDT id over a chosen time window,
 * and can email that report. The window is set on the first visible setMenuVisibility call with
 * network (from the later of last login or seven days ago up to now), or else by the first
 * reloadReport (from last login). The From and To buttons open date-time pickers that refuse a
 * window where from is after to. The Load button and each new view's first visible moment load the
 * chart URL into the WebView. The email button sends the request on a background thread and shows
 * the outcome in a dialog on the UI thread.
 */
package com.calvirix.driver.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.kunzisoft.switchdatetime.SwitchDateTimeDialogFragment;
import com.calvirix.driver.R;
import com.calvirix.driver.WliDriverApplication;
import com.calvirix.driver.models.Report;
import com.calvirix.driver.models.WliStatus;
import com.calvirix.driver.utils.HttpClient;
import com.calvirix.driver.utils.Logger;
import com.calvirix.driver.utils.PreferenceUtil;
import com.calvirix.driver.utils.Utils;
import com.calvirix.driver.webservice.UrlBuilder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class WebChartFragment extends Fragment implements
        SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener {

    private static final String TAG = "ReportFragment";
    Button btnFrom, btnTo, btnLoad;
    FloatingActionButton btnSendReport;
    SwipeRefreshLayout mSwipeRefreshLayout;
    int COLOR_GREEN = Color.parseColor("#00A22C");
    int COLOR_RED = Color.parseColor("#BB0000");
    /**
     * Starts at 1 but onCreate always overwrites it with the stored selected MDT id; every chart
     * and email URL uses it.
     */
    private long mMdtId = 1;
    private String mVehicleName;
    private ArrayList<Report.ReportEntry> list;
    /**
     * Cleared by whichever of setMenuVisibility or reloadReport first sets the time window, so the
     * window is set up only once per fragment instance.
     */
    boolean isFirst = true;
    /**
     * Null until first set; setSearchTimeOnButtons shows an empty label for a null value.
     */
    Date from, to;
    WebView mWebView;
    /**
     * Set in every onCreateView and cleared once setMenuVisibility has refreshed the new view.
     */
    boolean isRecreateView;

    /**
     * Formats in the device's default time zone; these client values are what the chart and email
     * URLs carry.
     */
    String getClientFrom() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(from);
    }

    String getClientTo() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(to);
    }

    /**
     * Formats the same instant in the stored time zone; the Calendar round trip keeps the
     * millisecond value, so a from shown as 10:00 by getClientFrom on a UTC+0 device reads 12:00
     * here for a stored UTC+2 zone.
     */
    String getFrom() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        sdf.setTimeZone(PreferenceUtil.getTimeZone());
        long gmtMs = from.getTime();
        Calendar gmt = Calendar.getInstance();
        gmt.setTimeInMillis(gmtMs);
        return sdf.format(gmt.getTime());
    }

    /**
     * Same conversion as getFrom, applied to the end of the window.
     */
    String getTo() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        sdf.setTimeZone(PreferenceUtil.getTimeZone());
        long gmtMs = to.getTime();
        Calendar gmt = Calendar.getInstance();
        gmt.setTimeInMillis(gmtMs);
        return sdf.format(gmt.getTime());
    }

    void setSearchTimeOnButtons() {
        // Twelve-hour pattern with an AM/PM marker, used only for the button labels.
        SimpleDateFormat sdf = new SimpleDateFormat("MMM dd hh:mm a");
        String _from = from == null ? "" : sdf.format(from);
        String _to = to == null ? "" : sdf.format(to);
        btnFrom.setText("From: " + _from);
        btnTo.setText("To: " + _to);
    }

    void reloadReport() {
        // Reached before setMenuVisibility has set the window (for example when it ran without
        // network); then from is the last login time with no seven-day limit.
        if (isFirst) {
            isFirst = false;
            long mils = System.currentTimeMillis();
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(mils);
            to = c.getTime();
            c.setTimeInMillis(PreferenceUtil.getLastLogin());
            from = c.getTime();
            setSearchTimeOnButtons();
        }
        // The "-1" and empty arguments are fixed; only the MDT id and the device-zone window
        // change between loads.
        String url = UrlBuilder.getWebChartUrl(mMdtId, "-1", "",
                getClientFrom(), getClientTo());
        mWebView.loadUrl(url);
    }

    void sendReportToEmail() {
        // Checked here before the dialog opens and again on OK, since connectivity can change
        // while the dialog is up.
        if (!Logger.isNetworkAvailable(getActivity())) {
            new AlertDialog.Builder(getActivity())
                    .setTitle("Error")
                    .setMessage("No internet connection.")
                    .setPositiveButton(getActivity().getString(R.string.ok), null)
                    .create().show();
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Email Report");
        builder.setMessage("Enter the email address you want to email this report to. " +
                "To send to multiple recipients, separate each address with a ','");

        final EditText input = new EditText(getActivity());
        // Prefilled with the addresses saved by the last successful validation.
        input.setText(PreferenceUtil.getReportEmails());
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        builder.setView(input);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (!Logger.isNetworkAvailable(getActivity())) {
                    new AlertDialog.Builder(getActivity())
                            .setTitle("Error")
                            .setMessage("No internet connection.")
                            .setPositiveButton(getActivity().getString(R.string.ok), null)
                            .create().show();
                    return;
                }

                // Only the whole string is trimmed; isValidEmails passes each comma-separated part
                // to the validator as split, surrounding spaces included.
                String emails = input.getText().toString().trim();
                if (!isValidEmails(emails)) {
                    new AlertDialog.Builder(getActivity())
                            .setTitle("Error")
                            .setMessage("One or more email address is invalid.")
                            .setPositiveButton(getActivity().getString(R.string.ok), null)
                            .create().show();
                } else {
                    // Saved before the request is sent, so the addresses are remembered even if
                    // sending fails.
                    PreferenceUtil.setReportEmails(emails);
                    String url = UrlBuilder.getSendReportToEmailUrl(mMdtId, getClientFrom(), getClientTo(), emails);
                    // The request starts on a new thread; its callback posts dialogs back with
                    // runOnUiThread.
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            //get data from WS

                            HttpClient.get(url, new HttpClient.OnRequestDone() {
                                @Override
                                public void done(boolean success, String result) {
                                    final Activity activity = getActivity();
                                    // A null activity means the fragment is detached by the time
                                    // the response arrives, and the result is dropped without a
                                    // message.
                                    if (activity == null) {
                                        return;
                                    }
                                    // Reported as sent only when the request succeeded and the
                                    // parsed status says OK; anything else shows the failure
                                    // dialog.
                                    if (success && WliStatus.parse(result).isOK()) {
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                new AlertDialog.Builder(activity)
                                                        .setTitle("Message")
                                                        .setMessage("Report sent.")
                                                        .setPositiveButton(activity.getString(R.string.ok), null)
                                                        .create().show();
                                            }
                                        });
                                    } else {
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                new AlertDialog.Builder(activity)
                                                        .setTitle("Error")
                                                        .setMessage("Failed to send report, try again later")
                                                        .setPositiveButton(activity.getString(R.string.ok), null)
                                                        .create().show();
                                            }
                                        });
                                    }

                                }
                            });

                        }
                    });
                    thread.start();
                }
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    /**
     * Returns true only if the string is non-empty and every comma-separated part passes
     * Utils.isValidEmailAddress.
     */
    private boolean isValidEmails(String emails) {
        if (emails == null || emails.isEmpty()) {
            return false;
        }

        String[] splitArr = emails.split(",");

        if (splitArr.length == 0) {
            return false;
        } else {
            for (String splitValue : splitArr) {
                if (!Utils.isValidEmailAddress(splitValue)) {
                    return false;
                }
            }
        }

        return true;
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        // Only the visible case acts; hiding the fragment changes nothing.
        if (menuVisible) {
            if (isFirst && Logger.isNetworkAvailable(WliDriverApplication.getApp())) {
                isFirst = false;
                long mils = System.currentTimeMillis();
                Calendar c = Calendar.getInstance();
                c.setTimeInMillis(mils);
                to = c.getTime();
                // 7 × 24 × 3600 × 1000 = 604,800,000 ms, which fits in an int.
                long dayAgo = System.currentTimeMillis() - 7 * 24 * 3600 * 1000;
                // From is the later of last login and seven days ago: a login three days back is
                // used as is, one ten days back is replaced by exactly seven days before now.
                c.setTimeInMillis(PreferenceUtil.getLastLogin() > dayAgo ? PreferenceUtil.getLastLogin() : dayAgo);
                from = c.getTime();
            }
            // Loads once per created view, and only when the fragment is visible, so a rebuilt
            // view gets fresh labels and a chart in its new WebView.
            if(isRecreateView){
                isRecreateView = false;
                setSearchTimeOnButtons();
                reloadReport();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The vehicle name comes from the arguments, but the MDT id read here is replaced on the
        // next line by the stored value.
        if (getArguments() != null) {
            mMdtId = getArguments().getLong("mdtId");
            mVehicleName = getArguments().getString("vehicle");
        }
        mMdtId = PreferenceUtil.getSelectedMdtId();
    }

    private OnListFragmentInteractionListener mListener;


    @Override
    public void onResume() {
        super.onResume();
        mListener.setBackButton(false);

        // Checked on every resume, so a changed preference takes effect when the user returns.
        if (PreferenceUtil.isAllowDriverEmailTempReport()) {
            btnSendReport.show();
        } else {
            btnSendReport.hide();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = null;
        // Tells the next visible setMenuVisibility call to refresh the labels and load the chart
        // into this view.
        isRecreateView = true;
        view = inflater.inflate(R.layout.fragment_web_chart, container, false);
        view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        btnFrom = view.findViewById(R.id.btnFrom);
        btnTo = view.findViewById(R.id.btnTo);
        btnLoad = view.findViewById(R.id.btnLoad);
        btnFrom.setOnClickListener(this);
        btnTo.setOnClickListener(this);
        btnLoad.setOnClickListener(this);
        btnSendReport = view.findViewById(R.id.btn_sent_report);
        btnSendReport.setOnClickListener(this);
        mWebView = view.findViewById(R.id.webView);
        mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        WebSettings webSettings = mWebView.getSettings();
        // JavaScript and DOM storage are turned on for the chart page loaded into this WebView.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links open inside this WebView instead of leaving the app; returning true tells
                // the WebView the load was handled here.
                view.loadUrl(url);
                return true;
            }
        });

        // Swipe-to-refresh is disabled
        mSwipeRefreshLayout = view.findViewById(R.id.swipe_container);
        // Disabled so a swipe cannot start a refresh; the listener is attached but onRefresh does
        // nothing.
        mSwipeRefreshLayout.setEnabled(false);
        mSwipeRefreshLayout.setOnRefreshListener(this);

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the listener interface, since onResume calls it without a null
        // check.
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
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnLoad:
                // Load checks connectivity first and shows an error instead of loading the chart
                // offline.
                if (!Logger.isNetworkAvailable(getActivity())) {
                    new AlertDialog.Builder(getActivity())
                            .setTitle("Error")
                            .setMessage("No internet connection.")
                            .setPositiveButton(getActivity().getString(R.string.ok), null)
                            .create().show();
                    return;
                }
                reloadReport();
                break;
            case R.id.btnFrom:
                SwitchDateTimeDialogFragment dateTimeDialogFragment = SwitchDateTimeDialogFragment.newInstance(
                        "Select from",
                        "OK",
                        "Cancel"
                );
                // The picker opens at the current from value.
                dateTimeDialogFragment.setDefaultDateTime(from);
                dateTimeDialogFragment.setOnButtonClickListener(new SwitchDateTimeDialogFragment.OnButtonClickListener() {
                    @Override
                    public void onPositiveButtonClick(Date date) {
                        // A from equal to to is accepted; only a strictly later time is refused,
                        // and from then keeps its old value.
                        if (date.after(to)) {
                            Toast.makeText(getActivity(), "From time can't be after To time.", Toast.LENGTH_SHORT).show();
                        } else {
                            from = date;
                            setSearchTimeOnButtons();
                        }
                    }

                    @Override
                    public void onNegativeButtonClick(Date date) {
                    }
                });
                // Both pickers are shown with the same fragment tag.
                dateTimeDialogFragment.show(getFragmentManager(), "dialog_time");
                break;
            case R.id.btnTo:
                SwitchDateTimeDialogFragment dateTimeToDialogFragment = SwitchDateTimeDialogFragment.newInstance(
                        "Select to",
                        "OK",
                        "Cancel"
                );
                dateTimeToDialogFragment.setDefaultDateTime(to);
                dateTimeToDialogFragment.setOnButtonClickListener(new SwitchDateTimeDialogFragment.OnButtonClickListener() {
                    @Override
                    public void onPositiveButtonClick(Date date) {
                        // A to equal to from is accepted; only a strictly earlier time is refused,
                        // and to then keeps its old value.
                        if (date.before(from)) {
                            Toast.makeText(getActivity(), "To time can't be before From time", Toast.LENGTH_SHORT).show();
                        } else {
                            to = date;
                            setSearchTimeOnButtons();
                        }
                    }

                    @Override
                    public void onNegativeButtonClick(Date date) {
                    }
                });
                dateTimeToDialogFragment.show(getFragmentManager(), "dialog_time");
                break;
            case R.id.btn_sent_report:
                sendReportToEmail();
                break;
        }
    }

    /**
     * Left empty because swipe-to-refresh is disabled in onCreateView.
     */
    @Override
    public void onRefresh() {
    }
}
