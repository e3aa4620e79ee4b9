/*
 * Checks application startup and LoginActivity against a local FleetServer. The first test checks
 * that startup set up ACRA, Firebase and the app's crash handler. The second checks that the login
 * form reports a missing PIN, and then a refused licence that stores no session. The last checks
 * that a stored session skips the form and goes on to MainActivity.
 */
package com.calvirix.driver.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.TextView;

import com.calvirix.driver.Fleet;
import com.calvirix.driver.R;
import com.calvirix.driver.WliDriverApplication;
import com.calvirix.driver.utils.PreferenceUtil;
import com.google.firebase.FirebaseApp;
import com.google.gson.JsonArray;

import org.acra.ACRA;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Before
    public void freshPreferences() {
        // The host makes a new application for each test; PreferenceUtil keeps the first one's.
        PreferenceUtil.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void applicationStartsWhole() {
        // ACRA and Firebase must both be initialised by the time the test runs.
        assertTrue(ACRA.isInitialised());
        assertFalse(FirebaseApp.getApps(RuntimeEnvironment.getApplication()).isEmpty());
        // The crash handler is the last step of the guarded part of WliDriverApplication.onCreate.
        assertTrue(Thread.getDefaultUncaughtExceptionHandler().getClass().getName().startsWith(WliDriverApplication.class.getName()));
    }

    @Test
    public void emptyFieldAndRefusedLicenceAreShown() {
        // As the start does: both servers point at the stand-in, and no session is stored.
        String server = Fleet.freshServer().url();
        // The server address and license_server_uri both point at the same new server, so the
        // licence request lands where the test can read it.
        PreferenceUtil.setServerAddress(server);
        PreferenceUtil.setPref("license_server_uri", server);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TextView status = login.findViewById(R.id.textViewStatus);
        ((EditText) login.findViewById(R.id.editTextGroup)).setText("fleet1");
        ((EditText) login.findViewById(R.id.editTextDriver)).setText("driver1");
        // Only the group and the driver are filled in, so the click is rejected at once with a
        // status message and nothing is sent.
        login.findViewById(R.id.btnLogin).performClick();
        assertEquals("Enter the group, the driver and the PIN.", status.getText().toString());

        ((EditText) login.findViewById(R.id.editTextPin)).setText("1234");
        login.findViewById(R.id.btnLogin).performClick();
        // The licence answer comes back asynchronously; the current status text is the message
        // shown if the assertion fails.
        assertTrue(status.getText().toString(), Fleet.await(() -> status.getText().toString().contains("refused")));
        // Exactly one licence request, from driver1, reached the server.
        JsonArray requests = Fleet.server().state().getAsJsonArray("licenceRequests");
        assertEquals(1, requests.size());
        assertEquals("driver1", requests.get(0).getAsJsonObject().get("driverId").getAsString());
        // A refused licence stores no auth token, so it stays null and the activity stays open.
        assertEquals(null, PreferenceUtil.getAuthToken());
        assertFalse(login.isFinishing());
    }

    @Test
    public void storedSessionGoesOnToMainActivity() {
        Fleet.signIn("driver1");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // With a stored session, LoginActivity starts MainActivity during setup and finishes
        // itself.
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
    }
}
