package app.client.services.managers;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belrito.android.umslibrary.model.JID;
import com.belrito.android.umslibrary.model.Message;

import org.belrito.iris.datamodel.db.MessageBean;
import org.belrito.iris.datamodel.db.MessageStore;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import sdk.common.core.logging.AppLog;
import sdk.common.core.standin.StandInData;
import sdk.common.core.standin.StandInServer;
import services.core.logic.managers.ContentChangeNotifier;

/**
 * Stand-in for the messaging SDK's chat manager: the user's conversations (chat windows) and
 * their messages. They live in the stand-in server's "conversations" list, one entry per window
 * ({windowId, jid, name, room, type, messages: [{id, from, to, body, timestamp, status, read,
 * type, participant, members}]}; a room message from someone else has the room as "from" and
 * the person as "participant"), so what the app saves, sends, reads or deletes shows in every
 * later read. Each change is announced to the registered observers (the messageupdate URI) and,
 * when the unread count may have moved, by the local broadcast connect.message.UPDATE_UNREAD_COUNT.
 */
public class ChatManager {
    private static final String TAG = "ChatManager";

    /** markAsRead marker: the messages were displayed (read). Lower markers leave them unread. */
    public static final int MARKER_DISPLAYED = 2;
    /** Local broadcast sent when the number of unread messages may have changed. */
    public static final String ACTION_UPDATE_UNREAD_COUNT = "connect.message.UPDATE_UNREAD_COUNT";

    private static final String OBSERVER_OWNER = "ChatManager:";

    private static ChatManager instance;

    public static synchronized ChatManager getInstance() {
        if (instance == null) {
            instance = new ChatManager();
        }
        return instance;
    }

    // ---------------------------------------------------------------------------------------
    // Observers
    // ---------------------------------------------------------------------------------------

    /**
     * Registers the observer under a key; the same key unregisters it.
     */
    public void registerObserver(String key, ContentObserver observer) {
        ContentChangeNotifier.getInstance().registerObserver(OBSERVER_OWNER + key, observer);
    }

    public void unregisterObserver(String key) {
        ContentChangeNotifier.getInstance().unregisterOwner(OBSERVER_OWNER + key);
    }

    // ---------------------------------------------------------------------------------------
    // Reading
    // ---------------------------------------------------------------------------------------

    /**
     * The stored message with the id, or null.
     */
    public MessageBean getMessage(String msgId) {
        if (msgId == null) {
            return null;
        }
        synchronized (StandInServer.class) {
            JSONArray conversations = StandInServer.list("conversations");
            for (int i = 0; i < conversations.length(); i++) {
                JSONObject conversation = conversations.optJSONObject(i);
                JSONObject message = conversation == null ? null
                        : StandInServer.find(StandInData.array(conversation, "messages"), "id", msgId);
                if (message != null) {
                    return toMessageBean(conversation, message);
                }
            }
        }
        return null;
    }

    /**
     * Every stored message of every window, oldest first.
     */
    public List<MessageBean> getMessages() {
        List<MessageBean> beans = new ArrayList<>();
        synchronized (StandInServer.class) {
            JSONArray conversations = StandInServer.list("conversations");
            for (int i = 0; i < conversations.length(); i++) {
                JSONObject conversation = conversations.optJSONObject(i);
                if (conversation != null) {
                    beans.addAll(toMessageBeans(conversation));
                }
            }
        }
        sortByTime(beans);
        return beans;
    }

    /**
     * The messages of one window, oldest first; empty for an unknown window.
     */
    public List<MessageBean> getMessages(String windowId) {
        List<MessageBean> beans = new ArrayList<>();
        synchronized (StandInServer.class) {
            JSONObject conversation = findConversation(windowId);
            if (conversation != null) {
                beans.addAll(toMessageBeans(conversation));
            }
        }
        sortByTime(beans);
        return beans;
    }

    /**
     * The windows, newest activity first: for each, its newest message (or, for a window without
     * messages, a bean naming the window).
     */
    public List<MessageBean> getLastMessages() {
        List<MessageBean> lastMessages = new ArrayList<>();
        synchronized (StandInServer.class) {
            JSONArray conversations = StandInServer.list("conversations");
            for (int i = 0; i < conversations.length(); i++) {
                JSONObject conversation = conversations.optJSONObject(i);
                if (conversation == null) {
                    continue;
                }
                List<MessageBean> beans = toMessageBeans(conversation);
                if (beans.isEmpty()) {
                    lastMessages.add(windowBean(conversation));
                } else {
                    sortByTime(beans);
                    lastMessages.add(beans.get(beans.size() - 1));
                }
            }
        }
        sortByTime(lastMessages);
        Collections.reverse(lastMessages);
        return lastMessages;
    }

