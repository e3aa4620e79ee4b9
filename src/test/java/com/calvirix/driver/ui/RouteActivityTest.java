/*
 * Tests the route screens for a school bus driver against the fleet server's state. Setup signs in
 * driver3, turns on the route, school bus and RFID reader flags, and selects Truck 7 by its
 * display name; the scanner test reuses it and these static helpers. loadRoutes starts the app's
 * route loop and waits for it to succeed. row lays a list out at a fixed size so its view holders
 * exist, and text reads one TextView in a row. The tests go from routes to stops to stop details
 * and navigation, and check when the new route notification posts.
 */
package com.calvirix.driver.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calvirix.driver.Fleet;
import com.calvirix.driver.R;
import com.calvirix.driver.WliDriverApplication;
import com.calvirix.driver.models.Route;
import com.calvirix.driver.models.Routes;
import com.calvirix.driver.models.Vehicles;
import com.calvirix.driver.utils.JsonUtils;
import com.calvirix.driver.utils.PreferenceUtil;
import com.google.gson.JsonElement;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class RouteActivityTest {

    /** driver3 behind the login gate, with its route and school-bus flags, in Truck 7. */
    @Before
    public void signIn() {
        Fleet.signIn("driver3");
        PreferenceUtil.setEnableRoute(true);
        PreferenceUtil.setEnableSchoolBus(true);
        PreferenceUtil.setEnableRFIDReader(true);
        selectVehicle("Truck 7");
    }

    /**
     * Selects every vehicle whose displayName matches, so with duplicates the last one wins; with
     * no match the earlier selection stays.
     */
    static void selectVehicle(String name) {
        for (JsonElement v : Fleet.server().state().getAsJsonObject("fleet").getAsJsonArray("vehicles")) {
            if (v.getAsJsonObject().get("displayName").getAsString().equals(name))
                PreferenceUtil.setSelectedVehicle(JsonUtils.fromJson(v.toString(), Vehicles.Vehicle.class));
        }
    }

    static void loadRoutes() {
        WliDriverApplication.getApp().startRouteDataLooper();
        assertTrue(Fleet.await(() -> WliDriverApplication.getApp().isGetRouteSuccess()));
    }

    /**
     * measure(0, 0) passes UNSPECIFIED specs, and a 1000 by 4000 layout makes room for the rows.
     * Throws NullPointerException if no holder is bound at position.
     */
    static View row(Activity activity, int id, int position) {
        RecyclerView list = activity.findViewById(id);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void routeListShowsTodaysRoutesOfTheVehicleAndPicksTheNearestScheduledOne() {
        loadRoutes();
        RouteActivity activity = Robolectric.buildActivity(RouteActivity.class).setup().get();
        assertEquals(View.GONE, activity.findViewById(R.id.view_loading_routes).getVisibility());
        View am = row(activity, R.id.list, 0);
        assertEquals("AM run", text(am, R.id.tv_name));
        // The distance and the stop count of the first route, as the row formats them.
        assertEquals("Total Distance: 12 miles, Stops: 2", text(am, R.id.tv_total_distance_and_stops));
        assertEquals("0/4", text(am, R.id.studentCount));
        assertEquals("PM run", text(row(activity, R.id.list, 1), R.id.tv_name));
        shadowOf(activity).clickMenuItem(R.id.menu_scanner);
        // The scanner menu item must start RFIDScannerActivity.
        assertEquals(RFIDScannerActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Works out the expected active route as the one whose StartTimestamp is closest to now,
        // either side; ties keep the earlier route. With now at 10:00 and starts at 07:00 and
        // 15:00, the gaps are 3 h and 5 h, so the 07:00 route is picked.
        long now = System.currentTimeMillis();
        Route nearest = null;
        for (Route r : WliDriverApplication.getApp().getRoutes().routes)
            if (nearest == null || Math.abs(now - r.StartTimestamp) < Math.abs(now - nearest.StartTimestamp)) nearest = r;
        assertEquals(nearest.RouteName, WliDriverApplication.getApp().getActiveRoute().RouteName);
    }

    @Test
    public void aRouteShowsItsStopsAndAStopItsDetailsAndNavigation() {
        loadRoutes();
        RouteActivity routes = Robolectric.buildActivity(RouteActivity.class).setup().get();
        row(routes, R.id.list, 0).performClick();
        // The intent the click started is replayed into a built StopsActivity, and the same is
        // done for the stop details below.
        Intent open = shadowOf(routes).getNextStartedActivity();
        StopsActivity stops = Robolectric.buildActivity(StopsActivity.class, open).setup().get();
        assertEquals("AM run", stops.getTitle().toString());
        assertEquals("Oak School", text(row(stops, R.id.list, 0), R.id.tv_name));
        View elm = row(stops, R.id.list, 1);
        assertEquals("40 Elm St", text(elm, R.id.tv_address));
        // Only the start is compared, since more text follows the count.
        assertTrue(text(elm, R.id.studentCount).startsWith("Assigned Students: 2"));

        elm.performClick();
        StopDetailsActivity details = Robolectric.buildActivity(StopDetailsActivity.class,
                shadowOf(stops).getNextStartedActivity()).setup().get();
        assertEquals("Elm Corner", details.getTitle().toString());
        assertEquals("40 Elm St", ((TextView) details.findViewById(R.id.tv_address)).getText().toString());
        View ann = row(details, R.id.list, 0);
        assertEquals("Ann Lee", text(ann, R.id.tv_name));

        details.findViewById(R.id.bnt_open_navigate_app).performClick();
        // Navigation asks first: nothing starts until the dialog is confirmed. The result is a geo
        // URI with latitude and longitude and the address URL-encoded in q.
        assertNull(shadowOf(details).getNextStartedActivity());
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("geo:40.74,-73.99?q=(40%20Elm%20St)", shadowOf(details).getNextStartedActivity().getDataString());
    }

    @Test
    public void theNewRouteNotificationOpensTheRoutes() throws Exception {
        loadRoutes();
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The new route notification is looked up by id 1.
        Notification n = shadowOf(nm).getNotification(1);
        assertNotNull(n);
        assertEquals("New route", shadowOf(n).getContentTitle());

        // The saved intent is the one the notification's PendingIntent would send on a tap.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MainActivity.ACTION_OPEN_ROUTES, tap.getAction());
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        boolean routesOpened = false;
        // Launching main with that intent may start several activities, so each started intent is
        // checked for RouteActivity.
        for (Intent started; (started = shadowOf(main).getNextStartedActivity()) != null; ) {
            routesOpened |= started.getComponent() != null && started.getComponent().getClassName().equals(RouteActivity.class.getName());
        }
        assertTrue(routesOpened);

        // The same routes again post nothing; a route gone from the list posts again.
        nm.cancelAll();
        WliDriverApplication app = WliDriverApplication.getApp();
        // The JSON round trip gives equal content in a new object, and setting it posts nothing,
        // so the check is not by object identity.
        app.setRoutes(JsonUtils.fromJson(JsonUtils.toJson(app.getRoutes()), Routes.class));
        assertNull(shadowOf(nm).getNotification(1));
        Routes fewer = JsonUtils.fromJson(JsonUtils.toJson(app.getRoutes()), Routes.class);
        // Removing route 1 makes the list differ, which posts again.
        fewer.routes.remove(1);
        app.setRoutes(fewer);
        assertNotNull(shadowOf(nm).getNotification(1));
    }
}
