package client.core.app.messaging;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.belrito.android.umslibrary.request.SendMessageRequest;
import com.belrito.android.umslibrary.response.MessageResponse;
import com.cisco.uc.Conversation;
import com.cisco.uc.ConversationManager;

import org.belrito.iris.datamodel.db.MessageBean;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import app.client.services.managers.ChatManager;
import app.client.services.managers.ConnectionManager;
import app.client.services.managers.PresenceManager2;
import client.core.services.managers.RoomManager;
import retrofit2.Callback;
import retrofit2.Response;
import sdk.common.core.api.spaces.SpaceInfo;
import sdk.common.core.logging.AppLog;
import sdk.common.core.standin.AnsweredCall;
import sdk.common.core.standin.StandInData;
import sdk.common.core.standin.StandInServer;
import services.core.logic.managers.ContentChangeNotifier;

/**
 * Stand-in for the messaging SDK's chat service: sends messages and fetches new ones from the
 * messaging server, creates conversations (one-to-one, SMS and group spaces) through the
 * conversation API, adds participants, and looks spaces up. The server is the stand-in server's
 * "conversations" list (see ChatManager), so a sent message is stored there and read back.
 */
public class ChatService {
    private static final String TAG = "ChatService";

    private static ChatService instance;

    private long lastFetchTime;

    public static synchronized ChatService getInstance() {
        if (instance == null) {
            instance = new ChatService();
        }
        return instance;
    }

    // ---------------------------------------------------------------------------------------
    // Messages
    // ---------------------------------------------------------------------------------------

    /**
     * Sends the request's message: it is stored in its window as "delivered", or as "failed"
     * when it cannot reach anyone (no messaging connection, no text, no addressee, an SMS without
     * a number or with SMS off, a room the user is not in). A message sent again with the same id
     * replaces the failed one. Answers whether it was delivered.
     */
    public boolean sendMessage(SendMessageRequest request) {
        MessageBean bean = request != null ? request.getMessage() : null;
        if (bean == null) {
            return false;
        }
        if (bean.getFrom() == null || bean.getFrom().isEmpty()) {
            bean.setFrom(StandInData.ownJid());
        }
        if (StandInData.isOwnJid(bean.getFrom())) {
            bean.setIsSender(true);
        }
        if (bean.getCreatedTs() <= 0) {
            bean.setCreatedTs(System.currentTimeMillis());
        }
        if (bean.getMsgId() == null || bean.getMsgId().isEmpty()) {
            bean.setMsgId(UUID.randomUUID().toString());
        }
        boolean delivered = ConnectionManager.getInstance().isConnected() && deliverable(bean);
        String status = delivered ? MessageBean.STATUS_DELIVERED : MessageBean.STATUS_FAILED;
        ChatManager.getInstance().storeMessage(bean, status);
        AppLog.debug(TAG, "message " + bean.getMsgId() + " to " + bean.getTo() + ": " + status);
        ContentChangeNotifier.getInstance().notifyChange(ContentChangeNotifier.MESSAGE_UPDATE);
        return delivered;
    }

    private static boolean deliverable(MessageBean bean) {
        if (bean.getBody() == null || bean.getBody().trim().isEmpty()) {
            return false;
        }
        String type = bean.getType() != null ? bean.getType() : "chat";
        String to = bean.getTo();
        if ("SMS".equalsIgnoreCase(type)) {
            return StandInData.capability("sms") && to != null && !PhoneNumberUtils.stripSeparators(to).isEmpty();
        }
        if ("groupchat".equalsIgnoreCase(type)) {
            return RoomManager.getInstance().isRoomActive(to) || RoomManager.getInstance().isRoomActive(bean.getWindowId());
        }
        if (type.startsWith("group")) {
            return (bean.getMembers() != null && !bean.getMembers().isEmpty()) || (to != null && !to.isEmpty());
        }
        return to != null && !to.isEmpty();
    }

    /**
     * Fetches the messages newer than since from the server; the answer goes to the callback on
     * the main thread, and when it holds messages the observers and the unread count are told.
     */
    public void fetchMessages(final long since, final Callback<MessageResponse> callback) {
        AnsweredCall<MessageResponse> call = new AnsweredCall<>("messages?since=" + since,
                () -> new MessageResponse(ChatManager.getInstance().getMessagesSince(since), System.currentTimeMillis()));
        call.enqueue(new Callback<MessageResponse>() {
            @Override
            public void onResponse(retrofit2.Call<MessageResponse> answered, Response<MessageResponse> response) {
                MessageResponse body = response.body();
                if (body != null) {
                    synchronized (ChatService.this) {
                        lastFetchTime = Math.max(lastFetchTime, body.getSyncTime());
                    }
                    if (!body.getMessages().isEmpty()) {
                        ContentChangeNotifier.getInstance().notifyChange(ContentChangeNotifier.MESSAGE_UPDATE);
                        ChatManager.getInstance().broadcastUnreadCount();
                    }
                }
                if (callback != null) {
                    callback.onResponse(answered, response);
                }
            }

            @Override
            public void onFailure(retrofit2.Call<MessageResponse> answered, Throwable t) {
                if (callback != null) {
                    callback.onFailure(answered, t);
                }
            }
        });
    }

