package app.core.service.managers;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

import sdk.common.core.logging.AppLog;

/**
 * Stand-in for the SDK's notification helper: posts the SDK's status-bar notifications and keeps
 * the ones still showing by id, so the app can cancel one (saying who cancelled it).
 */
public class NotificationHelper {
    private static final String TAG = "NotificationHelper";
    private static NotificationHelper instance;
    private final Map<Integer, PendingNotification> showing = new LinkedHashMap<>();

    public static synchronized NotificationHelper getInstance() {
        if (instance == null) {
            instance = new NotificationHelper();
        }
        return instance;
    }

    /**
     * Posts the notification under the id, replacing one showing under it.
     */
    public PendingNotification show(Context context, int id, Notification notification) {
        PendingNotification pending = new PendingNotification(context.getApplicationContext(), id, notification);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.notify(id, notification);
        }
        synchronized (this) {
            showing.put(id, pending);
        }
        return pending;
    }

    /**
     * The notification showing under the id, or null.
     */
    public synchronized PendingNotification getNotification(int id) {
        return showing.get(id);
    }

    /**
     * Removes the notification from the status bar.
     */
    public void cancelNotification(PendingNotification notification) {
        if (notification == null) {
            return;
        }
        synchronized (this) {
            showing.remove(notification.getId());
        }
        NotificationManager manager = (NotificationManager) notification.context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancel(notification.getId());
        }
        AppLog.debug(TAG, "Notification " + notification.getId() + " cancelled by " + notification.getSource());
    }

    /**
     * A notification the helper posted.
     */
    public static final class PendingNotification {
        private final Context context;
        private final int id;
        private final Notification notification;
        private String source;

        PendingNotification(Context context, int id, Notification notification) {
            this.context = context;
            this.id = id;
            this.notification = notification;
        }

        public int getId() {
            return id;
        }

        public Notification getNotification() {
            return notification;
        }

        /**
         * Who acts on the notification (for the log).
         */
        public void setSource(String source) {
            this.source = source;
        }

        public String getSource() {
            return source;
        }
    }
}
