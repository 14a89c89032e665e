package com.belrito.android.umslibrary.response;

import com.belrito.android.umslibrary.model.PresenceBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the messaging server's answer to a presence request: the presence of the user and
 * of the contacts the user follows.
 */
public class PresenceInfoResponse {
    private final List<PresenceBean> presences;

    public PresenceInfoResponse(List<PresenceBean> presences) {
        this.presences = new ArrayList<>(presences);
    }

    public List<PresenceBean> getPresences() {
        return Collections.unmodifiableList(presences);
    }

    /**
     * The presence reported for the JID, or null when the answer has none for it.
     */
    public PresenceBean getPresence(String jid) {
        for (PresenceBean presence : presences) {
            if (presence.getJid() != null && presence.getJid().equalsIgnoreCase(jid)) {
                return presence;
            }
        }
        return null;
    }
}
