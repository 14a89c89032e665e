/*
 * Answers message and contact queries by reading StandInServer's lists ("conversations", "rooms",
 * "contacts", "directory") and its "account" section on every call, turning the JSON records into
 * MessageBean and Contact objects. Thread lookups go through findConversation, which compares bare
 * addresses. beansOf then builds and sorts the beans, and firstOf applies the limit. The public
 * queries are synchronized on the single instance that getInstance creates lazily, so they run one
 * at a time; the static toMessageBean takes no lock.
 */
package org.belrito.iris.datamodel.db;

import com.belrito.android.umslibrary.model.JID;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import sdk.common.core.standin.StandInServer;

/**
 * The app's local store of conversations, messages and contacts. It keeps no copy of its own: it
 * reads the SDK's synchronized state (the stand-in server's conversations, rooms, contacts and
 * directory), so what the session sends, joins or deletes shows in the next query. No SQL is
 * involved, as every caller asks by id.
 */
public class MessageStore {

    /**
     * Newest message first.
     */
    private static final Comparator<MessageBean> NEWEST_FIRST =
            (first, second) -> Long.compare(second.getCreatedTs(), first.getCreatedTs());

    private static MessageStore instance;

    /**
     * Synchronized so that two threads asking at once can't create two stores.
     */
    public static synchronized MessageStore getInstance() {
        if (instance == null) {
            instance = new MessageStore();
        }
        return instance;
    }

    /**
     * The signed-in user's address as the account records it.
     */
    private static String ownAddress() {
        JSONObject account = StandInServer.section("account");
        JSONObject profile = account.optJSONObject("profile");
        // optString with a null fallback gives null for a missing key; the profile's jid wins,
        // then the account's userId, and with neither the result is null.
        String jid = profile != null ? profile.optString("jid", null) : null;
        return jid != null ? jid : account.optString("userId", null);
    }

    /**
     * Builds the bean of one message of a conversation record ("windowId", "jid", "room",
     * "type", "messages"). A message is ours when its sender is the signed-in user; in a room the
     * window and contact are the room, elsewhere the other party.
     */
    public static MessageBean toMessageBean(JSONObject conversation, JSONObject message) {
        // Read again for each message, so every bean reflects the account as it is now; a null own
        // address makes no message ours.
        String own = MessageBean.bareAddress(ownAddress());
        MessageBean bean = new MessageBean();
        bean.setMsgId(message.optString("id", null));
        bean.setFrom(message.optString("from", null));
        bean.setTo(message.optString("to", null));
        bean.setBody(message.optString("body", ""));
        boolean room = conversation.optBoolean("room", false);
        // The type comes from the message, then the conversation, then a default chosen by the
        // room flag: "groupchat" for rooms, "chat" otherwise.
        bean.setType(message.optString("type", conversation.optString("type", room ? "groupchat" : "chat")));
        bean.setCustomType(message.optString("customType", null));
        bean.setParticipant(message.optString("participant", null));
        bean.setGuestFirst(message.optString("guestFirst", null));
        bean.setGuestLast(message.optString("guestLast", null));
        bean.setLang(message.optString("lang", null));
        bean.setCreatedTs(message.optLong("timestamp", 0L));
        bean.setStatus(message.optString("status", MessageBean.STATUS_DELIVERED));
        bean.setRead(message.optBoolean("read", false));
        bean.setIsSender(own != null && own.equals(MessageBean.bareAddress(bean.getFrom())));
        // A missing windowId falls back to the conversation's jid; with both missing, the bean
        // derives its window from the other party.
        bean.setWindowId(conversation.optString("windowId", conversation.optString("jid", null)));
        String conversationJid = conversation.optString("jid", null);
        bean.setContactId(room ? conversationJid : bean.getOtherParty());
        int at = conversationJid == null ? -1 : conversationJid.indexOf('@');
        if (at > 0) {
            bean.setDomain(conversationJid.substring(at + 1));
        }
        // A group message names its addressees; a message without its own list has the
        // conversation's.
        JSONArray members = message.optJSONArray("members");
        // Only a missing array falls back: a message carrying an empty "members" array gets an
        // empty list, not the conversation's.
        if (members == null) {
            members = conversation.optJSONArray("members");
        }
        if (members != null) {
            ArrayList<JID> jids = new ArrayList<>();
            for (int i = 0; i < members.length(); i++) {
                String member = members.optString(i, null);
                // Null and empty entries are dropped before a JID is built.
                if (member != null && !member.isEmpty()) {
                    jids.add(new JID(member));
                }
            }
            bean.setMembers(jids);
        }
        return bean;
    }

