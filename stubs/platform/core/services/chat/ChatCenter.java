package platform.core.services.chat;

import com.belrito.android.common.calls.controller.EndCallListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the SDK's chat and call hub. The call engine is not here: it keeps the listeners
 * the app registers and tells them when a call ends.
 */
public class ChatCenter {
    private static ChatCenter instance;
    private final List<EndCallListener> endCallListeners = new ArrayList<>();

    public static synchronized ChatCenter getInstance() {
        if (instance == null) {
            instance = new ChatCenter();
        }
        return instance;
    }

    public void addEndCallListener(EndCallListener listener) {
        if (!endCallListeners.contains(listener)) {
            endCallListeners.add(listener);
        }
    }

    public void removeEndCallListener(EndCallListener listener) {
        endCallListeners.remove(listener);
    }

    /**
     * Tells every registered listener; a copy is walked because listeners remove themselves.
     */
    public void fireCallEnded() {
        for (EndCallListener listener : new ArrayList<>(endCallListeners)) {
            listener.onCallEnded();
        }
    }
}
