package client.core.services.listeners;

import com.belrito.android.common.calls.Call;

import org.belrito.iris.datamodel.NotificationEvent;

/**
 * Stand-in for the SDK's session listener: what a signed-in session tells the screen that hosts
 * it. The host registers with the SDK (ChatCenter.addListener, RoomManager.addListener,
 * NotificationCounter.register) and is called when the event happens.
 */
public interface SessionListener {

    /**
     * A call of the session ended; resumeEventPublished says whether the call engine has already
     * published that the held call was resumed.
     */
    void onCallEnded(Call call, boolean resumeEventPublished);

    /**
     * A notification reached the session (a system notification, a push).
     */
    void onNotificationEvent(NotificationEvent event);

    /**
     * The session's data was refreshed from the server (after a sign-in or a reconnect).
     */
    void onRefresh();
}
