package client.core.services.messaging;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belrito.android.common.calls.CallSettings;
import com.belrito.android.umslibrary.request.SendMessageRequest;
import com.belrito.android.umslibrary.response.MessageResponse;
import com.belrito.android.umslibrary.response.PresenceInfoResponse;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import app.client.services.managers.ConnectionManager;
import client.core.services.listeners.SessionListener;
import client.core.services.managers.AccountManager;
import io.reactivex.Observable;
import io.reactivex.Observer;
import retrofit2.Callback;
import sdk.common.core.auth.state.SignOutState;
import sdk.common.core.logging.AppLog;
import sdk.common.core.model.Credentials;
import sdk.common.core.model.contact.ContactInfo;
import sdk.common.core.standin.StandInContext;
import sdk.common.core.standin.StandInData;
import sdk.common.core.standin.StandInServer;
import services.core.logic.managers.ContentChangeNotifier;
import app.client.services.managers.PresenceManager2;
import client.core.app.messaging.ChatService;

/**
 * Stand-in for the SDK's messaging session: the signed-in user's connection to the messaging
 * server (the stand-in server's conversations and presence). It sends and fetches messages,
 * fetches presence, keeps the session's call options and actions, signs the user out, and tells
 * the registered SessionListeners about the session's events.
 */
public class SessionManager {
    private static final String TAG = "SessionManager";

    /** The broadcasts the app's sign-out receiver handles, and the preference flag of the first. */
    public static final String ACTION_SIGN_OUT = "connect.app.SIGN_OUT";
    public static final String ACTION_SIGN_OUT_ACCOUNT_DISABLED = "connect.app.SIGN_OUT_ON_ACCOUNTDISABLED";

    /** Registers the outgoing call option the app saved (CallSettings) with the session. */
    public static final int ACTION_APPLY_CALL_OPTION = 207;

    private static SessionManager instance;

    private final List<SessionListener> listeners = new ArrayList<>();
    /** The call options registered with the server for this session. */
    private final Set<Integer> activeOptions = new LinkedHashSet<>();
    private boolean connected;
    /** Whether the session has fetched the call settings since the last sign-in. */
    private boolean callSettingsFetched;

    public static synchronized SessionManager getInstance() {
        if (instance == null) {
            instance = new SessionManager();
        }
        return instance;
    }

    // ---- listeners

