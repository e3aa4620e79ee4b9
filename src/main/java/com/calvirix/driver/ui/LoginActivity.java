package com.calvirix.driver.ui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.calvirix.driver.BasePermissionsActivity;
import com.calvirix.driver.R;
import com.calvirix.driver.controllers.GetSettingsController;
import com.calvirix.driver.models.License;
import com.calvirix.driver.models.LoginInfo;
import com.calvirix.driver.utils.HttpClient;
import com.calvirix.driver.utils.JsonUtils;
import com.calvirix.driver.utils.Logger;
import com.calvirix.driver.utils.PreferenceUtil;
import com.calvirix.driver.utils.Utils;
import com.calvirix.driver.webservice.DataClient;
import com.calvirix.driver.webservice.UrlBuilder;

/**
 * The launcher. Group, driver and PIN go to the licence server first; only a valid licence leads
 * on to the fleet login at the licence's host, which stores the session, the vehicles and the
 * driver's settings and opens MainActivity. A stored session (the one MainActivity checks) goes
 * straight on to MainActivity, as the notification taps that open this screen expect.
 */
public class LoginActivity extends BasePermissionsActivity {
    private static final String TAG = "LoginActivity";

    EditText editTextGroup, editTextDriver, editTextPin;
    Button btnLogin;
    TextView textViewStatus;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!Utils.isNullOrEmpty(PreferenceUtil.getServerAddress()) && !Utils.isNullOrEmpty(PreferenceUtil.getAuthToken())
                && !Utils.isNullOrEmpty(PreferenceUtil.getDriverId()) && !Utils.isNullOrEmpty(PreferenceUtil.getGroupId())) {
            openMainActivity();
            return;
        }
        setContentView(R.layout.activity_login);
        editTextGroup = findViewById(R.id.editTextGroup);
        editTextDriver = findViewById(R.id.editTextDriver);
        editTextPin = findViewById(R.id.editTextPin);
        btnLogin = findViewById(R.id.btnLogin);
        textViewStatus = findViewById(R.id.textViewStatus);
        // Logout keeps the group id, so the next login starts with it filled in.
        editTextGroup.setText(PreferenceUtil.getGroupId());
        btnLogin.setOnClickListener(v -> login());
    }

    void login() {
        String group = editTextGroup.getText().toString().trim();
        String driver = editTextDriver.getText().toString().trim();
        String pin = editTextPin.getText().toString().trim();
        if (group.isEmpty() || driver.isEmpty() || pin.isEmpty()) {
            textViewStatus.setText("Enter the group, the driver and the PIN.");
            return;
        }
        btnLogin.setEnabled(false);
        textViewStatus.setText("Checking the licence…");
        HttpClient.getLicense(group, driver, pin, (success, result) -> {
            License license = null;
            boolean valid = false;
            try {
                license = JsonUtils.fromJson(result, License.class);
                valid = success && license.isValid(license.hostAddress);
            } catch (Exception e) {
                Logger.i(TAG, "Licence answer not read: " + e.getMessage());
            }
            if (!valid) {
                failed(license != null ? "The licence server refused the licence of " + driver + " in " + group + "."
                        : "No answer from the licence server: " + result);
                return;
            }
            fleetLogin(license, group, driver, pin);
        });
    }

    /**
     * Logs in at the licence's host; the token it answers (apiKey) becomes the licence's and the
     * session's.
     */
    void fleetLogin(License license, String group, String driver, String pin) {
        textViewStatus.setText("Logging in…");
        HttpClient.get(UrlBuilder.getAuthTokenFromFleetNetUrl(license.hostAddress, group, pin), (success, result) -> {
            LoginInfo info = null;
            try {
                info = JsonUtils.fromJson(result, LoginInfo.class);
            } catch (Exception e) {
                Logger.i(TAG, "Login answer not read: " + e.getMessage());
            }
            if (!success || info == null || Utils.isNullOrEmpty(info.apiKey)) {
                failed("The fleet server refused the login: " + result);
                return;
            }
            license.setAuthToken(info.apiKey);
            PreferenceUtil.setServerAddress(license.hostAddress);
            PreferenceUtil.setAuthToken(license.AuthToken);
            PreferenceUtil.setDriverId(driver);
            PreferenceUtil.setGroupId(group);
            // Logout cleared the device's registration: a known push token is registered again
            // for this driver.
            if (!Utils.isNullOrEmpty(PreferenceUtil.getDeviceId()))
                PreferenceUtil.setDeviceIdNeedToSync(true);
            DataClient.init(this).getVehicles(vehicles -> {
                PreferenceUtil.setVehicles(vehicles);
                new GetSettingsController(license.hostAddress, group, driver, true)
                        .getSettings((done, settings) -> openMainActivity());
            });
        });
    }

    void failed(String message) {
        textViewStatus.setText(message);
        btnLogin.setEnabled(true);
    }

    void openMainActivity() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
