/*
 * Shows a driver's scoreboard web page and, when the server returns driver events awaiting review,
 * a Review toggle to a native list of those events. onCreate leaves if no driver id is stored.
 * Otherwise it loads the general page, or a single event's page when the launching intent carries
 * a "scoreboard" JSON notification, and starts fetching the review events. The page field,
 * openSpecificEvent and the fetched list together decide which view shows, the title and the
 * Review item. setPageAndReviewButton re-applies them after both the menu and the fetch exist,
 * whichever finishes last; tapping a listed event returns to the web page for that event.
 */
package com.calvirix.driver.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.google.gson.reflect.TypeToken;
import com.calvirix.driver.R;
import com.calvirix.driver.models.DriverBehaviorEvent;
import com.calvirix.driver.models.ScoreboardNotification;
import com.calvirix.driver.utils.HttpClient;
import com.calvirix.driver.utils.JsonUtils;
import com.calvirix.driver.utils.PreferenceUtil;
import com.calvirix.driver.utils.Utils;
import com.calvirix.driver.webservice.UrlBuilder;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class ScoreboardActivity extends AppCompatActivity {

    WebView mWebView;
    /**
     * Null until onCreateOptionsMenu runs; setPageAndReviewButton does nothing before then.
     */
    MenuItem reviewMenuItem;
    ListView listView;

    /**
     * Null until a fetch succeeds; the list adapter is built from it.
     */
    public List<DriverBehaviorEvent> driverBehaviorEvents;

    /**
     * Which of the two views is currently shown.
     */
    enum Page {
        WebView,
        ListView
    }

    Page page = Page.WebView;
    /**
     * True while the web view shows one event; this hides Review and makes Up return to the
     * general page instead of closing.
     */
    boolean openSpecificEvent = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Checked before setContentView, so an early finish leaves mWebView null.
        if (Utils.isNullOrEmpty(PreferenceUtil.getDriverId())) {
            finish();
            return;
        }

        setContentView(R.layout.activity_scoreboard);

        EdgeToEdge.enable(this);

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

        mWebView = findViewById(R.id.webView);
        listView = findViewById(R.id.listView);

        Intent intent = getIntent();

        // Both stay empty unless a notification is parsed, and are used only in that case.
        String mdtId = "";
        String timeStampLocal = "";
        // If the extra cannot be parsed to a notification, openSpecificEvent stays false and the
        // general page loads.
        if (intent.getStringExtra("scoreboard") != null) {
            ScoreboardNotification scoreboardNotification = JsonUtils.fromJson(intent.getStringExtra("scoreboard"), ScoreboardNotification.class);
            Log.i("ScoreboardActivity", "onCreate: " + scoreboardNotification);
            if (scoreboardNotification != null) {
                openSpecificEvent = true;
                mdtId = scoreboardNotification.MdtId + "";
                timeStampLocal = scoreboardNotification.TimeStampLocal;
            }
        }

        this.setTitle("Scoreboard - " +  PreferenceUtil.getDriverId());

        String url = openSpecificEvent ? UrlBuilder.getScoreboardPageForSpecificEventUrl(PreferenceUtil.getDriverId(), mdtId, timeStampLocal) : UrlBuilder.getScoreboardPageUrl(PreferenceUtil.getDriverId());
        mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);

        // Every link opens inside this WebView instead of being handed to another app.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });

        mWebView.loadUrl(url);

        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The result reaches setPageAndReviewButton, which updates the menu only once it exists.
        LoadEventsForReview();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.scoreboard_menu, menu);
        // Starts hidden; setPageAndReviewButton may show it at once if the fetch has already
        // returned events.
        reviewMenuItem = menu.findItem(R.id.action_review);
        reviewMenuItem.setVisible(false);
        setPageAndReviewButton();
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            // Up from a single event or from the list restores the general page, resets both flags
            // and fetches the review events again; from the general page it closes the screen.
            if (openSpecificEvent || page == Page.ListView) {
                mWebView.loadUrl(UrlBuilder.getScoreboardPageUrl(PreferenceUtil.getDriverId()));
                openSpecificEvent = false;
                page = Page.WebView;
                listView.setVisibility(View.GONE);
                mWebView.setVisibility(View.VISIBLE);
                LoadEventsForReview();
            } else {
                finish();
            }
        }

        if (id == R.id.action_review) {
            // Review flips between the two views, then setPageAndReviewButton sets the title and
            // item visibility to match.
            if (page == Page.WebView) {
                page = Page.ListView;
                listView.setVisibility(View.VISIBLE);
                mWebView.setVisibility(View.GONE);
            } else {
                page = Page.WebView;
                listView.setVisibility(View.GONE);
                mWebView.setVisibility(View.VISIBLE);
            }
            setPageAndReviewButton();

            if (page == Page.ListView) {
                // A new adapter is built each time the list is shown, so it reflects the most
                // recent fetch.
                EventAdapter adapter = new EventAdapter(driverBehaviorEvents);
                listView.setAdapter(adapter);
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // mWebView is null if onCreate finished early or after onDestroy.
        if (mWebView != null) {
            mWebView.onResume();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Nulling the field lets the fetch callback skip responses that arrive after destruction.
        if (mWebView != null) {
            mWebView.destroy();
            mWebView = null;
        }
    }

    void LoadEventsForReview() {
        HttpClient.get(UrlBuilder.getDriverEventForReviewUrl(PreferenceUtil.getDriverId()), (success, model) -> {
            // Failed requests, and responses after onDestroy, change nothing.
            if (success && mWebView != null) {
                Log.i("ScoreboardActivity", "LoadEventsForReview: " + model);
                List<DriverBehaviorEvent> result = JsonUtils.fromJson(model, new TypeToken<List<DriverBehaviorEvent>>() {}.getType());
                this.driverBehaviorEvents = result;

                // An empty or null result returns without touching the menu or views.
                if (this.driverBehaviorEvents == null || this.driverBehaviorEvents.size() == 0) {
                    return;
                }

                setPageAndReviewButton();
            }
        });
    }

    /**
     * Example: with 3 events, the web page shown and no single event open, the item reads "Review
     * (3)" and is visible. On the list page the title becomes "Events for Review" and the item is
     * hidden.
     */
    private void setPageAndReviewButton() {
        if (this.reviewMenuItem == null) {
            return;
        }

        // With no events the screen is forced back to the web page, whatever page was set.
        if (this.driverBehaviorEvents == null || this.driverBehaviorEvents.size() == 0) {
            this.page = Page.WebView;
            this.reviewMenuItem.setVisible(false);
            mWebView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            this.setTitle("Scoreboard - " +  PreferenceUtil.getDriverId());
            return;
        }

        if (this.page == Page.WebView) {
            mWebView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);

            if (openSpecificEvent) {
                this.reviewMenuItem.setVisible(false);
            } else {
                this.reviewMenuItem.setTitle("Review (" + this.driverBehaviorEvents.size() + ")");
                this.reviewMenuItem.setVisible(true);
            }

            this.setTitle("Scoreboard - " +  PreferenceUtil.getDriverId());
        } else {
            this.setTitle("Events for Review");
            listView.setVisibility(View.VISIBLE);
            mWebView.setVisibility(View.GONE);
            this.reviewMenuItem.setVisible(false);
        }
    }

    public class EventAdapter extends ArrayAdapter<DriverBehaviorEvent> {

        private final java.text.SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

        public EventAdapter(List<DriverBehaviorEvent> events) {
            // The resource id is 0 because getView inflates its own row layout.
            super(ScoreboardActivity.this, 0, events);
        }

        @Override
        public DriverBehaviorEvent getItem(int position){
            // Reads the list the adapter was built with, so it matches the adapter's count.
            return super.getItem(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused as is; its text views are looked up and refilled on every
            // call.
            if (convertView == null) {
                convertView = getLayoutInflater()
                        .inflate(R.layout.item_event, parent, false);
            }

            DriverBehaviorEvent event = getItem(position);

            TextView txtType = convertView.findViewById(R.id.txtType);
            TextView txtTime = convertView.findViewById(R.id.txtTime);
            TextView txtStatus = convertView.findViewById(R.id.txtStatus);
            TextView txtAddress = convertView.findViewById(R.id.txtAddress);
            TextView txtNodeData = convertView.findViewById(R.id.txtNote);

            txtType.setText(event.getEventTypeLabel());
            txtType.setTextColor(Color.parseColor(event.getEventTextColor()));
            txtStatus.setText(event.getStatusLabel());
            txtStatus.setTextColor(Color.parseColor(event.getStatusTextColor()));

            // The "T" separator in the timestamp is shown as a space.
            txtTime.setText(event.getTimeStampLocal().replace("T"," "));
            txtAddress.setText(event.getAddress());
            txtNodeData.setText(event.getNote());

            // Applies the same state setPageAndReviewButton would give a single-event page: the
            // web view is shown, Review is hidden and the scoreboard title is restored.
            convertView.setOnClickListener(v -> {
                openSpecificEvent = true;

                String mdtId = event.getMdtId() + "";
                String timeStampLocal = event.getTimeStampLocal();
                String url = UrlBuilder.getScoreboardPageForSpecificEventUrl(PreferenceUtil.getDriverId(), mdtId, timeStampLocal);

                mWebView.loadUrl(url);
                page = Page.WebView;
                listView.setVisibility(View.GONE);
                mWebView.setVisibility(View.VISIBLE);
                reviewMenuItem.setVisible(false);
                setTitle("Scoreboard - " +  PreferenceUtil.getDriverId());
            });

            return convertView;
        }
    }
}
