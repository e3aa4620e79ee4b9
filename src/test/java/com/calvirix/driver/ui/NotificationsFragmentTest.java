/*
 * Runs the alert flow from push to list under Robolectric. A push is built as a Firebase
 * RemoteMessage and handed straight to the messaging service. The main activity is then started,
 * and the alerts list is opened from its menu. Each test signs in driver1 with a vehicle whose
 * MdtId is the same MDT the alerts carry, so the pushed alerts belong to the selected vehicle. The
 * helpers open the fragment, give the list a fixed-size layout so its view holders exist, and read
 * row titles. The tests check the banner, the unread marker, the note dialog, swipe with undo, and
 * delete all.
 */
package com.calvirix.driver.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.calvirix.driver.Fleet;
import com.calvirix.driver.R;
import com.calvirix.driver.controllers.WliNotificationManager;
import com.calvirix.driver.models.Vehicles;
import com.calvirix.driver.notification.WliMessagingService;
import com.calvirix.driver.utils.JsonUtils;
import com.calvirix.driver.utils.PreferenceUtil;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class NotificationsFragmentTest {
    /**
     * The one MdtId shared by the selected vehicle and every pushed alert; it is also the key for
     * reading the stored alert list back from the notification manager.
     */
    static final long MDT = 1234567890123L;
    MainActivity main;
    NotificationsFragment alerts;

    /**
     * Runs before each test, so the driver is signed in and the vehicle chosen before any alert
     * arrives or the activity is built.
     */
    @Before
    public void signInWithTruck() {
        Fleet.signIn("driver1");
        PreferenceUtil.setSelectedVehicle(JsonUtils.fromJson("{\"MdtId\":" + MDT
                + ",\"vehicleName\":\"Truck 7\",\"vehicleId\":\"T7\",\"UnitType\":\"ble\"}", Vehicles.Vehicle.class));
    }

    /**
     * Builds the alert JSON by string concatenation, so title must hold no quote or backslash,
     * while id and createdOn go in as bare numbers; alert(7, "Door open", t) sends
     * {"Id":7,"Title":"Door open",...,"CreatedOn":t,...}. A fresh service is set up on each call
     * and its onMessageReceived is called directly, with no real delivery.
     */
    static void alert(int id, String title, long createdOn) {
        Bundle data = new Bundle();
        data.putString("alert", "{\"Id\":" + id + ",\"Title\":\"" + title + "\",\"Text\":\"Rear door\",\"MdtId\":" + MDT
                + ",\"CreatedOn\":" + createdOn + ",\"SoundDuration\":1}");
        Robolectric.setupService(WliMessagingService.class).onMessageReceived(new RemoteMessage(data));
    }

    /**
     * Needs main to be built first. Idling the main looper lets the fragment transaction commit
     * before the fragment is found by its tag; the fragment is kept in alerts for the swipe test.
     */
    RecyclerView openAlerts() {
        shadowOf(main).clickMenuItem(R.id.action_notification);
        shadowOf(Looper.getMainLooper()).idle();
        alerts = (NotificationsFragment) main.getSupportFragmentManager().findFragmentByTag("fragment_notification");
        return layOut(alerts.getView().findViewById(R.id.list));
    }

    /**
     * A RecyclerView binds no view holders until it is measured and laid out. Pending work is
     * idled first, then the list is fixed at 480 by 800 px so that
     * findViewHolderForAdapterPosition returns a holder for each visible row. It must be called
     * again after every data change.
     */
    static RecyclerView layOut(RecyclerView list) {
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    /**
     * Throws NullPointerException when no holder is bound at that position, which happens when the
     * list was not laid out again after a change.
     */
    static String title(RecyclerView list, int position) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.textViewTitle)).getText().toString();
    }

    @Test
    public void alertPushShowsBannerAndLandsInAlertsListAsUnread() {
        // The alert is pushed before the activity exists, so the banner and the list must come
        // from what the app kept of the push.
        alert(7, "Door open", System.currentTimeMillis());
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.VISIBLE, main.findViewById(R.id.notificationCenter).getVisibility());
        assertEquals("Door open", ((TextView) main.findViewById(R.id.textViewHeader)).getText().toString());

        RecyclerView list = openAlerts();
        assertEquals("Door open", title(list, 0));
        // The blue dot is the marker for an alert not yet read.
        assertEquals(View.VISIBLE, list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.accessory_blue_dot).getVisibility());

        // Going back closes the list; after idling, the menu icon must be the plain notification
        // drawable, identified by the resource id it was created from.
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.baseline_notifications_24, shadowOf(main.notificationMenu.getIcon()).getCreatedFromResId());
    }

    @Test
    public void noteTypedOnAlertReachesServer() {
        alert(9, "Temperature high", System.currentTimeMillis());
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Tapping the row opens a dialog whose custom view is taken to be the note's EditText.
        openAlerts().findViewHolderForAdapterPosition(0).itemView.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("Door closed again");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The check runs inside Fleet.await instead of once. Only the leading fields of the stored
        // note (id 9, driver1 and the typed text) are matched, so fields after them don't matter.
        assertTrue(Fleet.await(() -> Fleet.server().state().getAsJsonArray("notes").toString()
                .contains("{\"Id\":9,\"driverId\":\"driver1\",\"text\":\"Door closed again\"")));
    }

    @Test
    public void swipeDeletesWithUndoAndDeleteAllEmptiesList() {
        // Older is 60000 ms, one minute, before Newer; the list puts the newest first, so Newer is
        // at position 0.
        long now = System.currentTimeMillis();
        alert(1, "Older", now - 60000);
        alert(2, "Newer", now);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = openAlerts();
        assertEquals("Newer", title(list, 0));

        // Calls the fragment's swipe callback directly with LEFT instead of simulating a gesture;
        // Newer is removed and Older moves up to position 0.
        alerts.onSwipedAction(list.findViewHolderForAdapterPosition(0), ItemTouchHelper.LEFT, 0);
        assertEquals("Older", title(layOut(list), 0));
        // Idling lets the snackbar appear before its action is clicked; that action, the undo,
        // brings Newer back to the top.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        assertEquals("Newer", title(layOut(list), 0));

        // Delete all asks for confirmation in an AppCompat dialog, hence the other cast and
        // ShadowDialog; the positive button confirms.
        shadowOf(main).clickMenuItem(R.id.action_delete_all);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, list.getAdapter().getItemCount());
        // The stored list for MDT must be empty as well as the adapter, which shows that the
        // deletion reached the manager's data and not only the view.
        assertTrue(WliNotificationManager.instance(main, PreferenceUtil.getAuthToken()).getSortedList(MDT).isEmpty());
    }
}
