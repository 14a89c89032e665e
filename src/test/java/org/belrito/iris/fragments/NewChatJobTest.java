/*
 * Exercises NewChatFragment, which the home screen opens from the conversation list's floating
 * button, under Robolectric. A test launches HomeScreenActivity with chosen data, then clicks or
 * long-presses the button and finds the fragment by its TAG after idling. pick() fills recipients
 * through ContactsCompletionView's search, and send() types a message and presses send. Results
 * are read back from ChatManager's stored MessageBean lists and from the ChatFragment placed in
 * the content frame. All helpers share the home field, so launch() must run before them, and some
 * tests set feature flags in the data first to change what the fragment offers.
 */
package org.belrito.iris.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.CompletionInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.momentum.mobility.connect.and.R;

import java.util.ArrayList;
import java.util.List;

import org.belrito.iris.AppRunner;
import org.belrito.iris.activity.HomeScreenActivity;
import org.belrito.iris.customviews.ContactsCompletionView;
import org.belrito.iris.datamodel.db.MessageBean;
import org.belrito.iris.util.PreferenceUtils;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import app.client.services.managers.ChatManager;

/**
 * Job 7: a new chat from the conversation list's button: recipients picked from the contact
 * search, the message sent and its conversation opened; the other kinds of new chat.
 */
@RunWith(RobolectricTestRunner.class)
public class NewChatJobTest {

    /**
     * Set by launch(). Every non-static helper reads it.
     */
    private HomeScreenActivity home;

    private View start(JSONObject data) throws Exception {
        launch(data);
        // Returns the new-chat fragment's root view, which the test then fills in.
        return fabClick();
    }

    private void launch(JSONObject data) throws Exception {
        AppRunner.useData(data);
        AppRunner.storeSignInOfData();
        home = AppRunner.launch();
    }

    private View fabClick() throws Exception {
        // The click only schedules the fragment transaction, so newChat() idles before looking the
        // fragment up.
        fab().performClick();
        return newChat();
    }

    private View fab() {
        return AppRunner.landingScreen(home).requireView().findViewById(R.id.fab_image_button);
    }

    private View newChat() throws Exception {
        AppRunner.idle();
        // If no fragment carries the tag, requireView() is called on null and the test fails at
        // this point.
        return ((NewChatFragment) home.getSupportFragmentManager().findFragmentByTag(NewChatFragment.TAG)).requireView();
    }

    private static void send(View newChat, String text) throws Exception {
        ((EditText) newChat.findViewById(R.id.messageComposeEdtText)).setText(text);
        newChat.findViewById(R.id.sendMessage).performClick();
        // Sending finishes on later looper passes, so this idle lets the stored message and any
        // screen change appear.
        AppRunner.idle();
    }

    /** A text message, from the kinds the button's long press offers. */
    private void sms(String number, String text) throws Exception {
        // The long press offers a popup of chat kinds. performIdentifierAction runs the item with
        // that id without the menu being shown.
        fab().performLongClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(16, 0);
        View newChat = newChat();
        ((EditText) newChat.findViewById(R.id.messageComposeEdtText)).setText(text);
        // Send stays disabled while the number field is empty, even with text typed, and becomes
        // enabled once a number is entered.
        assertFalse(newChat.findViewById(R.id.sendMessage).isEnabled());
        ((EditText) newChat.findViewById(R.id.smsTo)).setText(number);
        assertTrue(newChat.findViewById(R.id.sendMessage).isEnabled());
        newChat.findViewById(R.id.sendMessage).performClick();
        AppRunner.idle();
        // Joining type, recipient and status gives one comparable string, e.g. "SMS +15550177
        // delivered".
        assertEquals("SMS " + number + " delivered", newest().getType() + " " + newest().getTo() + " " + newest().getStatus());
    }

    private static MessageBean newest() {
        List<MessageBean> messages = ChatManager.getInstance().getMessages();
        // The last element is taken as the newest, so this depends on getMessages() keeping send
        // order. An empty list would throw here.
        return messages.get(messages.size() - 1);
    }

