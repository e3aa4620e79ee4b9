/*
 * Tests how BleDevicesManager reads a tag's stored records over GATT. The records appear in
 * HistoryActivity, reach the server from its menu, upload automatically for a known tag, and are
 * never taken from tags outside the selected vehicle. Setup signs driver1 in, selects vehicle T7
 * and chooses Fahrenheit. Tags.storesHistory scripts the tag's answers and posts them on the main
 * looper, so every check polls with Tags.radio.
 */
package com.calvirix.driver.bluetooth;

import static com.calvirix.driver.Tags.TAG1;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calvirix.driver.R;
import com.calvirix.driver.Tags;
import com.calvirix.driver.WliDriverApplication;
import com.calvirix.driver.ui.HistoryActivity;
import com.calvirix.driver.utils.PreferenceUtil;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TagHistoryTest {
    BleDevicesManager manager;
    BluetoothDevice tag = Tags.device(TAG1);

    @Before
    public void setUp() {
        Tags.selectVehicle("driver1", "T7");
        // With Fahrenheit chosen, 4.5 °C shows as 4.5 × 1.8 + 32 = 40.1 and -1.5 °C as 29.3.
        PreferenceUtil.setTempUnit("F");
        manager = BleDevicesManager.getInstance(WliDriverApplication.getApp());
    }

    @Test
    public void storedRecordsReadOverGattShowInHistoryAndReachTheServer() {
        // With automatic upload off, records reach the server only through the send menu item, so
        // the count rises by exactly two there.
        PreferenceUtil.setAutoUploadRfTagTemperatureHistory(false);
        Tags.storesHistory(tag, Tags.record(4.5, 600), Tags.record(-1.5, 300));
        // Adding the device opens the scripted connection, and the records arrive as the looper
        // runs.
        manager.add(TAG1, tag);
        HistoryActivity activity = Robolectric.buildActivity(HistoryActivity.class,
                new Intent(WliDriverApplication.getApp(), HistoryActivity.class).putExtra("tagId", "266").putExtra("tagName", "Tag 1")).setup().get();

        RecyclerView list = activity.findViewById(R.id.list);
        // One row per record, and the record given first, 600 seconds old, is on top.
        assertTrue(Tags.radio(() -> list.getChildCount() == 2));
        assertEquals("History - Tag 1", activity.getTitle());
        assertEquals("40.1  °F", ((TextView) list.getChildAt(0).findViewById(R.id.temperature)).getText().toString());
        assertEquals("29.3  °F", ((TextView) list.getChildAt(1).findViewById(R.id.temperature)).getText().toString());

        // Counted relative to what the server already holds, since its data can keep uploads from
        // earlier tests.
        int before = Tags.uploaded(266).length;
        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_send));
        assertTrue(Tags.radio(() -> Tags.uploaded(266).length == before + 2));
        // The first new form comes from the first record; it is flagged as history and keeps its
        // value in Celsius.
        JsonObject form = Tags.uploaded(266)[before].getAsJsonObject();
        assertEquals(1, form.get("isTlmHistory").getAsInt());
        assertEquals(4.5, form.get("temp").getAsDouble(), 0);
    }

    @Test
    public void aKnownTagSeenAgainUploadsItsStoredRecordsByItself() {
        Tags.storesHistory(tag, Tags.record(3.5, 900));
        int before = Tags.uploaded(266).length;
        manager.add(TAG1, tag);

        // Waits both for the upload and for a time stored under the tag's MAC in the manager's
        // preferences.
        assertTrue(Tags.radio(() -> Tags.uploaded(266).length == before + 1 && manager.sharedPreferences.getLong(TAG1, 0) > 0));
        JsonObject form = Tags.uploaded(266)[before].getAsJsonObject();
        assertEquals(3.5, form.get("temp").getAsDouble(), 0);
        assertEquals(1234567890123L, form.get("mdtId").getAsLong());
    }

    @Test
    public void onlyTheVehicleTagsUploadAndOnlyAfterAGapInSightings() {
        // The MAC 0F:FF reads as 4095, which is not a tag of T7, so nothing is stored for it.
        manager.add("00:00:00:00:0F:FF", Tags.device("00:00:00:00:0F:FF"));
        assertFalse(manager.sharedPreferences.contains("00:00:00:00:0F:FF"));

        long oneMinuteAgo = System.currentTimeMillis() - 60_000;
        // Seen only a minute ago, the gap is too short to queue an automatic upload, yet the
        // sighting time is still moved forward.
        manager.sharedPreferences.edit().putLong(TAG1, oneMinuteAgo).commit();
        manager.add(TAG1, tag);
        assertTrue(manager.autoUploadTemperatureHistoryMap.isEmpty());
        assertTrue(manager.sharedPreferences.getLong(TAG1, 0) > oneMinuteAgo);
    }
}