    /**
     * Fetches what is new since the last fetch (a push said new messages are waiting).
     */
    public void refreshMessages() {
        long since;
        synchronized (this) {
            since = lastFetchTime;
        }
        fetchMessages(since, null);
    }

    // ---------------------------------------------------------------------------------------
    // Presence
    // ---------------------------------------------------------------------------------------

    public void addPresenceListener(PresenceManager2.PresenceNotification listener) {
        PresenceManager2.getInstance().addPresenceListener(listener);
    }

    public void removePresenceListener(PresenceManager2.PresenceNotification listener) {
        PresenceManager2.getInstance().removePresenceListener(listener);
    }

    // ---------------------------------------------------------------------------------------
    // Conversations
    // ---------------------------------------------------------------------------------------

    /**
     * Starts (or continues) the one-to-one chat with the user and sends it the message.
     */
    public void createChatConversation(String member, String message, ConversationManager.ConversationCreate callback) {
        createConversation(member, "chat", null, new String[]{member}, message, callback);
    }

    /**
     * Starts (or continues) the SMS conversation with the number and sends it the message.
     */
    public void createPhoneConversation(String number, String message, ConversationManager.ConversationCreate callback) {
        String digits = number != null ? PhoneNumberUtils.stripSeparators(number) : "";
        if (digits.isEmpty() || !StandInData.capability("sms")) {
            callback.onError(ConversationManager.ERROR_NO_VALID_MEMBER);
            return;
        }
        createConversation(number, "SMS", null, new String[]{number}, message, callback);
    }

    /**
     * Creates a space with the members (the user included) and the subject, and sends it the
     * message.
     */
    public void createGroupConversation(String subject, String[] members, String message, ConversationManager.ConversationCreate callback) {
        createConversation("space-" + UUID.randomUUID(), "chat", subject, members, message, callback);
    }

    private void createConversation(String windowId, String type, String subject, String[] members, String message,
            ConversationManager.ConversationCreate callback) {
        List<String> valid = new ArrayList<>();
        for (String member : members != null ? Arrays.asList(members) : new ArrayList<String>()) {
            if (member != null && !member.trim().isEmpty() && !StandInData.isOwnJid(member)) {
                valid.add(member.trim());
            }
        }
        if (!ConnectionManager.getInstance().isConnected()) {
            callback.onError(ConversationManager.ERROR_NOT_CONNECTED);
            return;
        }
        if (windowId == null || valid.isEmpty()) {
            callback.onError(ConversationManager.ERROR_NO_VALID_MEMBER);
            return;
        }
        if (message == null || message.trim().isEmpty()) {
            callback.onError(ConversationManager.ERROR_EMPTY_MESSAGE);
            return;
        }
        boolean space = subject != null || valid.size() > 1 || windowId.startsWith("space-");
        synchronized (StandInServer.class) {
            JSONObject conversation = ChatManager.findConversation(windowId);
            if (conversation == null) {
                conversation = new JSONObject();
                StandInServer.put(conversation, "windowId", windowId);
                StandInServer.put(conversation, "jid", space ? windowId : valid.get(0));
                StandInServer.put(conversation, "name", subject != null ? subject : (space ? String.join(", ", valid) : valid.get(0)));
                StandInServer.put(conversation, "room", false);
                StandInServer.put(conversation, "type", type);
                StandInServer.put(conversation, "messages", new JSONArray());
                StandInServer.list("conversations").put(conversation);
            }
            if (space) {
                StandInServer.put(conversation, "space", true);
                JSONArray memberList = StandInData.array(conversation, "members");
                if (!StandInData.containsIgnoreCase(memberList, StandInData.ownJid())) {
                    memberList.put(StandInData.ownJid());
                }
                for (String member : valid) {
                    if (!StandInData.containsIgnoreCase(memberList, member)) {
                        memberList.put(member);
                    }
                }
            }
        }
        MessageBean bean = new MessageBean();
        bean.setMsgId(UUID.randomUUID().toString());
        bean.setWindowId(windowId);
        bean.setType(type);
        bean.setFrom(StandInData.ownJid());
        bean.setTo(space ? windowId : valid.get(0));
        bean.setBody(message);
        bean.setIsSender(true);
        bean.setCreatedTs(System.currentTimeMillis());
        SendMessageRequest request = new SendMessageRequest();
        request.setMessage(bean);
        sendMessage(request);
        callback.onSuccess(new Conversation(windowId));
    }

