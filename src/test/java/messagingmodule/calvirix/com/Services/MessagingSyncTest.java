/*
 * Robolectric tests that run the messaging sync against the Fleet test server. Each test builds
 * MainActivity and then starts by hand the WliMessagingService that the activity asked for. One
 * test checks that a message sent from the conversation fragment reaches the server and is stored
 * only once locally. The other checks that a synced message shows in the unread badge until the
 * conversation is opened, after which a read receipt follows.
 */
package messagingmodule.calvirix.com.Services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.calvirix.driver.Fleet;
import com.calvirix.driver.R;
import com.calvirix.driver.ui.MainActivity;
import com.calvirix.driver.utils.PreferenceUtil;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonElement;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import messagingmodule.calvirix.com.WliMessagingApplication;
import messagingmodule.calvirix.com.controllers.MsgController;
import messagingmodule.calvirix.com.model.MessageData;

@RunWith(RobolectricTestRunner.class)
public class MessagingSyncTest {
    MainActivity main;
    WliMessagingService sync;

    @Before
    public void signIn() {
        Fleet.signIn("driver1");
        PreferenceUtil.setAllowMessaging(true);
    }

    @After
    public void stopSync() {
        // sync stays null when a test never called startMainAndSync; otherwise the worker's isRun
        // flag of the started service is cleared.
        if (sync != null)
            sync.worker.isRun = false;
    }

    /** The sync service that MainActivity asked for, run as the system would. */
    void startMainAndSync() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent started;
        // Robolectric only records the services started through the application, so entries are
        // taken off that queue until the WliMessagingService intent comes up; if it never does,
        // the queue yields a null intent and the loop fails on it.
        do started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        while (!started.getComponent().getClassName().equals(WliMessagingService.class.getName()));
        // The service is built from that same intent and given create and then startCommand (flags
        // 0, start id 1), because Robolectric does not run started services by itself.
        sync = Robolectric.buildService(WliMessagingService.class, started).create().startCommand(0, 1).get();
    }

    View openConversation() {
        shadowOf(main).clickMenuItem(R.id.action_messages);
        // Idling the main looper runs the fragment transaction the click queued; before that,
        // findFragmentByTag would give null.
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentByTag("fragment_messages").getView();
    }

    static boolean serverHas(String data, int direction) {
        for (JsonElement m : Fleet.server().state().getAsJsonObject("fleet").getAsJsonArray("messages"))
            if (m.getAsJsonObject().get("Data").getAsString().equals(data)
                    && m.getAsJsonObject().get("Direction").getAsInt() == direction) return true;
        return false;
    }

    @Test
    public void messageTypedInConversationReachesServer() {
        startMainAndSync();
        View conversation = openConversation();
        conversation.<EditText>findViewById(R.id.etMessage).setText("Running 10 min late");
        conversation.findViewById(R.id.btnSend).performClick();
        assertTrue(Fleet.await(() -> serverHas("Running 10 min late", 1)));

        // the full download brings it back: it stays one row
        MsgController.instance().downloadMessages("driver1", 0, true);
        // Exactly one local row may carry the text for Fleet.GROUP and driver1; a count of 2 would
        // mean the downloaded copy was stored next to the sent one.
        assertEquals(1, WliMessagingApplication.getApp().getDatabaseHandler().getMessages(Fleet.GROUP, "driver1").stream()
                .filter(m -> m.Data.equals("Running 10 min late")).count());
    }

    @Test
    public void syncedMessageRaisesUnreadCountUntilConversationOpens() {
        // the driver last looked at the conversation an hour ago
        PreferenceUtil.setLastReadMessageTime(PreferenceUtil.getGroupDriverId("driver1"), System.currentTimeMillis() - 3600_000);
        startMainAndSync();
        // The badge is the TextView action view of the drawer's messages item.
        TextView badge = (TextView) main.<NavigationView>findViewById(R.id.nav_view).getMenu().findItem(R.id.action_messages).getActionView();
        assertTrue(Fleet.await(() -> badge.getVisibility() == View.VISIBLE && "1".contentEquals(badge.getText())));
        assertEquals(R.drawable.baseline_email_24,
                shadowOf(main.<Toolbar>findViewById(R.id.toolbar).getMenu().findItem(R.id.action_messages).getIcon()).getCreatedFromResId());

        ListView list = openConversation().findViewById(R.id.list);
        assertEquals("Please call dispatch after your first stop.", ((MessageData) list.getAdapter().getItem(0)).Data);
        // Idle again so the work posted while opening the conversation has run before the badge is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, badge.getVisibility());
        // Opening the conversation must also reach the server as a read receipt naming driver1.
        assertTrue(Fleet.await(() -> Fleet.server().state().getAsJsonArray("readReceipts").toString().contains("driver1")));
    }
}
