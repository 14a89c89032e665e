package platform.core.services.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.belrito.android.common.activity.ActivityCallback;
import com.belrito.android.common.calls.Call;
import com.belrito.android.common.calls.controller.EndCallListener;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.client.services.dialogs.call.CallDialogFragment;
import app.core.service.managers.CallHistoryManager;
import client.core.services.listeners.SessionListener;
import client.core.services.managers.CallManager;
import sdk.common.core.logging.AppLog;
import sdk.common.core.standin.StandInData;
import sdk.common.core.standin.StandInServer;
import services.core.logic.managers.ContentChangeNotifier;

/**
 * Stand-in for the SDK's chat and call hub. The call engine (VoIP/SIP) is not here: a call the
 * app places is recorded as the active call and shown on the call screen (CallDialogFragment)
 * over the hosting screen, and ends when asked to (or when another call
 * replaces it), which is written to the call log and told to the end-call listeners and the
 * session listeners. The hub also answers what the account's configuration allows (calling,
 * VoIP, voicemail, the dial pad, starred messages), keeps the counts the menu shows (missed
 * calls, new voicemail) and passes call intents and launch actions to the screen it is attached
 * to.
 */
public class ChatCenter {
    private static final String TAG = "ChatCenter";

    private static ChatCenter instance;

    private final List<EndCallListener> endCallListeners = new ArrayList<>();
    private final List<SessionListener> sessionListeners = new CopyOnWriteArrayList<>();
    private WeakReference<ActivityCallback> host = new WeakReference<>(null);
    private Call activeCall;
    private boolean callScreenShown;
    private boolean foreground = true;
    private boolean healthy;
    private int sessionResumes;
    private long refreshInterval;
    private long lastRefresh;
    private long idleDeadline;

    public static synchronized ChatCenter getInstance() {
        if (instance == null) {
            instance = new ChatCenter();
        }
        return instance;
    }

    /**
     * Whether the hub has been created.
     */
    public static synchronized boolean hasInstance() {
        return instance != null;
    }

    /**
     * Whether the call engine is up: the hub exists and the account can place calls.
     */
    public static boolean isInitialized() {
        return hasInstance() && getInstance().isCallingSupported();
    }

    /**
     * Whether the user has a voicemail box to call: voicemail is on and has a number.
     */
    public static boolean hasVoicemail() {
        ChatCenter center = getInstance();
        String number = center.getVoicemailNumber();
        return center.isVoicemailEnabled() && number != null && !number.isEmpty();
    }

    // ---------------------------------------------------------------------------------------
    // The attached screen and listeners
    // ---------------------------------------------------------------------------------------

    /**
     * Attaches the screen that hosts the SDK: it is asked to show the call log, the dial pad,
     * the active call and so on, and gives the SDK the application context.
     */
    public synchronized void attach(ActivityCallback callback) {
        host = new WeakReference<>(callback);
        if (callback instanceof Context) {
            ContentChangeNotifier.getInstance().attach((Context) callback);
        }
    }

    public synchronized ActivityCallback getHost() {
        return host.get();
    }

    /**
     * The attached screen as an activity, or null.
     */
    public synchronized Activity getHostActivity() {
        ActivityCallback callback = host.get();
        return callback instanceof Activity ? (Activity) callback : null;
    }

    /**
     * The hosting screen is gone. With a fast login pending, a new screen takes over at once and
     * the active call is kept for it; otherwise the call ends with its screen.
     */
    public void onHostDestroyed(boolean fastLoginPending) {
        synchronized (this) {
            host = new WeakReference<>(null);
        }
        if (!fastLoginPending && hasActiveCall()) {
            endActiveCall();
        }
    }

    public void addListener(SessionListener listener) {
        if (listener != null && !sessionListeners.contains(listener)) {
            sessionListeners.add(listener);
        }
    }

    public void removeListener(SessionListener listener) {
        sessionListeners.remove(listener);
    }

    public synchronized void addEndCallListener(EndCallListener listener) {
        if (!endCallListeners.contains(listener)) {
            endCallListeners.add(listener);
        }
    }

