/*
 * Checks that sending the app to the background starts BubbleService, and that the bubble the
 * service adds to the window manager lists the vehicle's sensors. Setup signs in as driver1,
 * selects Truck 7 in Fahrenheit, enables the bubble and the overlay permission, and runs the
 * startup provider. It then pauses and stops a plain activity. The test looks through the started
 * services for BubbleService, starts that intent on the service, and reads the last view added to
 * the window manager.
 */
package com.calvirix.driver.utils;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.startup.InitializationProvider;

import com.calvirix.driver.Fleet;
import com.calvirix.driver.R;
import com.calvirix.driver.ui.UnitsHost;
import com.calvirix.driver.models.Vehicles;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.List;


@RunWith(RobolectricTestRunner.class)
public class BubbleServiceTest {

    @Test
    public void goingToTheBackgroundShowsTheBubbleWithTheSensors() throws Exception {
        UnitsHost.signIn("driver1");
        PreferenceUtil.setTempUnit("F");
        // This MdtId equals UnitsHost.TRUCK_7.
        PreferenceUtil.setSelectedVehicle(JsonUtils.fromJson("{\"MdtId\":1234567890123,\"vehicleId\":\"T7\",\"displayName\":\"Truck 7\"}", Vehicles.Vehicle.class));
        PreferenceUtil.setEnableTemperatureBubble(true);
        // Without the overlay permission the bubble could not be drawn.
        ShadowSettings.setCanDrawOverlays(true);
        // the manifest's startup provider, which a device runs at the process start and this host leaves out
        Robolectric.setupContentProvider(InitializationProvider.class);
        ActivityController<AppCompatActivity> app = Robolectric.buildActivity(AppCompatActivity.class).setup();
        app.pause().stop();
        // Advancing the clock one second lets the background transition's posted work run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent started;
        // Skips other started services; the loop ends with null once the queue is empty, so
        // assertNotNull fails if BubbleService was never started.
        do {
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (started != null && !started.getComponent().getClassName().equals(BubbleService.class.getName()));
        assertNotNull(started);

        // Flags 0 and start id 1, as a first start would pass them.
        Robolectric.buildService(BubbleService.class, started).create().startCommand(0, 1);
        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(WindowManager.class);
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
        // The most recently added window view is taken as the bubble.
        View bubble = views.get(views.size() - 1);
        // The bubble must show exactly the Tag 1 and Zone 1 names and temperatures in this order,
        // with nothing else.
        assertTrue(Fleet.await(() -> UnitsHost.texts(bubble.findViewById(R.id.containerTags)).equals("Tag 1: \n39.6 °F\nZone 1: \n37.4 °F\n")));
    }
}
