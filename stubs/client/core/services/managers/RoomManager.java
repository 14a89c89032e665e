package client.core.services.managers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.belrito.android.umslibrary.model.MUCParticipant;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.client.services.managers.ChatManager;
import client.core.services.listeners.SessionListener;
import io.reactivex.Observable;
import platform.core.services.chat.ChatCenter;
import sdk.common.core.logging.AppLog;
import sdk.common.core.model.contact.ContactInfo;
import sdk.common.core.standin.StandInData;
import sdk.common.core.standin.StandInServer;
import services.core.logic.managers.ContentChangeNotifier;

/**
 * Stand-in for the SDK's room (multi-user chat) manager. The rooms live in the stand-in server's
 * "rooms" list ({roomId, name, owner, model, joined, myRoom, dialIn, participants}) and the
 * invitations waiting for an answer in "invitations" ({roomId, name, from}). Joining or leaving
 * changes the room's participants, and the change is announced to the registered observers (the
 * mucroomlistupdate and mucparticipantlistupdate URIs) and to the session listeners (onRefresh).
 */
public class RoomManager {
    private static final String TAG = "RoomManager";
    private static final String OBSERVER_OWNER = "RoomManager";

    /** Intent extra: accept the pending room invitation (its value may name the room). */
    public static final String EXTRA_ACCEPT_INVITE = "mucAcceptGcJoinInviteNotification";
    /** Intent extra: decline the pending room invitation (its value may name the room). */
    public static final String EXTRA_REJECT_INVITE = "mucRejectGcJoinInviteNotification";
    /** Intent extra: join the room it names. */
    public static final String EXTRA_JOIN_ROOM = "mucgcjoin";
    /** Intent or bundle extra naming a room. */
    public static final String EXTRA_ROOM_ID = "roomId";

    private static RoomManager instance;

    private final List<SessionListener> listeners = new CopyOnWriteArrayList<>();
    private String activeThreadId;

    public static synchronized RoomManager getInstance() {
        if (instance == null) {
            instance = new RoomManager();
        }
        return instance;
    }

    // ---------------------------------------------------------------------------------------
    // Listeners and observers
    // ---------------------------------------------------------------------------------------

