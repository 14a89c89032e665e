package com.belrito.android.umslibrary.model;

import java.io.Serializable;
import java.util.Locale;

/**
 * Stand-in for the messaging library's JID: an addressee of a message (user@domain, optionally
 * with a /resource). Two JIDs are equal when their bare parts match without case, so a list of
 * addressees holds each user once.
 */
public class JID implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String jid;

    public JID(String jid) {
        this.jid = jid != null ? jid.trim() : "";
    }

    /**
     * The JID without its /resource part.
     */
    public String getBareJid() {
        int slash = jid.indexOf('/');
        return slash >= 0 ? jid.substring(0, slash) : jid;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof JID && getBareJid().equalsIgnoreCase(((JID) other).getBareJid());
    }

    @Override
    public int hashCode() {
        return getBareJid().toLowerCase(Locale.ROOT).hashCode();
    }

    @Override
    public String toString() {
        return jid;
    }
}
