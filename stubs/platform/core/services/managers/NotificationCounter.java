package platform.core.services.managers;

import android.os.Handler;
import android.os.Looper;

import org.belrito.iris.datamodel.AppNotification;
import org.belrito.iris.datamodel.NotificationEvent;
import org.belrito.iris.datamodel.SystemNotificationBean;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import client.core.services.listeners.SessionListener;
import client.core.services.messaging.SessionManager;
import sdk.common.core.standin.StandInServer;

/**
 * Stand-in for the SDK's notification counter: the user's unread system notifications, read
 * from the stand-in server's "systemNotifications". Listeners registered with it, and the
 * session's listeners, are told when a notification arrives or the notifications are read.
 */
public class NotificationCounter {
    private static NotificationCounter instance;

    private final List<AppNotification> unread = new ArrayList<>();
    private final List<SessionListener> listeners = new ArrayList<>();
    /** The server list the count was read from; a reloaded data file has a new one. */
    private JSONArray loadedFrom;

    public static synchronized NotificationCounter getInstance() {
        if (instance == null) {
            instance = new NotificationCounter();
        }
        return instance;
    }

    public synchronized void unregister(SessionListener listener) {
        listeners.remove(listener);
    }

    /**
     * The number of unread notifications.
     */
    public synchronized int getCount() {
        load();
        return unread.size();
    }

    /**
     * The unread notifications, oldest first.
     */
    public synchronized List<AppNotification> getNotifications() {
        load();
        return new ArrayList<>(unread);
    }

    /**
     * Forgets the counted notifications and counts them again from the server (after the device
     * comes back online).
     */
    public synchronized void reset() {
        loadedFrom = null;
        load();
    }

    private void load() {
        JSONArray list = StandInServer.list("systemNotifications");
        if (list == loadedFrom) {
            return;
        }
        unread.clear();
        for (int i = 0; i < list.length(); i++) {
            JSONObject json = list.optJSONObject(i);
            if (json != null && !json.optBoolean("read", false)) {
                unread.add(SystemNotificationBean.fromJson(json));
            }
        }
        unread.sort((a, b) -> Long.compare(a.getTime(), b.getTime()));
        loadedFrom = list;
    }

    /**
     * The server delivered a new notification: it is kept on the server, counted, and the
     * listeners are told.
     */
    public void onNotificationReceived(JSONObject json) {
        SystemNotificationBean bean = SystemNotificationBean.fromJson(json);
        synchronized (this) {
            synchronized (StandInServer.class) {
                JSONArray list = StandInServer.list("systemNotifications");
                if (bean.getId() == null || StandInServer.find(list, "id", bean.getId()) == null) {
                    list.put(json);
                }
            }
            load();
            unread.remove(bean);
            if (!bean.isRead()) {
                unread.add(bean);
            }
        }
        tell(new NotificationEvent(NotificationEvent.SYSTEM_NOTIFICATION, bean));
    }

    /**
     * The user has seen the notifications: they are marked read on the server and the count
     * drops to zero.
     */
    public void markAllRead() {
        synchronized (this) {
            synchronized (StandInServer.class) {
                JSONArray list = StandInServer.list("systemNotifications");
                for (int i = 0; i < list.length(); i++) {
                    JSONObject json = list.optJSONObject(i);
                    if (json != null) {
                        StandInServer.put(json, "read", true);
                    }
                }
            }
            unread.clear();
            loadedFrom = StandInServer.list("systemNotifications");
        }
        tell(new NotificationEvent(NotificationEvent.NOTIFICATIONS_CLEARED, null));
    }

    /**
     * Tells the listeners registered here and the session's listeners, each once; they are
     * screens, so they are told on the main thread.
     */
    private void tell(NotificationEvent event) {
        final Set<SessionListener> toTell = new LinkedHashSet<>();
        synchronized (this) {
            toTell.addAll(listeners);
        }
        toTell.addAll(SessionManager.getInstance().getListeners());
        Runnable run = () -> {
            for (SessionListener listener : toTell) {
                listener.onNotificationEvent(event);
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            run.run();
        } else {
            new Handler(Looper.getMainLooper()).post(run);
        }
    }
}
