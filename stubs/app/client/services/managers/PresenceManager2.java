package app.client.services.managers;

import android.graphics.drawable.GradientDrawable;
import android.widget.TextView;

import com.belrito.android.umslibrary.model.PresenceBean;
import com.belrito.android.umslibrary.response.PresenceInfoResponse;
import com.cisco.uc.Presence;
import com.google.android.gms.common.api.GoogleApiClient;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import retrofit2.Callback;
import sdk.common.core.logging.AppLog;
import sdk.common.core.standin.AnsweredCall;
import sdk.common.core.standin.StandInData;
import sdk.common.core.standin.StandInServer;
import services.core.logic.managers.ContentChangeNotifier;

/**
 * Stand-in for the SDK's presence manager: the user's own presence and the presence of the
 * contacts, kept by the stand-in server under "presence" ({own: {state, note}, contacts:
 * {jid: state or {state, note}}}), how a presence is shown, and where the location that goes with
 * presence comes from. A presence change is kept there and reported to the registered
 * PresenceNotification listeners.
 */
public class PresenceManager2 {
    private static final String TAG = "PresenceManager2";

    /**
     * Where the location shown with the user's presence comes from.
     */
    public enum LocationMode {
        /** From the device's location services (the Google API client the app hands over). */
        AUTOMATIC_LOCATION,
        /** Typed in by the user. */
        MANUAL_LOCATION
    }

    /**
     * Told when someone's presence (the user's own included) changes.
     */
    public interface PresenceNotification {
        void onPresenceChanged(Presence presence);
    }

    private static PresenceManager2 instance;

    private final List<PresenceNotification> listeners = new CopyOnWriteArrayList<>();
    /** The presence last reported to the listeners, by lower-case JID. */
    private final Map<String, String> reported = new HashMap<>();
    private GoogleApiClient googleApiClient;

    public static synchronized PresenceManager2 getInstance() {
        if (instance == null) {
            instance = new PresenceManager2();
        }
        return instance;
    }

    /**
     * The show value the server uses for the kind of presence.
     */
    public static String getPresenceValue(PresenceBean.PresenceType type) {
        return (type != null ? type : PresenceBean.PresenceType.PRESENCE_OFFLINE).getShowValue();
    }

    // ---------------------------------------------------------------------------------------
    // Listeners
    // ---------------------------------------------------------------------------------------

