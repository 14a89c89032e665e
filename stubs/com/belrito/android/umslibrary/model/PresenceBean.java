package com.belrito.android.umslibrary.model;

import java.io.Serializable;

/**
 * Stand-in for the messaging library's presence of one user: the show value the server reports
 * ("available", "away", "busy", "offline"; "pending" until a first answer), and the user's
 * status note.
 */
public class PresenceBean implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * The kinds of presence the app shows, each with the show value the server uses for it.
     */
    public enum PresenceType {
        PRESENCE_AVAILABLE("available"),
        PRESENCE_AWAY("away"),
        PRESENCE_BUSY("busy"),
        PRESENCE_OFFLINE("offline"),
        PRESENCE_PENDING("pending");

        private final String showValue;

        PresenceType(String showValue) {
            this.showValue = showValue;
        }

        public String getShowValue() {
            return showValue;
        }

        /**
         * The type of a show value; "dnd" counts as busy, "xa" as away, anything unknown or empty
         * as offline.
         */
        public static PresenceType fromShowValue(String value) {
            if (value != null) {
                if ("dnd".equalsIgnoreCase(value)) {
                    return PRESENCE_BUSY;
                }
                if ("xa".equalsIgnoreCase(value)) {
                    return PRESENCE_AWAY;
                }
                for (PresenceType type : values()) {
                    if (type.showValue.equalsIgnoreCase(value)) {
                        return type;
                    }
                }
            }
            return PRESENCE_OFFLINE;
        }
    }

    private String jid;
    private final String showValue;
    private String status;

    public PresenceBean(String showValue) {
        this.showValue = showValue;
    }

    public PresenceBean(String jid, String showValue, String status) {
        this.jid = jid;
        this.showValue = showValue;
        this.status = status;
    }

    public String getJid() {
        return jid;
    }

    public String getShowValue() {
        return showValue;
    }

    public String getStatus() {
        return status;
    }

    public PresenceType getType() {
        return PresenceType.fromShowValue(showValue);
    }
}
