package app.core.service.managers;

import android.os.SystemClock;

import com.belrito.android.common.calls.Call;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import sdk.common.core.logging.AppLog;
import sdk.common.core.model.contact.ContactInfo;
import sdk.common.core.standin.StandInServer;

/**
 * Stand-in for the SDK's call history: the call log the server keeps ("callLogs": {id, type
 * "missed", "placed" or "received", name, number, time, duration, seen}), read into a list of
 * calls on refresh, and the calls the stand-in engine ends, written to it.
 */
public class CallHistoryManager {
    private static final String TAG = "CallHistoryManager";
    /** A refresh that is not forced reads the log again only after this long. */
    private static final long STALE_MILLIS = 60_000L;

    private static CallHistoryManager instance;

    private final List<Call> calls = new ArrayList<>();
    private long lastRefresh = -1;
    private final List<OnCallLogsChangedListener> listeners = new ArrayList<>();

    public static synchronized CallHistoryManager getInstance() {
        if (instance == null) {
            instance = new CallHistoryManager();
        }
        return instance;
    }

    /**
     * Reads the call log from the server: always when forced, else when never read or stale.
     */
    public void refresh(boolean force) {
        long now = SystemClock.elapsedRealtime();
        synchronized (this) {
            if (!force && lastRefresh >= 0 && now - lastRefresh < STALE_MILLIS) {
                return;
            }
            lastRefresh = now;
        }
        List<Call> read = new ArrayList<>();
        synchronized (StandInServer.class) {
            JSONArray logs = StandInServer.list("callLogs");
            for (int i = 0; i < logs.length(); i++) {
                JSONObject entry = logs.optJSONObject(i);
                if (entry != null) {
                    read.add(toCall(entry));
                }
            }
        }
        Collections.sort(read, (a, b) -> Long.compare(b.getStartTime(), a.getStartTime()));
        synchronized (this) {
            calls.clear();
            calls.addAll(read);
        }
        AppLog.debug(TAG, "call log: " + read.size() + " call(s)");
        List<OnCallLogsChangedListener> toTell;
        synchronized (this) {
            toTell = new ArrayList<>(listeners);
        }
        for (OnCallLogsChangedListener listener : toTell) {
            listener.onCallLogsChanged();
        }
    }

    /**
     * Told, on the thread that refreshed, each time the call log has been read again.
     */
    public interface OnCallLogsChangedListener {
        void onCallLogsChanged();
    }

    public synchronized void addListener(OnCallLogsChangedListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void removeListener(OnCallLogsChangedListener listener) {
        listeners.remove(listener);
    }

    /**
     * The calls last read, newest first.
     */
    public synchronized List<Call> getCallLogs() {
        return new ArrayList<>(calls);
    }

    /**
     * Writes an ended call to the log ("placed", "received" or "missed") and reads the log again.
     */
    public void record(Call call, String type) {
        call.setDirection(type);
        synchronized (StandInServer.class) {
            JSONObject entry = new JSONObject();
            StandInServer.put(entry, "id", call.getCallId());
            StandInServer.put(entry, "type", type);
            ContactInfo party = call.getRemoteContactInfosList().isEmpty() ? null : call.getRemoteContactInfosList().get(0);
            StandInServer.put(entry, "name", party != null && party.getDisplayName() != null ? party.getDisplayName() : call.getNumber());
            StandInServer.put(entry, "number", call.getNumber());
            StandInServer.put(entry, "time", call.getStartTime());
            StandInServer.put(entry, "duration", call.getDurationSeconds());
            StandInServer.put(entry, "video", call.isVideo());
            StandInServer.put(entry, "via", call.isVoip() ? "voip" : "cellular");
            if (call.getRoomName() != null) {
                StandInServer.put(entry, "room", call.getRoomName());
            }
            StandInServer.put(entry, "seen", true);
            StandInServer.list("callLogs").put(entry);
        }
        refresh(true);
    }

    /**
     * Missed calls not yet seen in the call log.
     */
    public int getUnseenMissedCount() {
        int count = 0;
        synchronized (StandInServer.class) {
            JSONArray logs = StandInServer.list("callLogs");
            for (int i = 0; i < logs.length(); i++) {
                JSONObject entry = logs.optJSONObject(i);
                if (entry != null && "missed".equalsIgnoreCase(entry.optString("type")) && !entry.optBoolean("seen", false)) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * The user saw the call log: every missed call counts as seen.
     */
    public void markMissedSeen() {
        synchronized (StandInServer.class) {
            JSONArray logs = StandInServer.list("callLogs");
            for (int i = 0; i < logs.length(); i++) {
                JSONObject entry = logs.optJSONObject(i);
                if (entry != null && "missed".equalsIgnoreCase(entry.optString("type"))) {
                    StandInServer.put(entry, "seen", true);
                }
            }
        }
    }

    private static Call toCall(JSONObject entry) {
        int type = entry.optBoolean("video", false) ? 2 : 1;
        long start = entry.optLong("time", 0L);
        Call call = new Call(entry.optString("id"), entry.optString("number", ""), type, start, entry.optString("room", null));
        call.setVoip("voip".equalsIgnoreCase(entry.optString("via")));
        call.setDirection(entry.optString("type", "placed"));
        long duration = entry.optLong("duration", 0L);
        call.setEndTime(start + duration * 1000L);
        ContactInfo party = new ContactInfo();
        party.setDisplayName(entry.optString("name", ""));
        party.setPhoneNumber(entry.optString("number", ""));
        party.addNumber("", entry.optString("number", ""));
        call.addRemoteContact(party);
        return call;
    }
}