    public synchronized void removeEndCallListener(EndCallListener listener) {
        endCallListeners.remove(listener);
    }

    /**
     * Tells every registered end-call listener; a copy is walked because listeners remove
     * themselves.
     */
    public void fireCallEnded() {
        List<EndCallListener> listeners;
        synchronized (this) {
            listeners = new ArrayList<>(endCallListeners);
        }
        for (EndCallListener listener : listeners) {
            listener.onCallEnded();
        }
    }

    // ---------------------------------------------------------------------------------------
    // The active call
    // ---------------------------------------------------------------------------------------

    /**
     * Records the call as the active one; a call still active ends first (the stand-in engine
     * carries one call at a time).
     */
    public void placeCall(Call call) {
        if (hasActiveCall()) {
            endActiveCall();
        }
        synchronized (this) {
            activeCall = call;
            callScreenShown = false;
        }
        AppLog.info(TAG, "call " + call.getCallId() + " to " + call.getNumber() + (call.isVideo() ? " (video)" : ""));
        // The engine brings its call screen up on the screen that hosts it.
        ActivityCallback callback = getHost();
        Activity activity = getHostActivity();
        if (activity != null) {
            activity.runOnUiThread(callback::onShowXsiCall);
        }
    }

    public synchronized Call getActiveCall() {
        return activeCall;
    }

    /**
     * Plays the digits as tones into the active call (the stand-in engine only logs them);
     * without an active call they go nowhere.
     */
    public void sendTones(CharSequence digits) {
        Call call = getActiveCall();
        if (call != null) {
            AppLog.info(TAG, "call " + call.getCallId() + " tones " + digits);
        }
    }

    public synchronized boolean hasActiveCall() {
        return activeCall != null;
    }

    /**
     * Ends the active call: it goes to the call log, and the end-call and session listeners are
     * told. Nothing happens without an active call.
     */
    public void endActiveCall() {
        Call ended;
        synchronized (this) {
            ended = activeCall;
            activeCall = null;
            callScreenShown = false;
        }
        if (ended == null) {
            return;
        }
        ended.setEndTime(System.currentTimeMillis());
        CallHistoryManager.getInstance().record(ended, "placed");
        AppLog.info(TAG, "call " + ended.getCallId() + " ended after " + ended.getDurationSeconds() + " s");
        fireCallEnded();
        for (SessionListener listener : sessionListeners) {
            listener.onCallEnded(ended, false);
        }
    }

    /**
     * Brings up the active call's screen (the engine's CallDialogFragment) over the hosting
     * screen; on the main thread.
     */
    public void showXsiCall() {
        synchronized (this) {
            if (activeCall == null) {
                return;
            }
            callScreenShown = true;
        }
        Activity activity = getHostActivity();
        if (activity instanceof FragmentActivity) {
            FragmentManager manager = ((FragmentActivity) activity).getSupportFragmentManager();
            if (!manager.isStateSaved() && manager.findFragmentByTag(CallDialogFragment.TAG) == null) {
                new CallDialogFragment().show(manager, CallDialogFragment.TAG);
            }
        }
    }

    /**
     * The active call's screen went away (the app went to the background); the call goes on.
     */
    public synchronized void hideCallScreen() {
        callScreenShown = false;
    }

    public synchronized boolean isCallScreenShown() {
        return callScreenShown;
    }

    /**
     * Clears what a call left behind before a new call screen opens: the shown call screen and a
     * pull-call number that was not used.
     */
    public void resetCallState() {
        synchronized (this) {
            callScreenShown = false;
        }
        CallManager.getInstance().setPullCallNumber(null);
    }

    /**
     * The name of the room a call went to: the call's own, else the room whose dial-in number
     * was called; null for other calls.
     */
    public String getRoomName(Call call) {
        if (call == null) {
            return null;
        }
        if (call.getRoomName() != null && !call.getRoomName().isEmpty()) {
            return call.getRoomName();
        }
        return CallManager.roomNameOfNumber(call.getNumber());
    }