    /**
     * The messages of every window newer than the time, as the server delivers them.
     */
    public List<Message> getMessagesSince(long since) {
        List<Message> messages = new ArrayList<>();
        synchronized (StandInServer.class) {
            JSONArray conversations = StandInServer.list("conversations");
            for (int i = 0; i < conversations.length(); i++) {
                JSONObject conversation = conversations.optJSONObject(i);
                JSONArray list = conversation == null ? null : conversation.optJSONArray("messages");
                for (int j = 0; list != null && j < list.length(); j++) {
                    JSONObject message = list.optJSONObject(j);
                    if (message != null && message.optLong("timestamp", 0L) > since) {
                        messages.add(toMessage(conversation, message));
                    }
                }
            }
        }
        Collections.sort(messages, (a, b) -> Long.compare(a.getCreatedTs(), b.getCreatedTs()));
        return messages;
    }

    /**
     * How many messages others wrote in the window that the user has not read.
     */
    public int getUnreadCount(String windowId) {
        synchronized (StandInServer.class) {
            return unreadCount(findConversation(windowId));
        }
    }

    /**
     * How many unread messages there are in all windows.
     */
    public int getUnreadMessageCount() {
        int count = 0;
        synchronized (StandInServer.class) {
            JSONArray conversations = StandInServer.list("conversations");
            for (int i = 0; i < conversations.length(); i++) {
                count += unreadCount(conversations.optJSONObject(i));
            }
        }
        return count;
    }

    // ---------------------------------------------------------------------------------------
    // Changing
    // ---------------------------------------------------------------------------------------

    /**
     * Stores the message in its window (the window is created when new; a message with the same
     * id is replaced). A message without a body only makes sure its window exists: the app saves
     * one to open a new conversation. The bean gets its window id when it had none.
     */
    public void saveMessage(MessageBean bean) {
        if (bean == null) {
            return;
        }
        storeMessage(bean, bean.isSender() ? MessageBean.STATUS_SENT : MessageBean.STATUS_DELIVERED);
        ContentChangeNotifier.getInstance().notifyChange(ContentChangeNotifier.MESSAGE_UPDATE);
        if (!bean.isSender()) {
            broadcastUnreadCount();
        }
    }

    /**
     * Stores the message with the delivery status and returns the stored JSON message (null for
     * a message without a body). Observers are not told; the caller does that.
     */
    public JSONObject storeMessage(MessageBean bean, String status) {
        synchronized (StandInServer.class) {
            String windowId = windowIdOf(bean);
            bean.setWindowId(windowId);
            JSONObject conversation = findConversation(windowId);
            if (conversation == null) {
                conversation = newConversation(windowId, bean);
                StandInServer.list("conversations").put(conversation);
            }
            if (isEmpty(bean.getBody())) {
                return null;
            }
            JSONArray messages = StandInData.array(conversation, "messages");
            JSONObject message = bean.getMsgId() == null ? null : StandInServer.find(messages, "id", bean.getMsgId());
            if (message == null) {
                message = new JSONObject();
                messages.put(message);
            }
            fill(message, bean, status);
            return message;
        }
    }

    /**
     * Sets the delivery status ("sent", "delivered", "failed") of a stored message.
     */
    public void setStatus(String msgId, String status) {
        synchronized (StandInServer.class) {
            JSONObject message = findMessage(msgId);
            if (message == null) {
                return;
            }
            StandInServer.put(message, "status", status);
        }
        ContentChangeNotifier.getInstance().notifyChange(ContentChangeNotifier.MESSAGE_UPDATE);
    }

    /**
     * Records the read marker for the messages others wrote in the window; MARKER_DISPLAYED (or
     * higher) marks them read.
     */
    public void markAsRead(String windowId, int marker) {
        if (marker < MARKER_DISPLAYED) {
            return;
        }
        boolean changed = false;
        synchronized (StandInServer.class) {
            JSONObject conversation = findConversation(windowId);
            JSONArray messages = conversation == null ? null : conversation.optJSONArray("messages");
            for (int i = 0; messages != null && i < messages.length(); i++) {
                JSONObject message = messages.optJSONObject(i);
                if (message != null && !StandInData.isOwnJid(message.optString("from")) && !message.optBoolean("read", false)) {
                    StandInServer.put(message, "read", true);
                    changed = true;
                }
            }
        }
        if (changed) {
            ContentChangeNotifier.getInstance().notifyChange(ContentChangeNotifier.MESSAGE_UPDATE);
            broadcastUnreadCount();
        }
    }

