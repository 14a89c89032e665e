package com.cisco.uc;

import com.belrito.android.umslibrary.model.PresenceBean;

/**
 * Stand-in for the presence API's presence event: whose presence changed (a JID), to what, and
 * the status note that came with it.
 */
public class Presence {
    private final String jid;
    private final PresenceBean.PresenceType type;
    private final String note;

    public Presence(String jid, PresenceBean.PresenceType type, String note) {
        this.jid = jid;
        this.type = type;
        this.note = note;
    }

    public String getJid() {
        return jid;
    }

    public PresenceBean.PresenceType getType() {
        return type;
    }
}
