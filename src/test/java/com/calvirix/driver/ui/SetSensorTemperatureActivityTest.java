/*
 * Robolectric tests for the sensor-threshold settings screen, run against the FleetServer that
 * signing in as driver1 returns. Setup turns temperature settings on in Fahrenheit, selects
 * TRUCK_7 and shows the units list until it holds two rows. Each test then opens the settings
 * screen through settings(), which waits for three rows and lays them out. The tests edit or
 * disable thresholds through the screen's dialogs and buttons, then check what the server recorded
 * and how rows on both screens look afterwards.
 */
package com.calvirix.driver.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.calvirix.driver.Fleet;
import com.calvirix.driver.R;
import com.calvirix.driver.utils.PreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.FleetServer;

@RunWith(RobolectricTestRunner.class)
public class SetSensorTemperatureActivityTest {
    FleetServer server;
    /**
     * Kept as a field so the first test can call onRefresh on the same instance whose list is in
     * units.
     */
    UnitsFragment fragment = new UnitsFragment();
    RecyclerView units;

    @Before
    public void openTheListThenTheSettings() throws Exception {
        server = UnitsHost.signIn("driver1");
        PreferenceUtil.setEnableTempSettings(true);
        PreferenceUtil.setTempUnit("F");
        PreferenceUtil.setSelectedMdtId(UnitsHost.TRUCK_7);
        units = UnitsHost.show(fragment).findViewById(R.id.list);
        // Fleet.await returns whether the condition came true, so the wait itself is asserted; two
        // rows is the units list's count for this vehicle's data.
        assertTrue(Fleet.await(() -> units.getAdapter().getItemCount() == 2));
    }


    static SetSensorTemperatureActivity settings() {
        // setup() takes the activity through create, start and resume, which starts its load of
        // the sensors.
        SetSensorTemperatureActivity screen = Robolectric.buildActivity(SetSensorTemperatureActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.list);
        // The null checks are needed because the list or its adapter may not be set yet while the
        // load is pending.
        assertTrue(Fleet.await(() -> list != null && list.getAdapter() != null && list.getAdapter().getItemCount() == 3));
        // Called only for its layout pass: without it the list has no child views, and getChildAt
        // returns null in the tests.
        UnitsHost.texts(list);
        return screen;
    }

    @Test
    public void savedThresholdsComeBackFromTheServerIntoTheList() {
        SetSensorTemperatureActivity screen = settings();
        RecyclerView list = screen.findViewById(R.id.list);
        list.getChildAt(0).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editTextHightLimit)).setText("35");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The row already shows the new limit before anything is saved.
        assertTrue(Fleet.await(() -> UnitsHost.texts(list.getChildAt(0)).contains("High Limit: 35°F")));

        screen.findViewById(R.id.btn_save).performClick();
        // Saving finishes the screen with RESULT_OK once the server has accepted the update.
        assertTrue(Fleet.await(screen::isFinishing));
        assertEquals(Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(screen).getResultCode());
        // The JSON key is spelled exactly as the app sends it.
        assertEquals(35, server.state().getAsJsonArray("settingsUpdates").get(0).getAsJsonObject()
                .getAsJsonArray("listOfTmeperature").get(0).getAsJsonObject().get("HighLimit").getAsInt());

        // A refresh reloads the units: the 39.6 °F reading now sits above the saved high limit of
        // 35, so the row says so and its temperature text turns COLOR_RED.
        fragment.onRefresh();
        assertTrue(Fleet.await(() -> UnitsHost.texts(units).contains("39.6 °F Above high limit (35)")));
        TextView temp = units.getChildAt(0).findViewById(R.id.textViewTemp);
        assertEquals(UnitsRecyclerViewAdapter.COLOR_RED, temp.getCurrentTextColor());
    }

    @Test
    public void aLimitThatIsNoNumberYetLeavesTheSensorAsItWas() {
        SetSensorTemperatureActivity screen = settings();
        RecyclerView list = screen.findViewById(R.id.list);
        String before = UnitsHost.texts(list.getChildAt(0));
        list.getChildAt(0).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editTextLowLimit)).setText("");
        ((EditText) dialog.findViewById(R.id.editTextHightLimit)).setText("-");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Fleet.await(() -> "Invalid Low/High limit format".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(before, UnitsHost.texts(list.getChildAt(0)));
    }

    @Test
    public void aReadOnlySensorTheServerKeepsIsShownRedAfterDisableAll() {
        SetSensorTemperatureActivity screen = settings();
        RecyclerView list = screen.findViewById(R.id.list);
        screen.findViewById(R.id.btn_disableAll).performClick();
        screen.findViewById(R.id.btn_save).performClick();
        // The refusal comes as a framework android.app.AlertDialog, not the AppCompat one.
        assertTrue(Fleet.await(() -> ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog));
        assertTrue(UnitsHost.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("have not been applied"));
        // Lays the list out again after the dialog so that all three rows exist as child views.
        UnitsHost.texts(list);
        for (int i = 0; i < 3; i++) {
            View row = list.getChildAt(i);
            // Only the Zone 1 row, the one the server kept unchanged, is expected to be red; the
            // other two rows should be white.
            boolean zone = UnitsHost.texts(row).contains("Zone 1");
            assertEquals(zone ? Color.RED : Color.WHITE, ((ColorDrawable) row.getBackground()).getColor());
        }
    }
}