    // ---------------------------------------------------------------------------------------
    // What the account allows
    // ---------------------------------------------------------------------------------------

    /**
     * Calls can be placed: VoIP is granted or the account has a number of its own.
     */
    public boolean isCallingSupported() {
        return StandInData.capability("voip")
                || !StandInServer.section("account").optString("ownNumber", "").isEmpty();
    }

    public boolean isVoipEnabled() {
        return StandInData.capability("voip");
    }

    /**
     * The dial pad is off when calls cannot be placed or the configuration turns it off.
     */
    public boolean isDialpadDisabled() {
        return !isCallingSupported() || StandInServer.section("config").optBoolean("dialpadDisabled", false);
    }

    public boolean isStarredMessagesEnabled() {
        return StandInData.capability("starredMessages");
    }

    public boolean isVoicemailEnabled() {
        return StandInData.capability("voicemail");
    }

    /**
     * Visual voicemail (a list of messages rather than a call to the mailbox).
     */
    public boolean isVisualVoicemailEnabled() {
        return isVoicemailEnabled() && StandInServer.section("voicemail").optBoolean("visual", false);
    }

    /**
     * The number of the voicemail box: its own, else the Voice Portal feature access code.
     */
    public String getVoicemailNumber() {
        String number = StandInServer.section("voicemail").optString("number", "");
        if (!number.isEmpty()) {
            return number;
        }
        JSONArray codes = StandInServer.section("config").optJSONArray("featureAccessCodes");
        JSONObject portal = codes == null ? null : StandInServer.find(codes, "name", "Voice Portal");
        return portal != null ? portal.optString("code", null) : null;
    }

    /**
     * New voicemail messages; 0 while voicemail is off.
     */
    public int getVoicemailCount() {
        return isVoicemailEnabled() ? StandInServer.section("voicemail").optInt("new", 0) : 0;
    }

    /**
     * Missed calls the user has not looked at yet.
     */
    public int getMissedCallCount() {
        return CallHistoryManager.getInstance().getUnseenMissedCount();
    }

    /**
     * The user looks at the call log: the missed calls count as seen.
     */
    public void showCallLog() {
        CallHistoryManager.getInstance().markMissedSeen();
    }

    // ---------------------------------------------------------------------------------------
    // Session life cycle
    // ---------------------------------------------------------------------------------------

    /**
     * Checks that calls can go out (calling granted, a number or VoIP); the result is logged and
     * kept.
     */
    public void runHealthCheck() {
        boolean ok = isCallingSupported();
        synchronized (this) {
            healthy = ok;
        }
        AppLog.debug(TAG, "health check: " + (ok ? "calling ready" : "calling unavailable"));
    }

    /**
     * How often the call data (call log, counts) is refreshed while the app is in use.
     */
    public synchronized void scheduleRefresh(long intervalMillis) {
        refreshInterval = intervalMillis;
        lastRefresh = SystemClock.elapsedRealtime();
    }

    /**
     * The session counts as idle once the time passes without the app coming to the foreground.
     */
    public synchronized void scheduleIdleTimeout(int timeoutMillis) {
        idleDeadline = SystemClock.elapsedRealtime() + timeoutMillis;
    }

    /**
     * The app came to the foreground: an idle session is resumed.
     */
    public void onAppForeground() {
        boolean idle;
        synchronized (this) {
            foreground = true;
            idle = idleDeadline > 0 && SystemClock.elapsedRealtime() > idleDeadline;
            idleDeadline = 0;
        }
        if (idle) {
            resumeSession();
        }
    }

    /**
     * Resumes the call session: the call data is refreshed when the refresh interval has passed.
     */
    public void resumeSession() {
        boolean due;
        synchronized (this) {
            sessionResumes++;
            long now = SystemClock.elapsedRealtime();
            due = refreshInterval <= 0 || now - lastRefresh >= refreshInterval;
            if (due) {
                lastRefresh = now;
            }
        }
        CallHistoryManager.getInstance().refresh(due);
    }