    private static boolean sameAddress(String first, String second) {
        // A null on either side never matches; otherwise both sides are cut to lower-case bare
        // addresses.
        return first != null && second != null && MessageBean.bareAddress(first).equals(MessageBean.bareAddress(second));
    }

    /**
     * The conversation whose window id or address is the thread id, or null.
     */
    private JSONObject findConversation(String threadId) {
        JSONArray conversations = StandInServer.list("conversations");
        for (int i = 0; i < conversations.length(); i++) {
            JSONObject conversation = conversations.optJSONObject(i);
            // The first match in list order wins; either the window id or the jid may equal the
            // thread id, ignoring case and resource.
            if (conversation != null && (sameAddress(threadId, conversation.optString("windowId", null))
                    || sameAddress(threadId, conversation.optString("jid", null)))) {
                return conversation;
            }
        }
        return null;
    }

    private static ArrayList<MessageBean> beansOf(JSONObject conversation) {
        ArrayList<MessageBean> beans = new ArrayList<>();
        JSONArray messages = conversation.optJSONArray("messages");
        // A conversation without a "messages" array gives an empty list; entries that aren't
        // objects are skipped.
        for (int i = 0; messages != null && i < messages.length(); i++) {
            JSONObject message = messages.optJSONObject(i);
            if (message != null) {
                beans.add(toMessageBean(conversation, message));
            }
        }
        // Sorted newest first by createdTs; messages without a timestamp have 0 and end up last,
        // and equal timestamps keep their stored order because Collections.sort is stable.
        Collections.sort(beans, NEWEST_FIRST);
        return beans;
    }

    private static ArrayList<MessageBean> firstOf(ArrayList<MessageBean> beans, int limit) {
        // Cuts the list to its first limit entries as a new list. With a limit of 0 or less, or a
        // list no longer than the limit, the same list comes back. Example: 5 beans and limit 3
        // give the newest 3.
        return limit > 0 && beans.size() > limit ? new ArrayList<>(beans.subList(0, limit)) : beans;
    }

    /**
     * The message with this id in any conversation, or null.
     */
    public synchronized MessageBean getMessageById(String msgId) {
        if (msgId == null) {
            return null;
        }
        JSONArray conversations = StandInServer.list("conversations");
        for (int i = 0; i < conversations.length(); i++) {
            JSONObject conversation = conversations.optJSONObject(i);
            JSONArray messages = conversation == null ? null : conversation.optJSONArray("messages");
            JSONObject message = messages == null ? null : StandInServer.find(messages, "id", msgId);
            if (message != null) {
                // Every conversation is searched in order, and the bean is built with the
                // conversation it was found in, so its window and contact come out as in
                // getMessages.
                return toMessageBean(conversation, message);
            }
        }
        return null;
    }

    /**
     * The newest messages (at most limit; 0 or less: all) of the thread, newest first. A type
     * ("chat", "groupchat", "SMS" ...) keeps only messages of that type; null or empty keeps all.
     * An unknown thread gives an empty list.
     */
    public synchronized ArrayList<MessageBean> getMessages(String threadId, int limit, String type) {
        JSONObject conversation = findConversation(threadId);
        if (conversation == null) {
            return new ArrayList<>();
        }
        ArrayList<MessageBean> beans = beansOf(conversation);
        // The filter runs after sorting and before the limit, so the limit counts only matching
        // messages: 10 messages, 4 of them SMS, with type "sms" and limit 2 give the newest 2 SMS.
        if (type != null && type.length() > 0) {
            ArrayList<MessageBean> ofType = new ArrayList<>();
            for (MessageBean bean : beans) {
                if (type.equalsIgnoreCase(bean.getType())) {
                    ofType.add(bean);
                }
            }
            beans = ofType;
        }
        return firstOf(beans, limit);
    }

