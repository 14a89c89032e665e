/*
 * Each test seeds the data, stores the sign-in and launches the home screen through a controller
 * so its lifecycle can be driven. open() clicks the landing list row whose text begins with a name
 * and sets chat to the ChatFragment now in content_frame. It returns the root of the ChatFragment2
 * child that holds the conversation. menu() and toolbarText() read the fields that open() or an
 * equivalent sequence sets, so those steps must come first. Outcomes are checked through the
 * ChatManager, RoomManager, ChatCenter and PresenceManager2 singletons, the server lists and the
 * shown texts.
 */
package org.belrito.iris.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrito.android.umslibrary.model.PresenceBean;
import com.momentum.mobility.connect.and.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.belrito.iris.AppRunner;
import org.belrito.iris.activity.HomeScreenActivity;
import org.belrito.iris.datamodel.db.MessageBean;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import app.client.services.managers.ChatManager;
import app.client.services.managers.PresenceManager2;
import client.core.services.managers.RoomManager;
import platform.core.services.chat.ChatCenter;
import sdk.common.core.standin.StandInServer;

/**
 * Job 8: one open conversation (ChatFragment2 in ChatFragment), opened from the conversation
 * list: sending and resending, joining and leaving its room, its participants, calling, the
 * profile, the media and voice inputs and deleting it.
 */
@RunWith(RobolectricTestRunner.class)
public class ConversationJobTest {

    /**
     * Kept so the keyboard test can pause, stop, restart and resume the same activity.
     */
    private ActivityController<? extends HomeScreenActivity> controller;
    private HomeScreenActivity home;
    private ChatFragment chat;

