/*
 * Models one chat message as a mutable bean filled through setters, mostly by
 * MessageStore.toMessageBean. Three derived getters fill gaps: getOtherParty picks to or from by
 * the isSender flag, and getWindowId and getContactId fall back to it when no window or contact
 * was set, so isSender must be set before those are read. Identity rests on msgId alone, which
 * lets a message be found in lists and sets by its id.
 */
package org.belrito.iris.datamodel.db;

import com.belrito.android.umslibrary.model.JID;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.client.services.chat.ChatItem;

/**
 * One chat message as the app stores and shows it, and the handle of its conversation window.
 * The type says what kind of conversation it belongs to: "chat" (one to one), "groupchat" (a
 * room), "groupchatad" (an ad hoc group chat), "groupalias" (group message), "groupbroadcast"
 * and "groupalert" (broadcasts with and without replies) and "SMS".
 */
public class MessageBean implements ChatItem, Serializable {
    private static final long serialVersionUID = 1L;

    /** Delivery states. */
    public static final String STATUS_SENDING = "sending";
    public static final String STATUS_SENT = "sent";
    public static final String STATUS_DELIVERED = "delivered";
    public static final String STATUS_FAILED = "failed";

    private String msgId;
    private String windowId;
    private String from;
    private String to;
    private String body;
    private String type;
    private String customType;
    /**
     * The part of the conversation address after its '@', set by MessageStore.toMessageBean.
     */
    private String domain;
    private String contactId;
    private String participant;
    private String guestFirst;
    private String guestLast;
    private String lang;
    private String status;
    private boolean isSender;
    private boolean read;
    private long createdTs;
    /**
     * Addressees of a group message; setMembers stores the given list itself, so the caller and
     * the bean share it.
     */
    private ArrayList<JID> members;

    public MessageBean() {
    }

    /**
     * A copy of the other message; the member lists are copied, not shared.
     */
    public MessageBean(MessageBean other) {
        msgId = other.msgId;
        windowId = other.windowId;
        from = other.from;
        to = other.to;
        body = other.body;
        type = other.type;
        customType = other.customType;
        domain = other.domain;
        contactId = other.contactId;
        participant = other.participant;
        guestFirst = other.guestFirst;
        guestLast = other.guestLast;
        lang = other.lang;
        status = other.status;
        isSender = other.isSender;
        read = other.read;
        createdTs = other.createdTs;
        // A new list holding the same JID objects: adding or removing members on the copy leaves
        // the original alone, but the elements themselves are shared.
        members = other.members == null ? null : new ArrayList<>(other.members);
    }

    /**
     * The address without its resource ("bob@example.com/phone" gives "bob@example.com"), in
     * lower case; null stays null.
     */
    public static String bareAddress(String address) {
        if (address == null) {
            return null;
        }
        int slash = address.indexOf('/');
        return (slash >= 0 ? address.substring(0, slash) : address).trim().toLowerCase(Locale.ROOT);
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    /**
     * The conversation window the message belongs to. A message that names none belongs to the
     * window of the other party: the recipient of a message we sent, the sender of one we got,
     * as a bare address (so "Bob@Example.com/phone" and "bob@example.com" share a window).
     */
    public String getWindowId() {
        // An empty window id counts as none, so a record with "" still gets a derived window.
        if (windowId != null && windowId.length() > 0) {
            return windowId;
        }
        return bareAddress(getOtherParty());
    }

    public void setWindowId(String windowId) {
        this.windowId = windowId;
    }

    /**
     * The other side of the conversation: the recipient when we sent the message, else the
     * sender.
     */
    public String getOtherParty() {
        // Depends on the flag at call time: before setIsSender(true) the default false makes this
        // the sender.
        return isSender ? to : from;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * A type the sender chose that overrides the stored one when the window opens (an SMS thread
     * opened from a contact keeps behaving as SMS).
     */
    public String getCustomType() {
        return customType;
    }

    public void setCustomType(String customType) {
        this.customType = customType;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    /**
     * The contact the conversation is with; for messages that don't name one, the other party.
     */
    public String getContactId() {
        // Unlike getWindowId, this fallback is not cut to a bare address, so a resource such as
        // "/phone" stays in it.
        return contactId != null ? contactId : getOtherParty();
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    /**
     * In a room, the nickname of the participant who wrote the message.
     */
    public String getParticipant() {
        return participant;
    }

    public void setParticipant(String participant) {
        this.participant = participant;
    }

    public String getGuestFirst() {
        return guestFirst;
    }

    public void setGuestFirst(String guestFirst) {
        this.guestFirst = guestFirst;
    }

    public String getGuestLast() {
        return guestLast;
    }

    public void setGuestLast(String guestLast) {
        this.guestLast = guestLast;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * A message that could not be delivered; the conversation offers to send it again.
     */
    public boolean isFailed() {
        // Case-insensitive and null-safe: a status of "FAILED" counts, a null status does not.
        return STATUS_FAILED.equalsIgnoreCase(status);
    }

    /**
     * Whether the signed-in user sent the message.
     */
    public boolean isSender() {
        return isSender;
    }

    public void setIsSender(boolean isSender) {
        this.isSender = isSender;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public long getCreatedTs() {
        return createdTs;
    }

    public void setCreatedTs(long createdTs) {
        this.createdTs = createdTs;
    }

    /**
     * The addressees of a group message (alias, broadcast, alert); null for other messages.
     */
    public ArrayList<JID> getMembers() {
        return members;
    }

    public void setMembers(ArrayList<JID> members) {
        this.members = members;
    }

    /**
     * The members of a group message, by their addresses; null when the message names none.
     */
    public List<GroupMember> getMemberList() {
        if (members == null) {
            return null;
        }
        List<GroupMember> list = new ArrayList<>();
        // Null entries are skipped and each entry carries the JID's getBareJid value with a null
        // name; the list is new on every call.
        for (JID jid : members) {
            if (jid != null) {
                list.add(new GroupMember(jid.getBareJid(), null));
            }
        }
        return list;
    }

    /**
     * Messages are the same when their ids are; a message without an id is only itself.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        // A message without an id equals nothing but itself, not even an id-less copy made by the
        // copy constructor; instanceof lets subclasses match by id too.
        if (!(other instanceof MessageBean) || msgId == null) {
            return false;
        }
        return msgId.equals(((MessageBean) other).msgId);
    }

    @Override
    public int hashCode() {
        // Matches equals: the id's hash when there is one, else the identity hash, so id-less
        // beans stay distinct in hash sets.
        return msgId == null ? System.identityHashCode(this) : msgId.hashCode();
    }

    @Override
    public String toString() {
        // Shows the derived window id, not the stored field.
        return "MessageBean[" + msgId + ", " + type + ", window " + getWindowId() + "]";
    }
}
