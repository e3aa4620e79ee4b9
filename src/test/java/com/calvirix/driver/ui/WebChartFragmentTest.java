/*
 * Tests for WebChartFragment, which shows the sensor graph page and emails temperature reports,
 * hosted in UnitsHost for Truck 7 as driver1 with report emailing allowed. showReport() builds
 * that setup; pick() drives the From or To date-and-time dialog; sendReportTo() types the
 * recipients into the send dialog and returns the message of the dialog that follows. The tests
 * check the URL loaded into the WebView, the email requests in the server state and a refused
 * From-after-To range. One test checks that leaving the report while an email request is in flight
 * shows no answer dialog.
 */
package com.calvirix.driver.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;

import androidx.fragment.app.FragmentManager;

import com.calvirix.driver.Fleet;
import com.calvirix.driver.R;
import com.calvirix.driver.utils.HttpClient;
import com.calvirix.driver.utils.PreferenceUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import okhttp3.OkHttpClient;
import standin.FleetServer;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class WebChartFragmentTest {
    FleetServer server;

    /**
     * Returns the message of whichever alert dialog replaces the ask dialog, so the same helper
     * reads both the invalid-address answer and the sent answer.
     */
    static String sendReportTo(UnitsHost host, String recipients) {
        host.findViewById(R.id.btn_sent_report).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(ask).getView()).setText(recipients);
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Fleet.await(() -> ShadowAlertDialog.getLatestAlertDialog() != ask);
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** Picks the time on the From or To button's date and time dialog. */
    static void pick(UnitsHost host, int button, Calendar time) {
        host.findViewById(button).performClick();
        // The dialog is created when the button is clicked but may show later, so the test waits
        // for isShowing.
        Fleet.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's custom view holds the DatePicker as child 0 and the TimePicker as child 1.
        ViewGroup pickers = (ViewGroup) shadowOf(picker).getView();
        ((DatePicker) pickers.getChildAt(0)).updateDate(time.get(Calendar.YEAR), time.get(Calendar.MONTH), time.get(Calendar.DAY_OF_MONTH));
        ((TimePicker) pickers.getChildAt(1)).setHour(time.get(Calendar.HOUR_OF_DAY));
        ((TimePicker) pickers.getChildAt(1)).setMinute(time.get(Calendar.MINUTE));
        // The positive button applies the picked time to the button's range, or refuses it.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Fleet.await(() -> !picker.isShowing());
    }

    UnitsHost showReport() throws Exception {
        server = UnitsHost.signIn("driver1");
        PreferenceUtil.setSelectedMdtId(UnitsHost.TRUCK_7);
        PreferenceUtil.setAllowDriverEmailTempReport(true);
        WebChartFragment report = new WebChartFragment();
        UnitsHost host = UnitsHost.show(report);
        // as the tabs' pager does when the report tab comes to the front
        report.setMenuVisibility(true);
        return host;
    }


    @Test
    public void loadsThePageForThePickedRangeAndEmailsTheReport() throws Exception {
        UnitsHost host = showReport();

        Calendar from = Calendar.getInstance();
        // Yesterday at 08:30 lies before the default To, so the pick is accepted.
        from.add(Calendar.DAY_OF_MONTH, -1);
        from.set(Calendar.HOUR_OF_DAY, 8);
        from.set(Calendar.MINUTE, 30);
        pick(host, R.id.btnFrom, from);
        host.findViewById(R.id.btnLoad).performClick();

        String day = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(from.getTime());
        String url = shadowOf((WebView) host.findViewById(R.id.webView)).getLastLoadedUrl();
        // The URL holds the server address, the graph page, the mdtId and a from value in
        // "yyyy-MM-dd HH:mm:ss".
        assertTrue(url, url.startsWith(server.url() + "/FleetWebClient/dashboard/mobile/sensorGraph.html?")
                && url.contains("mdtId=" + UnitsHost.TRUCK_7) && url.contains("&from=" + day + " 08:30:00&to="));

        // "boss@" has nothing after the @, so the whole list is refused and nothing is sent; the
        // single recorded report below confirms this.
        assertEquals("One or more email address is invalid.", sendReportTo(host, "dispatch@fleet1,boss@"));
        assertEquals("Report sent.", sendReportTo(host, "dispatch@fleet1.example,boss@fleet1.example"));
        JsonArray sent = server.state().getAsJsonArray("emailReports");
        assertEquals(1, sent.size());
        JsonObject last = sent.get(0).getAsJsonObject();
        assertEquals("dispatch@fleet1.example,boss@fleet1.example", last.get("recipients").getAsString());
        assertTrue(last.get("from").getAsString().startsWith(day + " 08:30"));

        // A plus sign in the local part is accepted.
        assertEquals("Report sent.", sendReportTo(host, "ops+temp@fleet1.example"));
        assertEquals("ops+temp@fleet1.example", server.state().getAsJsonArray("emailReports").get(1).getAsJsonObject()
                .get("recipients").getAsString());
    }

    @Test
    public void leavingTheReportWhileItIsEmailedIsNoCrash() throws Exception {
        UnitsHost host = showReport();
        host.findViewById(R.id.btn_sent_report).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(ask).getView()).setText("dispatch@fleet1.example");
        // Idling lets the dialog finish showing before its button is pressed.
        shadowOf(Looper.getMainLooper()).idle();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // only the button's message runs: the report is requested, and the driver leaves before
        // the answer comes back
        shadowOf(Looper.getMainLooper()).runOneTask();
        FragmentManager fragments = host.getSupportFragmentManager();
        fragments.beginTransaction().remove(fragments.findFragmentById(android.R.id.content)).commitNow();
        // the answer is posted to the main thread before the app's HTTP call counts as ended
        Field client = HttpClient.class.getDeclaredField("client");
        client.setAccessible(true);
        OkHttpClient http = (OkHttpClient) client.get(null);
        // Waits until the server has the report and no HTTP call is running, so the answer is
        // already posted to the main thread.
        assertTrue(Fleet.await(() -> server.state().getAsJsonArray("emailReports").size() == 1
                && http.dispatcher().runningCallsCount() == 0));
        // Running the posted answer must not add a dialog, so the latest dialog is still the ask
        // dialog.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("no answer dialog over a screen that is gone", ask, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void aFromAfterToIsRefused() throws Exception {
        UnitsHost host = showReport();
        Button from = host.findViewById(R.id.btnFrom);
        String before = from.getText().toString();
        // A From of tomorrow lies after To, so it is refused with a toast and the button keeps its
        // earlier text.
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        pick(host, R.id.btnFrom, tomorrow);
        assertEquals("From time can't be after To time.", ShadowToast.getTextOfLatestToast());
        assertEquals(before, from.getText().toString());
    }
}
