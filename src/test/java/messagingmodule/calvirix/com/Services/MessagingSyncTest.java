package messagingmodule.calvirix.com.Services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.calvirix.driver.Fleet;
import com.calvirix.driver.R;
import com.calvirix.driver.utils.PreferenceUtil;
import com.google.gson.JsonElement;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import messagingmodule.calvirix.com.WliMessagingApplication;
import messagingmodule.calvirix.com.db.DatabaseHandler;
import messagingmodule.calvirix.com.model.MessageData;
import messagingmodule.calvirix.com.ui.ConversationFragment;

@RunWith(RobolectricTestRunner.class)
public class MessagingSyncTest {
    static final String SEEDED = "Please call dispatch after your first stop.";
    WliMessagingService sync;

    @Before
    public void signIn() {
        PreferenceUtil.init(RuntimeEnvironment.getApplication());
        Fleet.signIn("driver1");
        PreferenceUtil.setAllowMessaging(true);
    }

    @After
    public void stopSync() {
        if (sync != null)
            sync.worker.isRun = false;
    }

    void startSync() {
        sync = Robolectric.buildService(WliMessagingService.class).create().startCommand(0, 1).get();
    }

    static ConversationFragment openConversation() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ConversationFragment fragment = new ConversationFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    static boolean serverHas(String data, int direction) {
        for (JsonElement m : Fleet.server().state().getAsJsonObject("fleet").getAsJsonArray("messages"))
            if (m.getAsJsonObject().get("Data").getAsString().equals(data)
                    && m.getAsJsonObject().get("Direction").getAsInt() == direction) return true;
        return false;
    }

    @Test
    public void messageTypedInConversationReachesServer() {
        ConversationFragment conversation = openConversation();
        conversation.getView().<android.widget.EditText>findViewById(R.id.etMessage).setText("Running 10 min late");
        conversation.getView().findViewById(R.id.btnSend).performClick();
        startSync();
        assertTrue(Fleet.await(() -> serverHas("Running 10 min late", 1)));
    }

    @Test
    public void syncedMessageShowsAsUnreadUntilConversationOpens() {
        // the driver last looked at the conversation an hour ago
        PreferenceUtil.setLastReadMessageTime(PreferenceUtil.getGroupDriverId("driver1"), System.currentTimeMillis() - 3600_000);
        startSync();
        DatabaseHandler db = WliMessagingApplication.getApp().getDatabaseHandler();
        assertTrue(Fleet.await(() -> db.getCountUnread(Fleet.GROUP, "driver1") == 1));

        ConversationFragment conversation = openConversation();
        ListView list = conversation.getView().findViewById(R.id.list);
        assertEquals(SEEDED, ((MessageData) list.getAdapter().getItem(0)).Data);
        assertEquals(0, db.getCountUnread(Fleet.GROUP, "driver1"));
        assertTrue(Fleet.await(() -> Fleet.server().state().getAsJsonArray("readReceipts").toString().contains("driver1")));
    }
}
