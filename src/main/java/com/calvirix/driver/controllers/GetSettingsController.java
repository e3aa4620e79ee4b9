// SHELL: signatures only, so that the tree compiles; the issue that owns it writes the real class.
package com.calvirix.driver.controllers;

import com.calvirix.driver.utils.HttpClient;

public class GetSettingsController {
    public GetSettingsController(String serverAddress, String groupId, String driverId, boolean flag) {
    }

    public void getSettings(HttpClient.OnRequestDone callback) {
    }
}