    public synchronized void addListener(SessionListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void removeListener(SessionListener listener) {
        listeners.remove(listener);
    }

    /**
     * The registered listeners, in the order they registered.
     */
    public synchronized List<SessionListener> getListeners() {
        return new ArrayList<>(listeners);
    }

    /**
     * Tells every listener that the session's data was refreshed.
     */
    public void notifyRefresh() {
        forEachListener(SessionListener::onRefresh);
    }

    private interface ListenerCall {
        void tell(SessionListener listener);
    }

    /**
     * Listeners are screens, so they are told on the main thread; a copy is walked because a
     * listener may unregister itself.
     */
    private void forEachListener(ListenerCall call) {
        final List<SessionListener> toTell = getListeners();
        Runnable tell = () -> {
            for (SessionListener listener : toTell) {
                call.tell(listener);
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            tell.run();
        } else {
            new Handler(Looper.getMainLooper()).post(tell);
        }
    }

    // ---- connection

    /**
     * Opens the messaging connection for the signed-in user; refused (false) when nobody is
     * signed in or the configuration grants no messaging.
     */
    public boolean connect() {
        if (!AccountManager.getInstance().isLoggedIn() || !StandInData.capability("messaging")) {
            AppLog.info(TAG, "Messaging connection refused");
            disconnect();
            return false;
        }
        synchronized (this) {
            connected = true;
        }
        ConnectionManager.getInstance().setConnected(true);
        // A session that (re)connects has fresh data for its screens.
        notifyRefresh();
        return true;
    }

    public void disconnect() {
        synchronized (this) {
            connected = false;
        }
        ConnectionManager.getInstance().setConnected(false);
    }

    public synchronized boolean isConnected() {
        return connected;
    }

    /**
     * Drops the messaging connection and opens it again.
     */
    public void reset() {
        disconnect();
        connect();
    }

    /**
     * Builds the session again after the app's process was restarted: signs in again with the
     * credentials the app handed over (AccountManager.setCredentials) when nobody is signed in,
     * then connects. The first build after a sign-in fetches the user's call settings, and the
     * SDK's observers hear that they are complete.
     */
    public boolean reinitialize() {
        AccountManager accountManager = AccountManager.getInstance();
        if (!accountManager.isLoggedIn()) {
            Credentials credentials = accountManager.getCredentials();
            if (credentials == null || !accountManager.signIn(credentials)) {
                AppLog.info(TAG, "Cannot reinitialize the session: sign-in failed");
                return false;
            }
        }
        boolean fetch;
        synchronized (this) {
            fetch = !callSettingsFetched;
            callSettingsFetched = true;
        }
        if (fetch) {
            AppLog.debug(TAG, "call settings fetched: outgoing option " + CallSettings.getInstance().getOutgoingCallOption());
            ContentChangeNotifier.getInstance().notifyChange(ContentChangeNotifier.CALL_SETTINGS_COMPLETED);
        }
        return connect();
    }

    /**
     * A user signed in: the session fetches the call settings again when it is next built.
     */
    public synchronized void onSignedIn() {
        callSettingsFetched = false;
    }

    // ---- identity

    /**
     * The signed-in user's id, or null when nobody is signed in.
     */
    public String getUserId() {
        return AccountManager.getInstance().getUserId();
    }

    /**
     * The signed-in user's chat address (JID), or null when nobody is signed in.
     */
    public String getUserJid() {
        return AccountManager.getInstance().isLoggedIn() ? StandInData.ownJid() : null;
    }

    // ---- messages

    /**
     * Sends the message through the messaging SDK's chat service, which stores it in its
     * conversation (as failed when it cannot be delivered, e.g. while not connected, so the
     * conversation offers to send it again) and tells the message screens. Answers whether it
     * was delivered.
     */
    public boolean sendMessage(SendMessageRequest request) {
        return ChatService.getInstance().sendMessage(request);
    }

    /**
     * Asks the server for the messages newer than the time given (milliseconds) and answers
     * through the callback (see ChatService.fetchMessages).
     */
    public void fetchMessages(long since, Callback<MessageResponse> callback) {
        ChatService.getInstance().fetchMessages(since, callback);
    }

    /**
     * Fetches all messages the server holds, for a screen that asked for new ones.
     */
    public void fetchMessages() {
        fetchMessages(0L, null);
    }

    /**
     * Fetches what arrived since the last fetch, after a push said new messages arrived.
     */
    public void refreshMessages() {
        ChatService.getInstance().refreshMessages();
    }

    // ---- presence and tokens

    /**
     * Asks the server for the presence of the user and their contacts; the presence manager
     * keeps it and tells its listeners what changed, and the callback (when given) gets the
     * answer.
     */
    public void fetchPresence(Callback<PresenceInfoResponse> callback) {
        PresenceManager2.getInstance().fetchPresence(callback);
    }

    /**
     * Asks the server for a new access token of the contact's room and emits it; fails when the
     * contact has no room or nobody is signed in.
     */
    public void refreshToken(ContactInfo contact, Observer<Object> observer) {
        Observable.fromCallable(() -> {
            if (AccountManager.getInstance().isSessionInvalid()) {
                throw new IllegalStateException("No valid session");
            }
            String roomId = contact == null ? null
                    : ConnectionManager.getInstance().getRoomId(contact.getUserId(), contact.getJid());
            JSONObject room = roomId == null ? null : StandInServer.find(StandInServer.list("rooms"), "roomId", roomId);
            if (room == null) {
                throw new IllegalStateException("No room for " + contact);
            }
            String token = UUID.randomUUID().toString();
            synchronized (StandInServer.class) {
                StandInServer.put(room, "token", token);
            }
            return (Object) token;
        }).subscribe(observer);
    }

    // ---- call options and actions

    /**
     * The outgoing call option (CallSettings.OPTION_...) the configuration sets as the default
     * ("defaultCallOption"); the phone's own calls when it sets none.
     */
    public int getDefaultCallOption() {
        int option = StandInServer.section("config").optInt("defaultCallOption", CallSettings.OPTION_CELLULAR);
        return option >= CallSettings.OPTION_CELLULAR && option <= CallSettings.OPTION_VOIP
                ? option : CallSettings.OPTION_CELLULAR;
    }

    /**
     * The session action with the id, or null for an id the session does not know.
     */
    public Action getAction(int id) {
        return id == ACTION_APPLY_CALL_OPTION ? new Action(id, "apply outgoing call option") : null;
    }

    /**
     * Runs the action; false when there is none or the session cannot run it (nobody signed in).
     */
    public boolean runAction(Action action) {
        if (action == null) {
            AppLog.info(TAG, "No action to run");
            return false;
        }
        if (action.getId() == ACTION_APPLY_CALL_OPTION && AccountManager.getInstance().isLoggedIn()) {
            int option = CallSettings.getInstance().getOutgoingCallOption();
            synchronized (this) {
                activeOptions.add(option);
            }
            AppLog.debug(TAG, "Outgoing call option " + option + " registered");
            return true;
        }
        return false;
    }

    /**
     * Withdraws the call option from the session's registered options (VoIP turned off).
     */
    public synchronized void clearOption(int option) {
        activeOptions.remove(option);
    }

    // ---- observers

    /**
     * Lets the observer go; it was handed to the SDK's change notifier (directly or through a
     * store).
     */
    public void unregisterObserver(ContentObserver observer) {
        ContentChangeNotifier.getInstance().unregisterObserver(observer);
    }

    // ---- sign-out

    /**
     * The user chose Sign Out: the session ends on the server, and the app is asked through its
     * sign-out broadcast to clear its own state.
     */
    public void logout(Context context) {
        SignOutState.getInstance().setSignOutReason(SignOutState.REASON_USER);
        endSession();
        requestSignOut(context, ACTION_SIGN_OUT);
    }

    /**
     * Ends the session on the server without asking the app anything: the messaging connection
     * closes, the session's options are withdrawn and the account is signed out. The app's own
     * sign-out calls this.
     */
    public void endSession() {
        disconnect();
        synchronized (this) {
            activeOptions.clear();
        }
        AccountManager.getInstance().logout();
    }

    /**
     * The server ended the session (account disabled, or a sign-out requested elsewhere): the
     * session ends, the request is kept in the app's preferences under the action's name, so a
     * later start still signs out, and the app is told through its broadcast.
     */
    public void signOutByServer(boolean accountDisabled) {
        SignOutState.getInstance().setSignOutReason(accountDisabled
                ? SignOutState.REASON_ACCOUNT_DISABLED : SignOutState.REASON_SIGN_OUT);
        endSession();
        requestSignOut(null, accountDisabled ? ACTION_SIGN_OUT_ACCOUNT_DISABLED : ACTION_SIGN_OUT);
    }

    private static void requestSignOut(Context context, String action) {
        Context appContext = context != null ? context.getApplicationContext() : StandInContext.get();
        if (appContext == null) {
            return;
        }
        PreferenceManager.getDefaultSharedPreferences(appContext).edit().putBoolean(ACTION_SIGN_OUT, true).apply();
        LocalBroadcastManager.getInstance(appContext).sendBroadcast(new Intent(action));
    }

    /**
     * A named action the session can run.
     */
    public static final class Action {
        private final int id;
        private final String name;

        Action(int id, String name) {
            this.id = id;
            this.name = name;
        }

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