    /**
     * Adds people to a conversation: to the room's participants for a room, else to the space's
     * members.
     */
    public void addParticipants(String conversationId, ArrayList<String> members) {
        if (conversationId == null || members == null || members.isEmpty()) {
            return;
        }
        if (RoomManager.getInstance().getRoomContact(conversationId) != null) {
            RoomManager.getInstance().addParticipants(conversationId, members);
            return;
        }
        synchronized (StandInServer.class) {
            JSONObject conversation = ChatManager.findConversation(conversationId);
            if (conversation == null) {
                return;
            }
            StandInServer.put(conversation, "space", true);
            JSONArray memberList = StandInData.array(conversation, "members");
            for (String member : members) {
                if (member != null && !member.isEmpty() && !StandInData.containsIgnoreCase(memberList, member)) {
                    memberList.put(member);
                }
            }
        }
        ContentChangeNotifier.getInstance().notifyChange(ContentChangeNotifier.PARTICIPANT_LIST_UPDATE);
        ContentChangeNotifier.getInstance().notifyChange(ContentChangeNotifier.MESSAGE_UPDATE);
    }

    /**
     * The space (conversation) with the id, or null.
     */
    public SpaceInfo findSpace(String id) {
        synchronized (StandInServer.class) {
            JSONObject conversation = ChatManager.findConversation(id);
            if (conversation == null) {
                return null;
            }
            JSONArray messages = conversation.optJSONArray("messages");
            JSONObject last = null;
            for (int i = 0; messages != null && i < messages.length(); i++) {
                JSONObject message = messages.optJSONObject(i);
                if (message != null && (last == null || message.optLong("timestamp") >= last.optLong("timestamp"))) {
                    last = message;
                }
            }
            String windowId = conversation.optString("windowId");
            return new SpaceInfo(windowId, conversation.optString("name", windowId), ChatManager.conversationType(conversation),
                    conversation.optString("jid", windowId), StandInData.strings(conversation.optJSONArray("members")),
                    last != null ? last.optString("id", null) : null, last != null ? last.optString("body", "") : null,
                    last != null ? last.optString("from", null) : null, last != null ? last.optLong("timestamp", 0L) : 0L);
        }
    }

    /**
     * The message that opens the space: its newest message, else a bean naming the space's window.
     */
    public MessageBean toMessageBean(SpaceInfo space) {
        if (space == null) {
            return null;
        }
        MessageBean last = ChatManager.getInstance().getMessage(space.getLastMessageId());
        if (last != null) {
            return last;
        }
        synchronized (StandInServer.class) {
            JSONObject conversation = ChatManager.findConversation(space.getId());
            return conversation != null ? ChatManager.windowBean(conversation) : null;
        }
    }

    // ---------------------------------------------------------------------------------------
    // Notifications
    // ---------------------------------------------------------------------------------------

    /**
     * Shows the server's service notifications in a dialog over the screen of the fragment
     * manager.
     */
    public void showScfNotification(String title, FragmentManager fragmentManager) {
        ArrayList<String> texts = new ArrayList<>();
        synchronized (StandInServer.class) {
            JSONArray notifications = StandInServer.list("systemNotifications");
            for (int i = 0; i < notifications.length(); i++) {
                JSONObject notification = notifications.optJSONObject(i);
                if (notification != null) {
                    texts.add(notification.optString("title", "") + ": " + notification.optString("text", ""));
                }
            }
        }
        NotificationDialog dialog = new NotificationDialog();
        Bundle args = new Bundle();
        args.putString("title", title == null || title.isEmpty() ? "Notifications" : title);
        args.putStringArrayList("texts", texts);
        dialog.setArguments(args);
        dialog.show(fragmentManager, NotificationDialog.TAG);
    }

    /**
     * The SDK's notification list dialog.
     */
    public static class NotificationDialog extends DialogFragment {
        public static final String TAG = "ScfNotificationDialog";

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Bundle args = getArguments() != null ? getArguments() : new Bundle();
            ArrayList<String> texts = args.getStringArrayList("texts");
            AlertDialog.Builder builder = new AlertDialog.Builder(requireContext())
                    .setTitle(args.getString("title"))
                    .setPositiveButton(android.R.string.ok, null);
            if (texts == null || texts.isEmpty()) {
                builder.setMessage("No notifications.");
            } else {
                builder.setItems(texts.toArray(new String[0]), null);
            }
            return builder.create();
        }
    }
}