    /**
     * Removes the messages of the window and answers how many there were; the window stays.
     */
    public int deleteMessages(String windowId) {
        int count;
        synchronized (StandInServer.class) {
            JSONObject conversation = findConversation(windowId);
            if (conversation == null) {
                return 0;
            }
            JSONArray messages = StandInData.array(conversation, "messages");
            count = messages.length();
            StandInServer.put(conversation, "messages", new JSONArray());
        }
        AppLog.debug(TAG, "deleted " + count + " message(s) of " + windowId);
        ContentChangeNotifier.getInstance().notifyChange(ContentChangeNotifier.MESSAGE_UPDATE);
        broadcastUnreadCount();
        return count;
    }

    /**
     * Removes the window with its messages; false when there was no such window.
     */
    public boolean deleteWindow(String windowId) {
        synchronized (StandInServer.class) {
            JSONArray conversations = StandInServer.list("conversations");
            int index = indexOfConversation(windowId);
            if (index < 0) {
                return false;
            }
            conversations.remove(index);
        }
        ContentChangeNotifier.getInstance().notifyChange(ContentChangeNotifier.MESSAGE_UPDATE);
        broadcastUnreadCount();
        return true;
    }

    /**
     * Tells the app's screens that the unread count may have changed.
     */
    public void broadcastUnreadCount() {
        Context context = ContentChangeNotifier.getInstance().getContext();
        if (context != null) {
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION_UPDATE_UNREAD_COUNT));
        }
    }

    // ---------------------------------------------------------------------------------------
    // The stored form
    // ---------------------------------------------------------------------------------------

    /**
     * The conversation entry of the window, or null. Callers hold the StandInServer lock.
     */
    public static JSONObject findConversation(String windowId) {
        int index = indexOfConversation(windowId);
        return index < 0 ? null : StandInServer.list("conversations").optJSONObject(index);
    }

    private static int indexOfConversation(String windowId) {
        JSONArray conversations = StandInServer.list("conversations");
        for (int i = 0; windowId != null && i < conversations.length(); i++) {
            JSONObject conversation = conversations.optJSONObject(i);
            if (conversation != null && windowId.equalsIgnoreCase(conversation.optString("windowId"))) {
                return i;
            }
        }
        return -1;
    }

    private static JSONObject findMessage(String msgId) {
        JSONArray conversations = StandInServer.list("conversations");
        for (int i = 0; msgId != null && i < conversations.length(); i++) {
            JSONObject conversation = conversations.optJSONObject(i);
            JSONObject message = conversation == null ? null
                    : StandInServer.find(StandInData.array(conversation, "messages"), "id", msgId);
            if (message != null) {
                return message;
            }
        }
        return null;
    }

    /**
     * The type of the window: its own, else "groupchat" for a room, else "chat".
     */
    public static String conversationType(JSONObject conversation) {
        String type = conversation.optString("type", "");
        if (!type.isEmpty()) {
            return type;
        }
        return conversation.optBoolean("room", false) ? "groupchat" : "chat";
    }

    /**
     * The window a message belongs to: its own window id; else a room's id for room messages, the
     * other party for one-to-one chats and SMS, and the message's own id for broadcasts and group
     * messages, which each open a window of their own.
     */
    private static String windowIdOf(MessageBean bean) {
        if (!isEmpty(bean.getWindowId())) {
            return bean.getWindowId();
        }
        String type = bean.getType() != null ? bean.getType() : "chat";
        String other = bean.isSender() ? bean.getTo() : bean.getFrom();
        if (("chat".equalsIgnoreCase(type) || "SMS".equalsIgnoreCase(type) || "groupchat".equalsIgnoreCase(type))
                && !isEmpty(other)) {
            return other;
        }
        if (!isEmpty(bean.getMsgId())) {
            return bean.getMsgId();
        }
        return !isEmpty(other) ? other : "window-" + System.currentTimeMillis();
    }

    private static JSONObject newConversation(String windowId, MessageBean bean) {
        String type = bean.getType() != null ? bean.getType() : "chat";
        JSONObject conversation = new JSONObject();
        StandInServer.put(conversation, "windowId", windowId);
        String peer = bean.isSender() ? bean.getTo() : bean.getFrom();
        StandInServer.put(conversation, "jid", peer != null ? peer : windowId);
        StandInServer.put(conversation, "name", peer != null ? peer : windowId);
        StandInServer.put(conversation, "room", "groupchat".equalsIgnoreCase(type));
        StandInServer.put(conversation, "type", type);
        if (bean.getMembers() != null) {
            StandInServer.put(conversation, "members", jidStrings(bean.getMembers()));
        }
        StandInServer.put(conversation, "messages", new JSONArray());
        return conversation;
    }

    private static void fill(JSONObject message, MessageBean bean, String status) {
        String from = bean.getFrom();
        if (bean.isSender() && isEmpty(from)) {
            from = StandInData.ownJid();
        }
        StandInServer.put(message, "id", bean.getMsgId() != null ? bean.getMsgId() : "msg-" + System.nanoTime());
        StandInServer.put(message, "from", from);
        StandInServer.put(message, "to", bean.getTo());
        StandInServer.put(message, "body", bean.getBody());
        StandInServer.put(message, "type", bean.getType());
        StandInServer.put(message, "timestamp", bean.getCreatedTs() > 0 ? bean.getCreatedTs() : System.currentTimeMillis());
        StandInServer.put(message, "status", status);
        StandInServer.put(message, "read", bean.isSender() || message.optBoolean("read", false));
        if (!isEmpty(bean.getParticipant())) {
            StandInServer.put(message, "participant", bean.getParticipant());
        }
        if (bean.getMembers() != null) {
            StandInServer.put(message, "members", jidStrings(bean.getMembers()));
        }
        bean.setStatus(status);
    }

    private static JSONArray jidStrings(List<JID> members) {
        JSONArray array = new JSONArray();
        for (JID member : members) {
            if (member != null) {
                array.put(member.toString());
            }
        }
        return array;
    }

    private static List<MessageBean> toMessageBeans(JSONObject conversation) {
        List<MessageBean> beans = new ArrayList<>();
        JSONArray messages = conversation.optJSONArray("messages");
        for (int i = 0; messages != null && i < messages.length(); i++) {
            JSONObject message = messages.optJSONObject(i);
            if (message != null) {
                beans.add(toMessageBean(conversation, message));
            }
        }
        return beans;
    }

    /**
     * The app's form of a stored message, as the app's MessageStore reads it (one reading for
     * both), with the addressees of a group message. A room message from someone else names the
     * room as its sender and the person as its participant, as the room delivers it.
     */
    public static MessageBean toMessageBean(JSONObject conversation, JSONObject message) {
        MessageBean bean = MessageStore.toMessageBean(conversation, message);
        JSONArray members = message.optJSONArray("members");
        if (members == null) {
            members = conversation.optJSONArray("members");
        }
        if (members != null) {
            ArrayList<JID> jids = new ArrayList<>();
            for (String member : StandInData.strings(members)) {
                jids.add(new JID(member));
            }
            bean.setMembers(jids);
        }
        return bean;
    }

    /**
     * A bean that stands for a window without messages: it opens the window.
     */
    public static MessageBean windowBean(JSONObject conversation) {
        String type = conversationType(conversation);
        String windowId = conversation.optString("windowId");
        String peer = conversation.optString("jid", windowId);
        MessageBean bean = new MessageBean();
        bean.setWindowId(windowId);
        bean.setType(type);
        bean.setBody("");
        bean.setIsSender(true);
        bean.setFrom(StandInData.ownJid());
        bean.setTo(peer);
        bean.setContactId(peer);
        bean.setDomain(StandInData.ownDomain());
        return bean;
    }

    private static Message toMessage(JSONObject conversation, JSONObject stored) {
        Message message = new Message();
        String type = stored.optString("type", "");
        message.setMsgId(stored.optString("id", null));
        message.setWindowId(conversation.optString("windowId"));
        message.setFrom(stored.optString("from", null));
        message.setTo(stored.optString("to", null));
        message.setBody(stored.optString("body", ""));
        message.setType(type.isEmpty() ? conversationType(conversation) : type);
        message.setCreatedTs(stored.optLong("timestamp", 0L));
        message.setStatus(stored.optString("status", "delivered"));
        message.setRead(stored.optBoolean("read", false));
        message.setParticipant(stored.optString("participant", null));
        return message;
    }

    private static int unreadCount(JSONObject conversation) {
        int count = 0;
        JSONArray messages = conversation == null ? null : conversation.optJSONArray("messages");
        for (int i = 0; messages != null && i < messages.length(); i++) {
            JSONObject message = messages.optJSONObject(i);
            if (message != null && !message.optBoolean("read", false) && !StandInData.isOwnJid(message.optString("from"))) {
                count++;
            }
        }
        return count;
    }

    private static void sortByTime(List<MessageBean> beans) {
        Collections.sort(beans, Comparator.comparingLong(MessageBean::getCreatedTs));
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
