package app.client.services.analytics;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the SDK's analytics client: there is no analytics server here, so it only keeps
 * the events it is told, in order, each as one line ("Web Link", "screen: Conversation Details",
 * "message sent: chat, 1" ...).
 */
public class Analytics {
    private static Analytics instance;
    private final List<String> events = new ArrayList<>();
    private final Tracker tracker = new Tracker();
    private final ConversationEvents conversationEvents = new ConversationEvents();
    private String currentScreen;
    private String sessionId;

    public static synchronized Analytics getInstance() {
        if (instance == null) {
            instance = new Analytics();
        }
        return instance;
    }

    private synchronized void record(String event) {
        events.add(event);
    }

    public void trackEvent(String event) {
        record(event);
    }

    public void trackEvent(String event, String detail) {
        record(event + ": " + detail);
    }

    /**
     * A screen was shown; it becomes the current screen.
     */
    public void trackScreen(String screen) {
        synchronized (this) {
            currentScreen = screen;
        }
        record("screen: " + screen);
    }

    /**
     * Sets the screen later events belong to; null when the app leaves its screens (e.g. for a
     * call).
     */
    public synchronized void setCurrentScreen(String screen) {
        currentScreen = screen;
    }

    /**
     * Starts a new analytics session (null: one without an id).
     */
    public void resetSession(String newSessionId) {
        synchronized (this) {
            sessionId = newSessionId;
            currentScreen = null;
        }
        record("session reset" + (newSessionId != null ? ": " + newSessionId : ""));
    }

    /**
     * A message was sent; participants is the recipients' count, Integer.MIN_VALUE for a message
     * type without a member list.
     */
    public void trackMessageSent(String messageType, int participants) {
        record("message sent: " + messageType + (participants == Integer.MIN_VALUE ? "" : ", " + participants));
    }

    /**
     * A pull call was dialled (source: where from, null when not known).
     */
    public void trackPullCall(String source) {
        record("pull call" + (source != null ? ": " + source : ""));
    }

    public Tracker getTracker() {
        return tracker;
    }

    public ConversationEvents getConversationEvents() {
        return conversationEvents;
    }

    /**
     * The tracker of links into the app.
     */
    public final class Tracker {
        private Tracker() {
        }

        public void trackDeepLink(String uri, String result) {
            record("deep link: " + uri + " -> " + result);
        }
    }

    /**
     * The events of conversations.
     */
    public final class ConversationEvents {
        private ConversationEvents() {
        }

        public void onConversationDeleted(String conversationType, int messageCount) {
            record("conversation deleted: " + conversationType + ", " + messageCount);
        }
    }
}
