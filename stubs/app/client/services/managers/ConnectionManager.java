/*
 * A process-wide singleton keeps a connected flag and a list of ConnectionListeners, and answers
 * questions about rooms by reading the "rooms" and "invitations" lists from StandInServer.
 * setConnected tells the listeners only when the flag actually changes: it copies the list under
 * the lock, then calls the listeners on the main looper. Every room query goes through findRoom.
 * That method first looks for a room whose roomId equals the id and then the userId. Failing that,
 * it takes a "myRoom" entry whose owner equals either value, ignoring case. Room state and call
 * availability also require the "rooms" capability from StandInData.
 */
package app.client.services.managers;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import core.messaging.client.listener.ConnectionListener;
import sdk.common.core.logging.AppLog;
import sdk.common.core.model.contact.ContactInfo;
import sdk.common.core.standin.StandInData;
import sdk.common.core.standin.StandInServer;

/**
 * Stand-in for the SDK's connection manager: the state of the messaging connection, told to the
 * registered ConnectionListeners when it changes, and the users' meeting-room connections (which
 * room belongs to whom, its model, how it is joined or called), read from the stand-in server's
 * "rooms" and "invitations".
 */
public class ConnectionManager {
    private static final String TAG = "ConnectionManager";

    /** A room the user joins in the app. */
    public static final int ROOM_MODEL_MY_ROOM = 1;
    /** A meeting joined through its web (meeting) link. */
    public static final int ROOM_MODEL_WEB_MEETING = 2;

    public static final int ROOM_STATE_NONE = 0;
    /** The user's own room can be joined, and the room of the contact (or their own) called. */
    public static final int ROOM_STATE_AVAILABLE = 1;
    /** The contact's room has invited the user, who can join it. */
    public static final int ROOM_STATE_INVITED = 2;

    private static ConnectionManager instance;

    private final List<ConnectionListener> listeners = new ArrayList<>();
    private boolean connected;

    public static synchronized ConnectionManager getInstance() {
        if (instance == null) {
            instance = new ConnectionManager();
        }
        return instance;
    }

    public synchronized void addConnectionListener(ConnectionListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void removeConnectionListener(ConnectionListener listener) {
        listeners.remove(listener);
    }

    public synchronized boolean isConnected() {
        return connected;
    }

    /**
     * Records the messaging connection's state; on a change every listener is told, on the main
     * thread since listeners are screens.
     */
    public void setConnected(boolean online) {
        final List<ConnectionListener> toTell;
        synchronized (this) {
            if (connected == online) {
                return;
            }
            connected = online;
            toTell = new ArrayList<>(listeners);
        }
        AppLog.debug(TAG, "Messaging connection " + (online ? "up" : "down"));
        Runnable tell = () -> {
            for (ConnectionListener listener : toTell) {
                listener.onConnectionChanged(online);
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            tell.run();
        } else {
            new Handler(Looper.getMainLooper()).post(tell);
        }
    }

    /**
     * Rooms are offered when the configuration grants them.
     */
    public boolean isRoomsSupported() {
        return StandInData.capability("rooms");
    }

    /**
     * The id of the room the id names: a room id itself, or the own room of the user with that
     * user id or chat address. Null when there is no such room.
     */
    public String getRoomId(String userId, String id) {
        JSONObject room = findRoom(userId, id);
        return room == null ? null : room.optString("roomId", null);
    }

    /**
     * The model of the room the id names (ROOM_MODEL_MY_ROOM, ROOM_MODEL_WEB_MEETING), 0 when
     * there is none.
     */
    public int getRoomModel(String id) {
        JSONObject room = findRoom(null, id);
        return room == null ? 0 : room.optInt("model", 0);
    }

    /**
     * The model of the user's own room, 0 when they have none.
     */
    public int getMeetingType(String userId) {
        JSONObject room = findRoom(userId, null);
        return room == null ? 0 : room.optInt("model", 0);
    }

    /**
     * The web link of the meeting room the ids name, or null.
     */
    public String getWebexUrl(String userId, String id) {
        JSONObject room = findRoom(userId, id);
        return room == null ? null : room.optString("webexUrl", null);
    }

    public boolean hasRoom(ContactInfo contact) {
        return contact != null && findRoom(contact.getUserId(), contact.getJid()) != null;
    }

    /**
     * The contact can be called: they have a number, or a room with a dial-in number.
     */
    public boolean isCallable(ContactInfo contact) {
        if (contact == null) {
            return false;
        }
        return !TextUtils.isEmpty(contact.getPhoneNumber()) || canCallRoom(contact);
    }

    /**
     * The contact's room can be dialled into.
     */
    public boolean canCallRoom(ContactInfo contact) {
        JSONObject room = contact == null ? null : findRoom(contact.getUserId(), contact.getJid());
        return room != null && !TextUtils.isEmpty(room.optString("dialIn", null));
    }

    /**
     * What the room buttons offer for the contact (null: no contact selected).
     */
    public int getRoomState(ContactInfo contact) {
        if (!isRoomsSupported()) {
            return ROOM_STATE_NONE;
        }
        if (contact != null) {
            JSONObject room = findRoom(contact.getUserId(), contact.getJid());
            if (room != null && StandInServer.find(StandInServer.list("invitations"), "roomId",
                    room.optString("roomId", null)) != null) {
                return ROOM_STATE_INVITED;
            }
        }
        return ownRoom() != null ? ROOM_STATE_AVAILABLE : ROOM_STATE_NONE;
    }

    /**
     * The user has a room of their own to join (or leave).
     */
    public boolean isRoomJoinAvailable() {
        return isRoomsSupported() && ownRoom() != null;
    }

    /**
     * The room of the contact, or without a contact the user's own, can be dialled into.
     */
    public boolean isRoomCallAvailable(ContactInfo contact) {
        if (!isRoomsSupported()) {
            return false;
        }
        JSONObject room = contact == null ? ownRoom() : findRoom(contact.getUserId(), contact.getJid());
        return room != null && !TextUtils.isEmpty(room.optString("dialIn", null));
    }

    private static JSONObject ownRoom() {
        return findRoom(null, StandInData.ownJid());
    }

    /**
     * A room whose id is one of the ids, else the own room ("myRoom") owned by one of them.
     */
    private static JSONObject findRoom(String userId, String id) {
        JSONArray rooms = StandInServer.list("rooms");
        for (String key : new String[]{id, userId}) {
            JSONObject room = TextUtils.isEmpty(key) ? null : StandInServer.find(rooms, "roomId", key);
            if (room != null) {
                return room;
            }
        }
        for (int i = 0; i < rooms.length(); i++) {
            JSONObject room = rooms.optJSONObject(i);
            if (room == null || !room.optBoolean("myRoom", false)) {
                continue;
            }
            String owner = room.optString("owner", "");
            if ((!TextUtils.isEmpty(id) && owner.equalsIgnoreCase(id))
                    || (!TextUtils.isEmpty(userId) && owner.equalsIgnoreCase(userId))) {
                return room;
            }
        }
        return null;
    }
}
