/*
 * Lists the stored messages of the current group and driver in a two-line ListView. The list is
 * rebuilt from the database on resume, and on each arrived or uploaded broadcast received while
 * resumed. Every rebuild also runs markRead, which updates a preference, broadcasts
 * ACTION_MESSAGE_READ and requests a read receipt. Sending writes an outgoing row locally and
 * broadcasts ACTION_SEND_NOW, so the upload itself is left to whichever receiver handles that
 * action.
 */
package messagingmodule.calvirix.com.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.calvirix.driver.R;
import com.calvirix.driver.utils.HttpClient;
import com.calvirix.driver.utils.PreferenceUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import messagingmodule.calvirix.com.WliMessagingApplication;
import messagingmodule.calvirix.com.db.DatabaseHandler;
import messagingmodule.calvirix.com.model.MessageData;
import messagingmodule.calvirix.com.webservice.MsgUrlHelper;

/**
 * The driver's conversation with dispatch (the group): messages in and out, oldest first, a field
 * and a send button. A message sent is stored unsynced and the sync service is woken to upload
 * it. While shown, the conversation counts as read.
 */
public class ConversationFragment extends Fragment {
    static final int DIRECTION_OUT = 1;

    ListView listView;
    EditText etMessage;
    ArrayAdapter<MessageData> adapter;
    /**
     * CreateTime is epoch milliseconds, and its zone is taken from preferences in onCreateView.
     * One instance serves every row, which is fine because getView runs on the main thread.
     */
    final SimpleDateFormat timeFormat = new SimpleDateFormat("MM/dd HH:mm", Locale.US);

    /**
     * Registered only from onResume to onPause, so a broadcast sent while paused shows only
     * through the reload on the next resume.
     */
    BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadMessages();
        }
    };

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_conversation, container, false);
        getActivity().setTitle("Messages");
        timeFormat.setTimeZone(PreferenceUtil.getTimeZone());
        listView = view.findViewById(R.id.list);
        etMessage = view.findViewById(R.id.etMessage);
        // simple_list_item_2 gives text1 for the body and text2 for the sender and time.
        // super.getView fills text1 with the item's toString, and the code below overwrites it.
        adapter = new ArrayAdapter<MessageData>(getActivity(), android.R.layout.simple_list_item_2, android.R.id.text1, new ArrayList<>()) {
            @NonNull
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                MessageData m = getItem(position);
                // Only Direction 1 counts as the driver's own message. Every other value is
                // labelled Dispatch and aligned to the start.
                boolean out = m.Direction == DIRECTION_OUT;
                TextView text = row.findViewById(android.R.id.text1);
                TextView info = row.findViewById(android.R.id.text2);
                text.setText(m.Data);
                info.setText((out ? "Me" : "Dispatch") + ", " + timeFormat.format(new Date(m.CreateTime)));
                // Gravity is set both ways on every call because a recycled row keeps the
                // alignment of the message it showed before.
                text.setGravity(out ? Gravity.END : Gravity.START);
                info.setGravity(out ? Gravity.END : Gravity.START);
                return row;
            }
        };
        listView.setAdapter(adapter);
        view.findViewById(R.id.btnSend).setOnClickListener(v -> send());
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter(WliMessagingApplication.ACTION_MESSAGE_ARRIVED);
        filter.addAction(WliMessagingApplication.ACTION_MESSAGE_UPLOADED);
        // Not exported, so the same actions broadcast by other apps do not reach this receiver.
        ContextCompat.registerReceiver(getActivity(), refreshReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        // The list loads after registering, so a broadcast arriving after this point still
        // triggers a reload.
        loadMessages();
    }

    @Override
    public void onPause() {
        super.onPause();
        // This must stay paired with the registration in onResume, because unregistering a
        // receiver that is not registered throws IllegalArgumentException.
        getActivity().unregisterReceiver(refreshReceiver);
    }

    void loadMessages() {
        DatabaseHandler db = WliMessagingApplication.getApp().getDatabaseHandler();
        // The list is cleared and refilled instead of appended to, so repeated broadcasts never
        // duplicate rows. addAll notifies the ListView.
        adapter.clear();
        adapter.addAll(db.getMessages(PreferenceUtil.getGroupId(), PreferenceUtil.getDriverId()));
        markRead(db);
    }

    /**
     * Stores now as the last read time, tells the app (unread badge) and the server.
     */
    void markRead(DatabaseHandler db) {
        String driverId = PreferenceUtil.getDriverId();
        String key = PreferenceUtil.getGroupDriverId(driverId);
        // A stored time of 0 means never read, so the first load always marks the conversation
        // read, even with no messages. After that, it is marked again only while unread messages
        // remain.
        if (PreferenceUtil.getLastReadMessageTime(key) > 0 && db.getCountUnread(PreferenceUtil.getGroupId(), driverId) == 0)
            return;
        long now = System.currentTimeMillis();
        PreferenceUtil.setLastReadMessageTime(key, now);
        getActivity().sendBroadcast(new Intent(WliMessagingApplication.ACTION_MESSAGE_READ));
        // The callback ignores the outcome, so a failed receipt leaves the local read time set
        // anyway.
        HttpClient.get(MsgUrlHelper.getReadReceiptUrl(driverId, now), (success, result) -> {
        });
    }

    void send() {
        // Trimmed, so text made only of spaces sends nothing.
        String text = etMessage.getText().toString().trim();
        if (text.isEmpty())
            return;
        WliMessagingApplication app = WliMessagingApplication.getApp();
        app.getDatabaseHandler().AddMessage(new MessageData(PreferenceUtil.getGroupId(), PreferenceUtil.getDriverId(),
                1, text, System.currentTimeMillis(), DIRECTION_OUT));
        etMessage.setText("");
        // Reloading shows the new row at once and also runs markRead.
        loadMessages();
        app.sendBroadcast(new Intent(WliMessagingApplication.ACTION_SEND_NOW));
    }
}