    /** Types into the recipients and picks the first contact the search offers. */
    private static void pick(View newChat, String typed) throws Exception {
        ContactsCompletionView to = newChat.findViewById(R.id.to);
        to.requestFocus();
        to.append(typed);
        AppRunner.idle();
        // A second idle lets work posted during the first pass run as well, so the search results
        // are in before a completion is committed.
        AppRunner.idle();
        // A CompletionInfo at position 0 commits the first suggestion as a recipient token. Typing
        // "Caro" yields exactly one token, as checked below.
        to.onCommitCompletion(new CompletionInfo(0, 0, null));
        AppRunner.idle();
    }

    @Test
    public void messageToAPickedContactIsStoredAndItsConversationOpens() throws Exception {
        View newChat = start(AppRunner.defaultData());
        pick(newChat, "Caro");
        assertEquals(1, ((ContactsCompletionView) newChat.findViewById(R.id.to)).getObjects().size());
        send(newChat, "Lunch today?");

        List<MessageBean> messages = ChatManager.getInstance().getMessages("carol@example.com");
        assertEquals("Lunch today?", messages.get(messages.size() - 1).getBody());
        // STATUS_DELIVERED shows the send completed rather than just being stored.
        assertEquals(MessageBean.STATUS_DELIVERED, messages.get(messages.size() - 1).getStatus());
        ChatFragment chat = (ChatFragment) home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertTrue(AppRunner.texts(chat.requireView()).contains("Lunch today?"));
    }

    @Test
    public void otherKindsOfNewChatSendWhatTheyAre() throws Exception {
        View newChat = start(AppRunner.defaultData());
        // In broadcast mode, sending to several picked contacts stores one groupalert message. Its
        // members list the sender first, then the picks in order.
        newChat.findViewById(R.id.new_broadcast).performClick();
        pick(newChat, "Bob");
        pick(newChat, "Caro");
        send(newChat, "Fire drill at 10");
        assertEquals("groupalert [alice@example.com, bob@example.com, carol@example.com]",
                newest().getType() + " " + newest().getMembers());

        // The previous send left the new-chat screen, so the button is pressed again to open a
        // fresh one.
        newChat = fabClick();
        newChat.findViewById(R.id.broadcast_all).performClick();
        send(newChat, "Office closed");
        // Sending to everyone asks for confirmation first. After the positive button the message
        // is addressed to the domain "example.com" rather than a person.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRunner.idle();
        assertEquals("Office closed to example.com", newest().getBody() + " to " + newest().getTo());

        sms("+15550177", "Your parcel is here");

        // In the room's participants, the button adds people picked the same way.
        home.openConversation(ChatManager.getInstance().getMessages("team@rooms.example.com").get(0));
        // Opening the team room's first message shows a ChatFragment that holds a ChatFragment2
        // child under its TAG.
        AppRunner.idle();
        ChatFragment chat = (ChatFragment) home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        ChatFragment2 team = (ChatFragment2) chat.getChildFragmentManager().findFragmentByTag(ChatFragment2.TAG);
        // Tapping the toolbar subtitle opens the participants list in ChatFragment2's child
        // fragment manager.
        chat.getToolbar().findViewById(R.id.toolbar_subtitle).performClick();
        AppRunner.idle();
        ParticipantsFragment participants = (ParticipantsFragment) team.getChildFragmentManager().findFragmentByTag(ParticipantsFragment.TAG);
        // The participants screen has its own button with the same id, which opens new chat for
        // adding people.
        participants.requireView().findViewById(R.id.fab_image_button).performClick();
        newChat = newChat();
        pick(newChat, "Erin");
        newChat.findViewById(R.id.add_participants).performClick();
        AppRunner.idle();
        // Adding Erin brings the count to 4, so the room had three participants before.
        assertEquals(4, participants.getItemCount());
    }