    /**
     * The newest messages of a room, newest first (at most limit). A known room whose
     * conversation has no message yet gives one empty message addressed to the room, so the room
     * can still be opened; the owner is its sender. An unknown room gives an empty list.
     */
    public synchronized ArrayList<MessageBean> getRoomMessages(String roomId, String ownerImpId, int limit) {
        JSONObject conversation = findConversation(roomId);
        ArrayList<MessageBean> beans = conversation == null ? new ArrayList<>() : beansOf(conversation);
        // The synthesized bean is added only when the room exists in "rooms". It has no id and
        // timestamp 0, and its sender is ownerImpId when given, else the room's owner.
        if (beans.isEmpty()) {
            JSONObject room = StandInServer.find(StandInServer.list("rooms"), "roomId", roomId);
            if (room != null) {
                MessageBean bean = new MessageBean();
                bean.setType("groupchat");
                bean.setBody("");
                bean.setTo(roomId);
                bean.setFrom(ownerImpId != null ? ownerImpId : room.optString("owner", null));
                bean.setWindowId(roomId);
                bean.setContactId(roomId);
                bean.setIsSender(sameAddress(bean.getFrom(), ownAddress()));
                beans.add(bean);
            }
        }
        return firstOf(beans, limit);
    }

    /**
     * The contact with this id, messaging id, e-mail or phone number, looked up in the address
     * book, then the directory, then the signed-in user's own profile; null when none matches.
     * Numbers match on their digits, so "+1 555-0101" finds "+15550101".
     */
    public synchronized Contact findContact(String key) {
        // Blank keys return null at once, before any list is read.
        if (key == null || key.trim().isEmpty()) {
            return null;
        }
        JSONArray rooms = StandInServer.list("rooms");
        // The address book comes before the directory: a key found in both returns the address
        // book's record.
        for (String listName : new String[]{"contacts", "directory"}) {
            JSONArray records = StandInServer.list(listName);
            for (int i = 0; i < records.length(); i++) {
                JSONObject record = records.optJSONObject(i);
                if (record != null && matches(record, key)) {
                    return Contact.fromJson(record, rooms);
                }
            }
        }
        // Only when no listed record matches is a record built from the account, in the same
        // shape, so matches and Contact.fromJson treat it like any other.
        JSONObject account = StandInServer.section("account");
        JSONObject profile = account.optJSONObject("profile");
        if (profile != null) {
            JSONObject own = new JSONObject();
            StandInServer.put(own, "id", account.optString("userId"));
            StandInServer.put(own, "jid", profile.optString("jid", account.optString("userId")));
            StandInServer.put(own, "firstName", profile.optString("firstName", ""));
            StandInServer.put(own, "lastName", profile.optString("lastName", ""));
            StandInServer.put(own, "email", profile.optString("email", ""));
            JSONArray numbers = new JSONArray();
            // The Work number takes the profile's phoneNumber, else the account's ownNumber;
            // addNumber drops empty numbers, so absent ones add no entry.
            addNumber(numbers, "Work", profile.optString("phoneNumber", account.optString("ownNumber", "")));
            addNumber(numbers, "Mobile", profile.optString("mobileNumber", ""));
            addNumber(numbers, "Extension", account.optString("extension", ""));
            StandInServer.put(own, "numbers", numbers);
            if (matches(own, key)) {
                return Contact.fromJson(own, rooms);
            }
        }
        return null;
    }

    private static void addNumber(JSONArray numbers, String label, String number) {
        if (number != null && !number.isEmpty()) {
            JSONObject entry = new JSONObject();
            StandInServer.put(entry, "label", label);
            StandInServer.put(entry, "number", number);
            numbers.put(entry);
        }
    }

    private static boolean matches(JSONObject record, String key) {
        String trimmed = key.trim();
        for (String field : new String[]{"id", "jid", "impId", "email"}) {
            String value = record.optString(field, null);
            if (value != null && (value.equalsIgnoreCase(trimmed) || sameAddress(value, trimmed))) {
                return true;
            }
        }
        String digits = digitsOf(trimmed);
        JSONArray numbers = record.optJSONArray("numbers");
        for (int i = 0; digits.length() > 0 && numbers != null && i < numbers.length(); i++) {
            JSONObject number = numbers.optJSONObject(i);
            if (number != null && digits.equals(digitsOf(number.optString("number", "")))) {
                return true;
            }
        }
        return false;
    }

    /**
     * The digits of a phone number; a text with letters (an address, a name) has none.
     */
    private static String digitsOf(String text) {
        StringBuilder digits = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (Character.isDigit(c)) {
                digits.append(c);
            } else if (Character.isLetter(c) || c == '@') {
                // Any letter or '@' voids the whole text, so "ext 12" gives "" rather than "12";
                // other characters such as '+', '-' and spaces are ignored.
                return "";
            }
        }
        return digits.toString();
    }
}
