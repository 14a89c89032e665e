package app.client.services.analytics;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the SDK's analytics client: there is no analytics server here, so it only keeps
 * the events it is told, in order.
 */
public class Analytics {
    private static Analytics instance;
    private final List<String> events = new ArrayList<>();

    public static synchronized Analytics getInstance() {
        if (instance == null) {
            instance = new Analytics();
        }
        return instance;
    }

    public void trackEvent(String event) {
        events.add(event);
    }

    public List<String> getEvents() {
        return events;
    }
}