    @Test
    public void voiceInputFillsTheBestMatchAndEnterSendsItOnce() throws Exception {
        launch(AppRunner.defaultData());
        // Set before the new-chat fragment is opened, so the screen sees Enter-to-send from the
        // start.
        PreferenceUtils.putBoolean("enter_key_send", true);
        View newChat = fabClick();
        newChat.findViewById(R.id.voiceCommandMsg).performClick();
        // The voice button starts a recognizer activity. The shadow hands back that Intent so a
        // result can be delivered for it.
        Intent speech = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ArrayList<String> heard = new ArrayList<>(List.of("lunch at noon", "launch at new"));
        // Recognizer results are listed best match first, and only the first entry goes into the
        // compose field.
        shadowOf(home).receiveResult(speech, Activity.RESULT_OK, new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, heard));
        EditText message = newChat.findViewById(R.id.messageComposeEdtText);
        assertEquals("lunch at noon", message.getText().toString());

        // With Enter set to send, one press (down and up) sends one message.
        pick(newChat, "Caro");
        // A single key press arrives as separate down and up events, and the count below shows
        // only one of them sends.
        message.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        message.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        AppRunner.idle();
        List<MessageBean> sent = ChatManager.getInstance().getMessages("carol@example.com");
        // Exactly one stored message to Carol, so the down and up events did not both send.
        assertEquals(1, sent.size());
        assertEquals("lunch at noon", sent.get(0).getBody());
    }

    @Test
    public void addingParticipantsWithoutAConversationClosesAtOnce() throws Exception {
        launch(AppRunner.defaultData());
        // Asked for new chat with 64 and no conversation, the fragment closes straight away.
        // Nothing remains under its tag and the activity keeps running.
        home.showNewChat(false, 64, null);
        AppRunner.idle();
        assertNull(home.getSupportFragmentManager().findFragmentByTag(NewChatFragment.TAG));
        assertFalse(home.isFinishing());
    }

    @Test
    public void refusesAnUnknownRecipientAndAnEmptyMessage() throws Exception {
        View newChat = start(AppRunner.defaultData());
        // The total of stored messages before the refused attempts, compared at the end.
        int stored = ChatManager.getInstance().getMessages().size();
        ((ContactsCompletionView) newChat.findViewById(R.id.to)).append("nobody");
        send(newChat, "Hello?");
        // Text typed into the recipients without picking a contact is refused with the chat_error
        // toast.
        assertEquals(home.getString(R.string.chat_error), ShadowToast.getTextOfLatestToast());

        ((ContactsCompletionView) newChat.findViewById(R.id.to)).setText("");
        // The recipients are cleared and a real contact is picked, so only the message is at fault
        // in the next send.
        pick(newChat, "Bob");
        // A body of only spaces is refused: nothing is stored and the fragment stays added.
        send(newChat, "   ");
        assertEquals(stored, ChatManager.getInstance().getMessages().size());
        assertTrue(home.getSupportFragmentManager().findFragmentByTag(NewChatFragment.TAG).isAdded());
    }

    @Test
    public void withTheConversationApiCreatesNamedSpacesAndTextConversations() throws Exception {
        JSONObject data = AppRunner.defaultData();
        // Both flags are set in the data before launch, which changes what the long-press menu
        // offers.
        data.getJSONObject("config").getJSONObject("featureFlags").put("spaces", true).put("conversationApi", true);
        launch(data);
        fab().performLongClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(32, 0);
        // The chosen item opens new chat with a spaceName field for naming the conversation.
        View newChat = newChat();
        ((EditText) newChat.findViewById(R.id.spaceName)).setText("Night shift");
        pick(newChat, "Dave");
        send(newChat, "Kick-off");
        // The newest message's window id finds the created conversation, whose name is the text
        // typed into spaceName.
        assertEquals("Night shift Kick-off", ChatManager.findConversation(newest().getWindowId()).getString("name") + " " + newest().getBody());
        ChatFragment chat = (ChatFragment) home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertEquals("Night shift", ((TextView) chat.getToolbar().findViewById(R.id.toolbar_title)).getText().toString());
        assertTrue(AppRunner.texts(AppRunner.landingScreen(home).requireView()).contains("Night shift Kick-off"));
        // The members are the sender and then the picked contact.
        assertEquals("[\"alice@example.com\",\"dave@example.com\"]",
                ChatManager.findConversation(newest().getWindowId()).getJSONArray("members").toString());

        // Text messages still go out as SMS with the conversation API switched on.
        sms("+15550177", "Your parcel is here");
    }
}