    public void addPresenceListener(PresenceNotification listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removePresenceListener(PresenceNotification listener) {
        listeners.remove(listener);
    }

    private void report(String jid, String show, String note) {
        String key = jid.toLowerCase(Locale.ROOT);
        String value = show + "|" + (note != null ? note : "");
        synchronized (reported) {
            if (value.equals(reported.get(key))) {
                return;
            }
            reported.put(key, value);
        }
        Presence presence = new Presence(jid, PresenceBean.PresenceType.fromShowValue(show), note);
        for (PresenceNotification listener : listeners) {
            listener.onPresenceChanged(presence);
        }
    }

    // ---------------------------------------------------------------------------------------
    // Reading and changing
    // ---------------------------------------------------------------------------------------

    /**
     * The user's own presence.
     */
    public PresenceBean getOwnPresence() {
        synchronized (StandInServer.class) {
            JSONObject own = StandInServer.section("presence").optJSONObject("own");
            return new PresenceBean(StandInData.ownJid(),
                    own != null ? own.optString("state", "available") : "available",
                    own != null ? own.optString("note", "") : "");
        }
    }

    /**
     * The presence of the JID: the user's own, a contact's, else offline.
     */
    public PresenceBean getPresence(String jid) {
        if (StandInData.isOwnJid(jid)) {
            return getOwnPresence();
        }
        synchronized (StandInServer.class) {
            JSONObject contacts = StandInServer.section("presence").optJSONObject("contacts");
            Object value = contacts == null || jid == null ? null : lookup(contacts, jid);
            if (value instanceof JSONObject) {
                JSONObject entry = (JSONObject) value;
                return new PresenceBean(jid, entry.optString("state", "offline"), entry.optString("note", ""));
            }
            return new PresenceBean(jid, value instanceof String ? (String) value : "offline", "");
        }
    }

    private static Object lookup(JSONObject contacts, String jid) {
        for (Iterator<String> keys = contacts.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (key.equalsIgnoreCase(jid)) {
                return contacts.opt(key);
            }
        }
        return null;
    }

    /**
     * Sets the user's presence and status note (null keeps the note); the change is sent to the
     * server and reported to the listeners and observers.
     */
    public void setOwnPresence(PresenceBean.PresenceType type, String note) {
        String show = getPresenceValue(type);
        String keptNote;
        synchronized (StandInServer.class) {
            JSONObject presence = StandInServer.section("presence");
            JSONObject own = presence.optJSONObject("own");
            if (own == null) {
                own = new JSONObject();
                StandInServer.put(presence, "own", own);
            }
            StandInServer.put(own, "state", show);
            if (note != null) {
                StandInServer.put(own, "note", note);
            }
            keptNote = own.optString("note", "");
        }
        AppLog.debug(TAG, "own presence " + show);
        report(StandInData.ownJid(), show, keptNote);
        ContentChangeNotifier.getInstance().notifyChange(ContentChangeNotifier.VCARD_UPDATE);
    }

    /**
     * A contact's presence as the server pushes it: kept and reported when it changed.
     */
    public void onPresenceReceived(String jid, PresenceBean.PresenceType type, String note) {
        if (jid == null || jid.isEmpty()) {
            return;
        }
        if (StandInData.isOwnJid(jid)) {
            setOwnPresence(type, note);
            return;
        }
        String show = getPresenceValue(type);
        synchronized (StandInServer.class) {
            JSONObject presence = StandInServer.section("presence");
            JSONObject contacts = presence.optJSONObject("contacts");
            if (contacts == null) {
                contacts = new JSONObject();
                StandInServer.put(presence, "contacts", contacts);
            }
            JSONObject entry = new JSONObject();
            StandInServer.put(entry, "state", show);
            StandInServer.put(entry, "note", note != null ? note : "");
            StandInServer.put(contacts, jid, entry);
        }
        report(jid, show, note);
        ContentChangeNotifier.getInstance().notifyContactChange(jid);
    }

    /**
     * Asks the server for the presence of the user and the contacts: the answer goes to the
     * callback (when there is one) and every presence that changed since the last answer is
     * reported to the listeners.
     */
    public void fetchPresence(final Callback<PresenceInfoResponse> callback) {
        AnsweredCall<PresenceInfoResponse> call = new AnsweredCall<>("presence", this::readPresence);
        call.enqueue(new Callback<PresenceInfoResponse>() {
            @Override
            public void onResponse(retrofit2.Call<PresenceInfoResponse> answered, retrofit2.Response<PresenceInfoResponse> response) {
                PresenceInfoResponse body = response.body();
                if (body != null) {
                    for (PresenceBean presence : body.getPresences()) {
                        report(presence.getJid(), presence.getShowValue(), presence.getStatus());
                    }
                }
                if (callback != null) {
                    callback.onResponse(answered, response);
                }
            }

            @Override
            public void onFailure(retrofit2.Call<PresenceInfoResponse> answered, Throwable t) {
                if (callback != null) {
                    callback.onFailure(answered, t);
                }
            }
        });
    }

    private PresenceInfoResponse readPresence() {
        List<PresenceBean> presences = new ArrayList<>();
        presences.add(getOwnPresence());
        List<String> jids = new ArrayList<>();
        synchronized (StandInServer.class) {
            JSONObject contacts = StandInServer.section("presence").optJSONObject("contacts");
            for (Iterator<String> keys = contacts != null ? contacts.keys() : new ArrayList<String>().iterator(); keys.hasNext(); ) {
                jids.add(keys.next());
            }
        }
        for (String jid : jids) {
            presences.add(getPresence(jid));
        }
        return new PresenceInfoResponse(presences);
    }

    // ---------------------------------------------------------------------------------------
    // Display
    // ---------------------------------------------------------------------------------------

    /**
     * Shows the presence in the view: its label with a coloured dot, and with showNote the
     * user's status note after it.
     */
    public void showPresence(TextView view, PresenceBean presence, boolean showNote) {
        if (view == null) {
            return;
        }
        PresenceBean.PresenceType type = presence != null ? presence.getType() : PresenceBean.PresenceType.PRESENCE_OFFLINE;
        String text = label(type);
        if (showNote && presence != null && presence.getStatus() != null && !presence.getStatus().trim().isEmpty()) {
            text = text + " - " + presence.getStatus().trim();
        }
        view.setText(text);
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(color(type));
        int size = Math.round(8 * view.getResources().getDisplayMetrics().density);
        dot.setSize(size, size);
        view.setCompoundDrawablesWithIntrinsicBounds(dot, null, null, null);
        view.setCompoundDrawablePadding(size / 2);
    }

    private static String label(PresenceBean.PresenceType type) {
        switch (type) {
            case PRESENCE_AVAILABLE:
                return "Available";
            case PRESENCE_AWAY:
                return "Away";
            case PRESENCE_BUSY:
                return "Busy";
            case PRESENCE_PENDING:
                return "Updating...";
            default:
                return "Offline";
        }
    }

    private static int color(PresenceBean.PresenceType type) {
        switch (type) {
            case PRESENCE_AVAILABLE:
                return 0xFF2E7D32;
            case PRESENCE_AWAY:
                return 0xFFF9A825;
            case PRESENCE_BUSY:
                return 0xFFC62828;
            case PRESENCE_PENDING:
                return 0xFFBDBDBD;
            default:
                return 0xFF9E9E9E;
        }
    }

    // ---------------------------------------------------------------------------------------
    // Location
    // ---------------------------------------------------------------------------------------

    /**
     * The client of the device's location services, used while the mode is automatic.
     */
    public synchronized void setGoogleApiClient(GoogleApiClient client) {
        this.googleApiClient = client;
    }

    public synchronized GoogleApiClient getGoogleApiClient() {
        return googleApiClient;
    }

    /**
     * The location mode the user chose (kept with the presence); manual when never chosen.
     */
    public LocationMode getLocationMode() {
        synchronized (StandInServer.class) {
            String mode = StandInServer.section("presence").optString("locationMode", "");
            return "automatic".equalsIgnoreCase(mode) ? LocationMode.AUTOMATIC_LOCATION : LocationMode.MANUAL_LOCATION;
        }
    }

    public void setLocationMode(LocationMode mode) {
        synchronized (StandInServer.class) {
            StandInServer.put(StandInServer.section("presence"), "locationMode",
                    mode == LocationMode.AUTOMATIC_LOCATION ? "automatic" : "manual");
        }
    }
}