    /** Starts the app and opens the conversation whose row starts with the name. */
    private View open(JSONObject data, String name) throws Exception {
        AppRunner.useData(data);
        AppRunner.storeSignInOfData();
        controller = AppRunner.launchController();
        home = controller.get();
        ListView list = AppRunner.landingScreen(home).requireView().findViewById(R.id.list_view);
        // Rows are built from the adapter instead of read from the list's children, so the search
        // does not depend on which rows are laid out. The first row whose text starts with the
        // name is clicked.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (AppRunner.texts(row).startsWith(name)) {
                list.performItemClick(row, i, i);
                break;
            }
        }
        // The click commits fragment transactions on the looper, so content_frame holds the chat
        // only after idling.
        AppRunner.idle();
        chat = (ChatFragment) home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        return chat.getChildFragmentManager().findFragmentByTag(ChatFragment2.TAG).requireView();
    }

    private Menu menu() {
        // Conversation actions such as leave, participants, call and delete live in this toolbar's
        // menu.
        return ((Toolbar) home.findViewById(R.id.content_tool_bar)).getMenu();
    }

    /** The shown error marks of messages that could not be sent. */
    private static List<View> errorMarks(View conversation) {
        ViewGroup list = conversation.findViewById(R.id.chat_listView);
        List<View> marks = new ArrayList<>();
        // Only rows currently attached as children are searched, and isShown requires the mark and
        // all its ancestors to be visible.
        for (int i = 0; i < list.getChildCount(); i++) {
            View mark = list.getChildAt(i).findViewById(R.id.msgSendErrorImg);
            if (mark.isShown()) {
                marks.add(mark);
            }
        }
        return marks;
    }

    private static MessageBean last(String windowId) {
        // Takes the final element of the list ChatManager returns for the window; it assumes the
        // list is not empty.
        List<MessageBean> messages = ChatManager.getInstance().getMessages(windowId);
        return messages.get(messages.size() - 1);
    }

    @Test
    public void sendsAndResendsAFailedMessage() throws Exception {
        JSONObject data = AppRunner.defaultData();
        // A failed message is added to the first conversation, so its row shows one error mark on
        // opening.
        data.getJSONArray("conversations").getJSONObject(0).getJSONArray("messages").put(new JSONObject()
                .put("id", "m5").put("from", "alice@example.com").put("to", "bob@example.com")
                .put("body", "Did you get the slides?").put("timestamp", 1765700090000L).put("status", "failed"));
        View conversation = open(data, "Bob");
        assertEquals(1, errorMarks(conversation).size());
        errorMarks(conversation).get(0).performClick();
        // The negative button leaves the message failed and the mark in place.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppRunner.idle();
        assertEquals(MessageBean.STATUS_FAILED, ChatManager.getInstance().getMessage("m5").getStatus());
        assertEquals(1, errorMarks(conversation).size());
        errorMarks(conversation).get(0).performClick();
        // The positive button resends it; once the looper runs, the status is delivered and no
        // mark is shown.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRunner.idle();
        assertEquals(MessageBean.STATUS_DELIVERED, ChatManager.getInstance().getMessage("m5").getStatus());
        assertTrue(errorMarks(conversation).isEmpty());

        ((EditText) conversation.findViewById(R.id.messageComposeEdtText)).setText("On my way");
        conversation.findViewById(R.id.sendMessage).performClick();
        AppRunner.idle();
        // Body and status are joined into one string so a single assertion shows both if either
        // differs.
        assertEquals("On my way " + MessageBean.STATUS_DELIVERED, last("bob@example.com").getBody() + " " + last("bob@example.com").getStatus());
        assertTrue(AppRunner.texts(conversation).contains("On my way"));
    }

    @Test
    public void leavesAndJoinsTheRoomAndListsItsParticipants() throws Exception {
        JSONObject data = AppRunner.defaultData();
        // The user's own delivered and read message becomes the room's last message.
        data.getJSONArray("conversations").getJSONObject(1).getJSONArray("messages").put(new JSONObject()
                .put("id", "m6").put("from", "alice@example.com").put("to", "team@rooms.example.com")
                .put("body", "Thanks").put("timestamp", 1765700190000L).put("status", "delivered").put("read", true));
        View conversation = open(data, "Team");
        // The last message is the user's own, and the room is still Carol's.
        assertEquals("Carol Clark's room", toolbarText(R.id.toolbar_title));
        assertTrue(AppRunner.texts(conversation).contains("Carol Clark"));
        assertFalse(AppRunner.texts(conversation).contains("carol@example.com"));
        View joinBar = conversation.findViewById(R.id.joinRoomParent);
        // While the room is active the join bar is gone; leaving shows it and joining hides it
        // again.
        assertEquals(View.GONE, joinBar.getVisibility());

        menu().performIdentifierAction(R.id.action_leave_room, 0);
        AppRunner.idle();
        assertFalse(RoomManager.getInstance().isRoomActive("team@rooms.example.com"));
        assertEquals(View.VISIBLE, joinBar.getVisibility());

        conversation.findViewById(R.id.joinRoomButton).performClick();
        AppRunner.idle();
        assertTrue(RoomManager.getInstance().isRoomActive("team@rooms.example.com"));
        assertEquals(View.GONE, joinBar.getVisibility());

        menu().performIdentifierAction(R.id.action_view_participants, 0);
        AppRunner.idle();
        // The participants list is nested one level deeper, in ChatFragment2's child fragment
        // manager.
        ParticipantsFragment participants = (ParticipantsFragment) chat.getChildFragmentManager()
                .findFragmentByTag(ChatFragment2.TAG).getChildFragmentManager().findFragmentByTag(ParticipantsFragment.TAG);
        String shown = AppRunner.texts(participants.requireView());
        // The shown text is the failure message, so a failing run prints what appeared.
        assertTrue(shown, shown.contains("Bob Baker") && shown.contains("Carol Clark"));
        assertEquals(3, participants.getItemCount());
    }

    @Test
    public void theUsersOwnRoomJoinedFromTheSideMenuIsTitledMyRoom() throws Exception {
        JSONObject data = AppRunner.defaultData();
        // The user's own room, not joined: the user is none of its participants.
        data.getJSONArray("rooms").getJSONObject(1).put("joined", false).put("participants", new JSONArray());
        AppRunner.useData(data);
        AppRunner.storeSignInOfData();
        home = AppRunner.launch();
        ((DrawerLayout) home.findViewById(R.id.DrawerLayout)).openDrawer(GravityCompat.START, false);
        AppRunner.idle();
        home.findViewById(R.id.joinRoomId).performClick();
        AppRunner.idle();
        chat = (ChatFragment) home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertEquals("My room", toolbarText(R.id.toolbar_title));
    }

    @Test
    public void oneToOneChatWithADirectoryUserShowsTheNameAndFollowsThePresence() throws Exception {
        JSONObject data = AppRunner.defaultData();
        // The conversation's name is the raw address, yet the title must show the directory's full
        // name and the subtitle must show the presence.
        data.getJSONObject("presence").getJSONObject("contacts").put("erin@example.com", "away");
        data.getJSONArray("conversations").put(new JSONObject().put("windowId", "erin@example.com")
                .put("jid", "erin@example.com").put("name", "erin@example.com").put("room", false)
                .put("messages", new JSONArray().put(new JSONObject().put("id", "e1").put("from", "erin@example.com")
                        .put("to", "alice@example.com").put("body", "Badge is ready").put("timestamp", 1765700200000L)
                        .put("status", "delivered"))));
        open(data, "Erin");
        assertEquals("Erin Evans", toolbarText(R.id.toolbar_title));
        assertEquals("Away", toolbarText(R.id.toolbar_subtitle));

        // A presence pushed through PresenceManager2 must update the open chat's subtitle once the
        // looper runs.
        PresenceManager2.getInstance().onPresenceReceived("erin@example.com", PresenceBean.PresenceType.PRESENCE_BUSY, null);
        AppRunner.idle();
        assertEquals("Busy", toolbarText(R.id.toolbar_subtitle));
    }

    @Test
    public void theKeyboardStillBringsTheLatestMessageIntoViewAfterTheAppReturns() throws Exception {
        JSONObject data = AppRunner.defaultData();
        JSONArray messages = data.getJSONArray("conversations").getJSONObject(0).getJSONArray("messages");
        // Thirty messages, with timestamps one apart after the base, make the list longer than the
        // screen.
        for (int i = 0; i < 30; i++) {
            messages.put(new JSONObject().put("id", "k" + i).put("from", "bob@example.com").put("to", "alice@example.com")
                    .put("body", "Line " + i).put("timestamp", 1765700100000L + i).put("status", "delivered").put("read", true));
        }
        View conversation = open(data, "Bob");
        // Pausing, stopping, restarting and resuming makes the app return to the front, which
        // schedules the delayed refresh.
        controller.pause().stop();
        controller.restart().resume();
        // The return refreshes the account's data 20 s later, which shows the latest message.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        AppRunner.idle();
        RecyclerView list = conversation.findViewById(R.id.chat_listView);
        // Scrolling to the top sets the starting point: the first row is visible and the latest is
        // not.
        list.scrollToPosition(0);
        AppRunner.idle();
        LinearLayoutManager rows = (LinearLayoutManager) list.getLayoutManager();
        assertEquals(0, rows.findFirstVisibleItemPosition());

        // The keyboard opens: the window's visible part shrinks.
        RuntimeEnvironment.setQualifiers("+h300dp");
        conversation.getViewTreeObserver().dispatchOnGlobalLayout();
        AppRunner.idle();
        assertEquals(list.getAdapter().getItemCount() - 1, rows.findLastVisibleItemPosition());
    }

    private String toolbarText(int id) {
        return ((TextView) chat.getToolbar().findViewById(id)).getText().toString();
    }

    @Test
    public void callsOpensProfileAndInputsAndDeletes() throws Exception {
        View conversation = open(AppRunner.defaultData(), "Bob");
        // The call item uses an action view, so the click goes to that view. The number comes from
        // the contact's data, and the call is ended so it does not carry into later steps.
        menu().findItem(R.id.action_call).getActionView().performClick();
        AppRunner.idle();
        assertEquals("+15550101", ChatCenter.getInstance().getActiveCall().getNumber());
        ChatCenter.getInstance().endActiveCall();

        conversation.findViewById(R.id.voiceCommandMsg).performClick();
        Intent speech = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, speech.getAction());
        ArrayList<String> heard = new ArrayList<>(List.of("see you at three", "sea ewe at tree"));
        // The result is delivered to the home screen with two candidates, and the first one is
        // placed in the compose box.
        shadowOf(home).receiveResult(speech, Activity.RESULT_OK, new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, heard));
        assertEquals("see you at three", ((EditText) conversation.findViewById(R.id.messageComposeEdtText)).getText().toString());
        conversation.findViewById(R.id.sendMediaLayout).performClick();
        // Item 1 of the media dialog's list must start an ACTION_GET_CONTENT picker.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
        AppRunner.idle();
        assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());

        // Tapping the title opens the contact dialog, found by the tag
        // "ContactDetailDialogFragment". It is dismissed before the deletion is checked.
        chat.getToolbar().findViewById(R.id.toolbar_title).performClick();
        AppRunner.idle();
        ContactDetailDialogFragment profile = (ContactDetailDialogFragment) home.getSupportFragmentManager()
                .findFragmentByTag("ContactDetailDialogFragment");
        assertTrue(AppRunner.texts(profile.requireView()).contains("Bob Baker"));
        profile.dismiss();

        menu().performIdentifierAction(R.id.delete_chat, 0);
        AppRunner.idle();
        assertTrue(ChatManager.getInstance().getMessages("bob@example.com").isEmpty());
        assertFalse(AppRunner.texts(AppRunner.landingScreen(home).requireView()).contains("Bob Baker"));
        // Deleting empties the chat in ChatManager, removes its row from the landing list and
        // leaves one conversation on the server.
        assertEquals(1, StandInServer.list("conversations").length());
    }
}
