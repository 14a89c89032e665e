/*
 * Holds one notification's fixed content plus a mutable read flag, and is Serializable so it can
 * be passed or stored as a whole. Identity is the id alone: equals and hashCode ignore title,
 * text, time and read state.
 */
package org.belrito.iris.datamodel;

import java.io.Serializable;

/**
 * A notification the app counts and shows in the side menu's notification row and in the
 * sliding notification layer: a title, its text, when it arrived and whether it was read.
 */
public class AppNotification implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String id;
    private final int type;
    private final String title;
    private final String message;
    private final long time;
    /**
     * The only mutable field. Because equality ignores it, marking a notification read does not
     * change where it sits in a set or map.
     */
    private boolean read;

    public AppNotification(String id, int type, String title, String message, long time) {
        this.id = id;
        this.type = type;
        this.title = title;
        this.message = message;
        this.time = time;
    }

    public String getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public long getTime() {
        return time;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    /**
     * Notifications are the same when their ids are (a repeated push replaces, not adds).
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        // A notification with a null id equals only itself, so two id-less notifications are never
        // merged.
        if (!(other instanceof AppNotification) || id == null) {
            return false;
        }
        return id.equals(((AppNotification) other).id);
    }

    @Override
    public int hashCode() {
        // Consistent with equals: equal ids give equal hashes, and a null id hashes to 0.
        return id == null ? 0 : id.hashCode();
    }
}