    /**
     * The call engine reads the call settings again (the user changed one).
     */
    public void refreshCallSettings() {
        AppLog.debug(TAG, "call settings: outgoing option "
                + com.belrito.android.common.calls.CallSettings.getInstance().getOutgoingCallOption());
    }

    /**
     * A launch action from a deep link: "call" calls the first recipient; no action brings the
     * attached screen back to its default.
     */
    public void handleAction(String action, List<String> recipients) {
        ActivityCallback callback = getHost();
        if ("call".equalsIgnoreCase(action)) {
            Activity activity = getHostActivity();
            if (recipients != null && !recipients.isEmpty() && activity instanceof FragmentActivity) {
                CallManager.getInstance().callNumber((FragmentActivity) activity, recipients.get(0), 1);
            }
        } else if ((action == null || action.isEmpty()) && callback != null) {
            callback.onRestoreDefault();
        }
    }

    // ---------------------------------------------------------------------------------------
    // Per-screen call handling
    // ---------------------------------------------------------------------------------------

    /**
     * The call handling of one screen.
     */
    public CallHandler getCallHandler(Activity activity) {
        return new CallHandler(activity);
    }

    /**
     * What the call engine does for one screen: starting and pausing with it, refreshing the
     * call data, and the call intents it receives.
     */
    public class CallHandler {
        /** Intent action: show the missed calls. */
        public static final String ACTION_MISSED_CALLS = "action_missed_calls";
        /** Intent action: place a voice call to the tel: data or the "number" extra. */
        public static final String ACTION_VOICE_CALL = "action_voice_call";
        /** Intent action: show the dial pad. */
        public static final String ACTION_DIALPAD = "action_dialpad";
        /** Intent action: show the active call. */
        public static final String ACTION_ACTIVE_CALL = "action_active_call";

        private final Activity activity;

        CallHandler(Activity activity) {
            this.activity = activity;
        }

        /**
         * The screen starts: the engine takes it as its host and refreshes.
         */
        public void start() {
            if (activity instanceof ActivityCallback) {
                attach((ActivityCallback) activity);
            }
            synchronized (ChatCenter.this) {
                foreground = true;
            }
            refresh();
        }

        /**
         * Refreshes the call data when the refresh interval has passed.
         */
        public void refresh() {
            boolean due;
            synchronized (ChatCenter.this) {
                long now = SystemClock.elapsedRealtime();
                due = refreshInterval <= 0 || now - lastRefresh >= refreshInterval;
                if (due) {
                    lastRefresh = now;
                }
            }
            CallHistoryManager.getInstance().refresh(due);
        }

        /**
         * The screen goes to the background.
         */
        public void pause() {
            synchronized (ChatCenter.this) {
                foreground = false;
            }
        }

        /**
         * Handles a call intent: a tel: link or a voice-call action places a call, the missed
         * calls action shows the call log, the dial-pad action the dial pad and the active-call
         * action the call. Other intents are left alone.
         */
        public void handleIntent(Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            ActivityCallback callback = activity instanceof ActivityCallback ? (ActivityCallback) activity : getHost();
            Uri data = intent.getData();
            String number = data != null && "tel".equalsIgnoreCase(data.getScheme()) ? data.getSchemeSpecificPart() : null;
            if (number == null && ACTION_VOICE_CALL.equalsIgnoreCase(action)) {
                number = intent.getStringExtra("number");
            }
            if (number != null && !number.isEmpty()) {
                if (activity instanceof FragmentActivity) {
                    CallManager.getInstance().callNumber((FragmentActivity) activity, number,
                            intent.getIntExtra("callType", 1));
                }
            } else if (ACTION_MISSED_CALLS.equalsIgnoreCase(action)) {
                showCallLog();
                if (callback != null) {
                    callback.onShowCallLog();
                }
            } else if (ACTION_DIALPAD.equalsIgnoreCase(action) && callback != null) {
                callback.showDialpadTab();
            } else if (ACTION_ACTIVE_CALL.equalsIgnoreCase(action) && callback != null && hasActiveCall()) {
                callback.onShowXsiCall();
            }
        }
    }
}