    public void addListener(SessionListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(SessionListener listener) {
        listeners.remove(listener);
    }

    public void registerObserver(ContentObserver observer) {
        ContentChangeNotifier.getInstance().registerObserver(OBSERVER_OWNER, observer);
    }

    public void unregisterObserver(ContentObserver observer) {
        ContentChangeNotifier.getInstance().unregisterObserver(OBSERVER_OWNER, observer);
    }

    private void roomsChanged() {
        ContentChangeNotifier notifier = ContentChangeNotifier.getInstance();
        notifier.notifyChange(ContentChangeNotifier.ROOM_LIST_UPDATE);
        notifier.notifyChange(ContentChangeNotifier.PARTICIPANT_LIST_UPDATE);
        for (SessionListener listener : listeners) {
            listener.onRefresh();
        }
    }

    // ---------------------------------------------------------------------------------------
    // State
    // ---------------------------------------------------------------------------------------

    /**
     * The room chat the user was last in, or null.
     */
    public synchronized String getActiveThreadId() {
        return activeThreadId;
    }

    public synchronized void setActiveThreadId(String threadId) {
        activeThreadId = threadId;
    }

    /**
     * Whether the user is in the room now (is one of its participants).
     */
    public boolean isRoomActive(String roomId) {
        if (roomId == null) {
            return false;
        }
        synchronized (StandInServer.class) {
            JSONObject room = findRoom(roomId);
            return room != null && StandInData.containsIgnoreCase(room.optJSONArray("participants"), StandInData.ownJid());
        }
    }

    /**
     * The cards of the rooms the user has (joined or not), in the server's order.
     */
    public List<ContactInfo> getRooms() {
        List<ContactInfo> rooms = new ArrayList<>();
        synchronized (StandInServer.class) {
            JSONArray list = StandInServer.list("rooms");
            for (int i = 0; i < list.length(); i++) {
                JSONObject room = list.optJSONObject(i);
                if (room != null) {
                    rooms.add(toRoomContact(room));
                }
            }
        }
        return rooms;
    }

    /**
     * The participants of the room (empty for an unknown room).
     */
    public List<MUCParticipant> getParticipants(String roomId) {
        List<MUCParticipant> participants = new ArrayList<>();
        synchronized (StandInServer.class) {
            JSONObject room = findRoom(roomId);
            for (String nickname : StandInData.strings(room != null ? room.optJSONArray("participants") : null)) {
                MUCParticipant participant = new MUCParticipant();
                participant.setNickname(nickname);
                participants.add(participant);
            }
        }
        return participants;
    }

    /**
     * The card of the room (to show and call it), or null for an unknown room.
     */
    public ContactInfo getRoomContact(String roomId) {
        synchronized (StandInServer.class) {
            JSONObject room = findRoom(roomId);
            return room != null ? toRoomContact(room) : null;
        }
    }

    /**
     * The link guests join the user's room by, or null when rooms are off or there is none.
     */
    public String getGuestJoinLink() {
        if (!StandInData.capability("rooms")) {
            return null;
        }
        synchronized (StandInServer.class) {
            JSONObject room = ownRoom();
            String link = room != null ? room.optString("guestJoinUrl", "") : "";
            if (link.isEmpty()) {
                link = StandInData.profile().optString("guestJoinUrl", "");
            }
            return link.isEmpty() ? null : link;
        }
    }

    /**
     * The invitation text to the user's room: its name, link, dial-in number and id; null when
     * the user has no room.
     */
    public String getMyRoomInvitation() {
        synchronized (StandInServer.class) {
            JSONObject room = ownRoom();
            if (room == null) {
                return null;
            }
            JSONObject profile = StandInData.profile();
            String name = (profile.optString("firstName", "") + " " + profile.optString("lastName", "")).trim();
            StringBuilder text = new StringBuilder();
            text.append(name.isEmpty() ? StandInData.ownJid() : name)
                    .append(" invites you to join the room \"").append(room.optString("name", room.optString("roomId"))).append("\".");
            String url = room.optString("url", profile.optString("myRoomUrl", ""));
            if (!url.isEmpty()) {
                text.append("\nJoin online: ").append(url);
            }
            String dialIn = room.optString("dialIn", "");
            if (!dialIn.isEmpty()) {
                text.append("\nJoin by phone: ").append(dialIn);
            }
            text.append("\nRoom ID: ").append(room.optString("roomId"));
            return text.toString();
        }
    }

    // ---------------------------------------------------------------------------------------
    // Joining and leaving
    // ---------------------------------------------------------------------------------------

    /**
     * Joins the room when subscribed: the user becomes a participant and the room's chat becomes
     * the active thread. The room is the one with roomId, else the one the owner id names; a room
     * the user was invited to is joined by accepting the invitation. Emits true, or fails for an
     * unknown room.
     *
     * @param nickname the name to take part under; null for the user's JID
     */
    public Observable<Boolean> joinRoom(FragmentActivity activity, String ownerId, String roomId, String nickname) {
        return Observable.fromCallable(() -> {
            String id = roomId != null ? roomId : ownRoomIdOf(ownerId);
            if (id == null) {
                throw new IllegalArgumentException("No room for " + ownerId);
            }
            join(id, nickname);
            return Boolean.TRUE;
        });
    }

    private void join(String roomId, String nickname) {
        synchronized (StandInServer.class) {
            JSONObject room = findRoom(roomId);
            if (room == null && findInvitation(roomId) != null) {
                room = acceptInvitationLocked(roomId);
            }
            if (room == null) {
                throw new IllegalArgumentException("Unknown room " + roomId);
            }
            JSONArray participants = StandInData.array(room, "participants");
            if (!StandInData.containsIgnoreCase(participants, StandInData.ownJid())) {
                participants.put(nickname != null && !nickname.isEmpty() ? nickname : StandInData.ownJid());
            }
            StandInServer.put(room, "joined", true);
            ensureConversation(room);
        }
        setActiveThreadId(roomId);
        AppLog.debug(TAG, "joined " + roomId);
        roomsChanged();
    }

    /**
     * Leaves the room: the user stops being a participant.
     *
     * @param silent true to leave without telling the observers and listeners
     */
    public void leaveRoom(String roomId, boolean silent) {
        boolean left = false;
        synchronized (StandInServer.class) {
            JSONObject room = roomId != null ? findRoom(roomId) : null;
            if (room != null) {
                JSONArray participants = StandInData.array(room, "participants");
                int index;
                while ((index = StandInData.indexOfIgnoreCase(participants, StandInData.ownJid())) >= 0) {
                    participants.remove(index);
                    left = true;
                }
                StandInServer.put(room, "joined", false);
            }
        }
        synchronized (this) {
            if (roomId != null && roomId.equalsIgnoreCase(activeThreadId)) {
                activeThreadId = null;
            }
        }
        AppLog.debug(TAG, "left " + roomId + " (" + left + ")");
        if (!silent) {
            roomsChanged();
        }
    }

    /**
     * Reads the room's participants again and tells the observers (participant list only).
     *
     * @param onRefreshed run after the refresh; may be null
     */
    public void refreshRoom(String roomId, Runnable onRefreshed) {
        int count = getParticipants(roomId).size();
        AppLog.debug(TAG, "room " + roomId + " has " + count + " participant(s)");
        ContentChangeNotifier.getInstance().notifyChange(ContentChangeNotifier.PARTICIPANT_LIST_UPDATE);
        if (onRefreshed != null) {
            onRefreshed.run();
        }
    }

    /**
     * Adds people to the room's participants (the user invites them in).
     */
    public void addParticipants(String roomId, List<String> members) {
        synchronized (StandInServer.class) {
            JSONObject room = findRoom(roomId);
            if (room == null) {
                return;
            }
            JSONArray participants = StandInData.array(room, "participants");
            for (String member : members) {
                if (member != null && !member.isEmpty() && !StandInData.containsIgnoreCase(participants, member)) {
                    participants.put(member);
                }
            }
        }
        roomsChanged();
    }

    // ---------------------------------------------------------------------------------------
    // Invitations and intents
    // ---------------------------------------------------------------------------------------

    /**
     * Handles what an intent asks of rooms: accepting or declining a room invitation (from the
     * invitation notification) or joining a room. Other intents are left alone.
     */
    public void handleIntent(Activity activity, Intent intent) {
        if (intent == null) {
            return;
        }
        if (intent.hasExtra(EXTRA_ACCEPT_INVITE)) {
            String roomId = roomIdOf(intent, EXTRA_ACCEPT_INVITE);
            if (roomId != null) {
                acceptInvitation(roomId);
            }
        } else if (intent.hasExtra(EXTRA_REJECT_INVITE)) {
            String roomId = roomIdOf(intent, EXTRA_REJECT_INVITE);
            if (roomId != null) {
                rejectInvitation(roomId);
            }
        } else if (intent.hasExtra(EXTRA_JOIN_ROOM)) {
            String roomId = roomIdOf(intent, EXTRA_JOIN_ROOM);
            if (roomId != null && !isRoomActive(roomId)) {
                joinRoom(activity instanceof FragmentActivity ? (FragmentActivity) activity : null, null, roomId, null)
                        .subscribe(joined -> AppLog.debug(TAG, "joined from intent " + roomId),
                                error -> AppLog.error(TAG, "join from intent failed", error));
            }
        }
    }

    /**
     * The room an intent names: the extra's own text, else the roomId extra, else the first
     * pending invitation.
     */
    private String roomIdOf(Intent intent, String extra) {
        Object value = intent.getExtras() != null ? intent.getExtras().get(extra) : null;
        if (value instanceof String && !((String) value).isEmpty()) {
            return (String) value;
        }
        String roomId = intent.getStringExtra(EXTRA_ROOM_ID);
        if (roomId != null) {
            return roomId;
        }
        synchronized (StandInServer.class) {
            JSONObject invitation = StandInServer.list("invitations").optJSONObject(0);
            return invitation != null ? invitation.optString("roomId", null) : null;
        }
    }

    /**
     * Accepts the invitation to the room: the room is added to the user's rooms, joined.
     */
    public void acceptInvitation(String roomId) {
        synchronized (StandInServer.class) {
            if (findInvitation(roomId) == null) {
                return;
            }
            acceptInvitationLocked(roomId);
        }
        join(roomId, null);
    }

    /**
     * Declines the invitation to the room.
     */
    public void rejectInvitation(String roomId) {
        synchronized (StandInServer.class) {
            removeInvitation(roomId);
        }
        roomsChanged();
    }

    /**
     * Asks about the first invitation that waits for an answer, on the screen the SDK is attached
     * to; nothing when none waits.
     */
    public void processPendingInvites() {
        Activity host = ChatCenter.getInstance().getHostActivity();
        if (host != null) {
            showMucInviteDialog(host);
        }
    }

    /**
     * Asks whether to join the room of the first pending invitation.
     */
    public void showMucInviteDialog(Activity activity) {
        final JSONObject invitation;
        synchronized (StandInServer.class) {
            invitation = StandInServer.list("invitations").optJSONObject(0);
        }
        if (invitation == null || activity == null || activity.isFinishing()) {
            return;
        }
        final String roomId = invitation.optString("roomId");
        new AlertDialog.Builder(activity)
                .setTitle("Room invitation")
                .setMessage(invitation.optString("from", "Someone") + " invites you to the room \""
                        + invitation.optString("name", roomId) + "\".")
                .setPositiveButton("Join", (dialog, which) -> acceptInvitation(roomId))
                .setNegativeButton("Decline", (dialog, which) -> rejectInvitation(roomId))
                .show();
    }

    /**
     * Someone asks to be let into the user's room (the push's data names them under "from" and
     * the room under "roomId"): asks the user, and lets them in when allowed.
     */
    public void showMucAccessRequestDialog(Bundle data) {
        Activity activity = ChatCenter.getInstance().getHostActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        final String requester = data != null ? data.getString("from") : null;
        String roomId = data != null ? data.getString(EXTRA_ROOM_ID) : null;
        if (roomId == null) {
            synchronized (StandInServer.class) {
                JSONObject own = ownRoom();
                roomId = own != null ? own.optString("roomId", null) : null;
            }
        }
        if (requester == null || roomId == null) {
            return;
        }
        final String room = roomId;
        new AlertDialog.Builder(activity)
                .setTitle("Room access request")
                .setMessage(requester + " asks to join your room.")
                .setPositiveButton("Allow", (dialog, which) -> {
                    List<String> members = new ArrayList<>();
                    members.add(requester);
                    addParticipants(room, members);
                })
                .setNegativeButton("Deny", null)
                .show();
    }

    /**
     * The user's request to join a room was declined: the join is called off and the user told.
     */
    public void showMucAccessRejectedDialog(Activity activity) {
        ContentChangeNotifier.getInstance().notifyChange(ContentChangeNotifier.CANCEL_JOIN_ROOM_UPDATE);
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle("Room access")
                .setMessage("Your request to join the room was declined.")
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    // ---------------------------------------------------------------------------------------
    // Stored form
    // ---------------------------------------------------------------------------------------

    /**
     * The card of a stored room: the room's id as its contact id and JID, the owner as its user,
     * the name and the dial-in number.
     */
    public static ContactInfo toRoomContact(JSONObject room) {
        ContactInfo info = new ContactInfo();
        String roomId = room.optString("roomId");
        info.setContactId(roomId);
        info.setJid(roomId);
        info.setImpId(roomId);
        info.setUserId(room.optString("owner", null));
        info.setDisplayName(room.optString("name", roomId));
        String dialIn = room.optString("dialIn", "");
        if (!dialIn.isEmpty()) {
            info.addNumber("Dial-in", dialIn);
        }
        return info;
    }

    private static JSONObject findRoom(String roomId) {
        return roomId == null ? null : StandInServer.find(StandInServer.list("rooms"), "roomId", roomId);
    }

    private static JSONObject ownRoom() {
        JSONArray rooms = StandInServer.list("rooms");
        for (int i = 0; i < rooms.length(); i++) {
            JSONObject room = rooms.optJSONObject(i);
            if (room != null && room.optBoolean("myRoom", false) && StandInData.isOwnJid(room.optString("owner"))) {
                return room;
            }
        }
        return null;
    }

    /**
     * The id of the own room of the user the id names (or the id itself when it is a room).
     */
    private static String ownRoomIdOf(String ownerId) {
        if (ownerId == null) {
            return null;
        }
        synchronized (StandInServer.class) {
            if (findRoom(ownerId) != null) {
                return ownerId;
            }
            JSONArray rooms = StandInServer.list("rooms");
            for (int i = 0; i < rooms.length(); i++) {
                JSONObject room = rooms.optJSONObject(i);
                if (room != null && room.optBoolean("myRoom", false) && ownerId.equalsIgnoreCase(room.optString("owner"))) {
                    return room.optString("roomId", null);
                }
            }
        }
        return null;
    }

    private static JSONObject findInvitation(String roomId) {
        return StandInServer.find(StandInServer.list("invitations"), "roomId", roomId);
    }

    private static void removeInvitation(String roomId) {
        JSONArray invitations = StandInServer.list("invitations");
        for (int i = invitations.length() - 1; i >= 0; i--) {
            JSONObject invitation = invitations.optJSONObject(i);
            if (invitation != null && invitation.optString("roomId").equalsIgnoreCase(roomId)) {
                invitations.remove(i);
            }
        }
    }

    /**
     * Turns the invitation into a room of the user's (not yet joined); caller holds the lock.
     */
    private static JSONObject acceptInvitationLocked(String roomId) {
        JSONObject invitation = findInvitation(roomId);
        removeInvitation(roomId);
        JSONObject room = findRoom(roomId);
        if (room == null) {
            room = new JSONObject();
            StandInServer.put(room, "roomId", roomId);
            StandInServer.put(room, "name", invitation != null ? invitation.optString("name", roomId) : roomId);
            StandInServer.put(room, "owner", invitation != null ? invitation.optString("from", "") : "");
            StandInServer.put(room, "model", 1);
            StandInServer.put(room, "joined", false);
            JSONArray participants = new JSONArray();
            if (invitation != null && !invitation.optString("from", "").isEmpty()) {
                participants.put(invitation.optString("from"));
            }
            StandInServer.put(room, "participants", participants);
            StandInServer.list("rooms").put(room);
        }
        return room;
    }

    /**
     * Makes sure the room has a chat window, so the joined room shows in the messages.
     */
    private static void ensureConversation(JSONObject room) {
        String roomId = room.optString("roomId");
        if (ChatManager.findConversation(roomId) != null) {
            return;
        }
        JSONObject conversation = new JSONObject();
        StandInServer.put(conversation, "windowId", roomId);
        StandInServer.put(conversation, "jid", roomId);
        StandInServer.put(conversation, "name", room.optString("name", roomId));
        StandInServer.put(conversation, "room", true);
        StandInServer.put(conversation, "messages", new JSONArray());
        StandInServer.list("conversations").put(conversation);
    }
}
