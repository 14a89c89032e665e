/*
 * Drives the home screen's conversation list under Robolectric. Each test starts from AppRunner's
 * default data with the sign-in stored, launches HomeScreenActivity and reads the landing
 * fragment's list rows as plain text. A push is simulated by sending a local broadcast under the
 * push event name. It carries a "message" bundle with a "type" and an optional "data" bundle, and
 * the main looper is idled so the screen reacts before any assertion. Server-side changes are made
 * by editing StandInServer's JSON lists before a push, so the refresh the push triggers picks them
 * up.
 */
package org.belrito.iris.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.momentum.mobility.connect.and.R;

import java.util.ArrayList;
import java.util.List;

import org.belrito.iris.AppRunner;
import org.belrito.iris.activity.HomeScreenActivity;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import app.client.services.managers.ChatManager;
import client.core.services.managers.RoomManager;
import sdk.common.core.standin.StandInServer;

/**
 * Job 6: the conversation list, opening a conversation, the unread indicator and the pushes
 * (new text, room invitations) the home screen receives.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagesJobTest {

    /**
     * Set by start() and read by rows() and push(), so start() must run first in every test.
     */
    private HomeScreenActivity home;

    /**
     * The data must be chosen and the sign-in stored before launch(), which opens the signed-in
     * home screen from them.
     */
    private HomeScreenActivity start() throws Exception {
        AppRunner.useData(AppRunner.defaultData());
        AppRunner.storeSignInOfData();
        home = AppRunner.launch();
        return home;
    }

    private List<String> rows() {
        // The list is looked up again on every call, so it always reflects the landing fragment
        // currently attached to home.
        ListView list = AppRunner.landingScreen(home).requireView().findViewById(R.id.list_view);
        List<String> rows = new ArrayList<>();
        // Builds a fresh row view for each adapter position instead of reading laid-out children,
        // so every row is produced even though nothing is drawn. Each row is flattened to its
        // texts and trimmed, e.g. "Bob Baker (1) Yes, see you then.", where "(1)" is the unread
        // count.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(AppRunner.texts(list.getAdapter().getView(i, null, list)).trim());
        }
        return rows;
    }

    private void push(String type) throws Exception {
        push(type, null);
    }

    private void push(String type, Bundle data) throws Exception {
        // The "message" extra mirrors a push payload: "type" selects how the home screen reacts,
        // and "data" may be null.
        Bundle message = new Bundle();
        message.putString("type", type);
        message.putBundle("data", data);
        LocalBroadcastManager.getInstance(home).sendBroadcast(
                new Intent(home.getString(R.string.gcm_broadcast_event_name)).putExtra("message", message));
        // Local broadcasts reach their receivers through the main looper, so idling is what
        // delivers the push before the caller asserts.
        AppRunner.idle();
    }

    @Test
    public void listShowsConversationsAndOpeningOneReadsIt() throws Exception {
        start();
        assertTrue(AppRunner.landingScreen(home) instanceof MessagesFragment);
        // Row text is the name, then the unread count in parentheses when it is non-zero, then the
        // last message body.
        assertEquals("Team Release notes are up.", rows().get(0));
        assertEquals("Bob Baker (1) Yes, see you then.", rows().get(1));

        ListView list = AppRunner.landingScreen(home).requireView().findViewById(R.id.list_view);
        // Position 1 is Bob's row. A freshly built row view is enough for the item-click listener
        // to open his conversation.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        AppRunner.idle();

        ChatFragment chat = (ChatFragment) home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        String shown = AppRunner.texts(chat.requireView());
        assertTrue(shown, shown.contains("Are we still on for 3pm?") && shown.contains("Yes, see you then."));
        assertEquals(0, ChatManager.getInstance().getUnreadCount("bob@example.com"));
        // Opening the conversation marked its messages read, so the count is 0 and the "(1)" is
        // gone from the row.
        assertEquals("Bob Baker Yes, see you then.", rows().get(1));

        // What arrives in the open conversation is read there.
        StandInServer.list("conversations").getJSONObject(0).getJSONArray("messages").put(new JSONObject()
                .put("id", "m9").put("from", "bob@example.com").put("to", "alice@example.com").put("body", "Running late")
                .put("read", false).put("timestamp", System.currentTimeMillis() + 1000));
        // The message is stamped a second in the future so it is the newest. The push itself
        // carries no content and only makes the app fetch again.
        push("NewText");
        assertTrue(AppRunner.texts(chat.requireView()).contains("Running late"));
        // Because the conversation is open, the fetched message is read at once and the count
        // stays 0.
        assertEquals(0, ChatManager.getInstance().getUnreadCount("bob@example.com"));
    }

    @Test
    public void newTextPushRefreshesTheList() throws Exception {
        start();
        JSONObject message = new JSONObject().put("id", "m9").put("from", "bob@example.com")
                .put("to", "alice@example.com").put("body", "Running late").put("read", false)
                .put("timestamp", System.currentTimeMillis() + 1000);
        // Appended to the first stored conversation, which the expected row shows is Bob's.
        StandInServer.list("conversations").getJSONObject(0).getJSONArray("messages").put(message);
        push("NewText");
        // The unread count goes from 1 to 2 and Bob's row moves from position 1 to 0, so the list
        // is fetched again and put in newest-first order.
        assertEquals("Bob Baker (2) Running late", rows().get(0));
    }

    @Test
    public void roomInvitationPushJoinsOnAcceptOnly() throws Exception {
        start();
        // The negative button declines the invitation dialog. The room stays inactive and no
        // invitation remains on the server.
        push("MucInvite");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppRunner.idle();
        assertFalse(RoomManager.getInstance().isRoomActive("design@rooms.example.com"));
        assertEquals(0, StandInServer.list("invitations").length());

        StandInServer.list("invitations").put(new JSONObject().put("roomId", "design@rooms.example.com")
                .put("name", "Design").put("from", "dave@example.com"));
        // GcJoin offers the invitation added just above. Accepting it activates the room and adds
        // a "Design" row to the list.
        push("GcJoin");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRunner.idle();
        assertTrue(RoomManager.getInstance().isRoomActive("design@rooms.example.com"));
        assertTrue(rows().toString(), rows().contains("Design"));

        // Someone asks into the user's room: allowing makes them a participant.
        Bundle request = new Bundle();
        request.putString("from", "erin@example.com");
        // The "from" in the data bundle names who is asking to join.
        push("MUC_JOIN_ACCEPTED", request);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRunner.idle();
        // Index 1 of the rooms list is the user's room in the default data. Allowing the request
        // appends the requester after the existing participant.
        assertEquals("[\"alice@example.com\",\"erin@example.com\"]",
                StandInServer.list("rooms").getJSONObject(1).getJSONArray("participants").toString());
    }
}
