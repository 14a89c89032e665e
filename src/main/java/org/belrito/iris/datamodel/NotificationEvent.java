/*
 * Immutable pair of an event type and an optional SystemNotificationBean, built once and read
 * through the getters. The type constants tell a receiver whether to expect a notification, but
 * nothing here checks that the two agree.
 */
package org.belrito.iris.datamodel;

/**
 * What the session tells its host when a notification arrives: the kind of event and, for a
 * system notification, the notification itself. A null notification means the list was cleared
 * or changed without a new entry.
 */
public class NotificationEvent {
    /** A system notification arrived. */
    public static final int SYSTEM_NOTIFICATION = 1;
    /** The notifications were read or cleared. */
    public static final int NOTIFICATIONS_CLEARED = 2;

    private final int type;
    private final SystemNotificationBean notification;

    public NotificationEvent(int type, SystemNotificationBean notification) {
        this.type = type;
        this.notification = notification;
    }

    public int getType() {
        return type;
    }

    public SystemNotificationBean getNotification() {
        return notification;
    }
}
