package com.calvirix.driver;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.calvirix.driver.utils.PreferenceUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.function.BooleanSupplier;

import standin.FleetServer;

/**
 * Test support: the stand-in fleet server, started once in-process on a free loopback port, and
 * the session a passed login leaves behind.
 */
public final class Fleet {
    public static final String GROUP = "fleet1";

    private static FleetServer server;

    private Fleet() {
    }

    public static synchronized FleetServer server() {
        if (server == null) {
            try {
                server = FleetServer.start(0, "stubs/server/fleet.json");
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return server;
    }

    /** A server with the data file as it is: the last one keeps what earlier tests sent. */
    public static synchronized FleetServer freshServer() {
        if (server != null) server.stop();
        server = null;
        return server();
    }

    public static JsonObject driver(String driverId) {
        for (JsonElement d : server().state().getAsJsonObject("fleet").getAsJsonArray("drivers")) {
            if (d.getAsJsonObject().get("driverId").getAsString().equals(driverId)) return d.getAsJsonObject();
        }
        throw new IllegalArgumentException(driverId);
    }

    /**
     * Begins behind the login gate, on a fresh server: the preferences a passed login stores, as
     * the app reads them.
     */
    public static void signIn(String driverId) {
        freshServer();
        // PreferenceUtil keeps the first test's preferences in a static: point it at this test's app
        PreferenceUtil.init(RuntimeEnvironment.getApplication());
        PreferenceUtil.setServerAddress(server().url());
        PreferenceUtil.setAuthToken(driver(driverId).get("token").getAsString());
        PreferenceUtil.setDriverId(driverId);
        PreferenceUtil.setGroupId(GROUP);
    }

    public static JsonArray uploads(String kind) {
        return server().state().getAsJsonObject("uploads").getAsJsonArray(kind);
    }

    /**
     * Runs the main looper until the condition holds, letting the app's HTTP calls come back.
     */
    public static boolean await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return condition.getAsBoolean();
    }
}
