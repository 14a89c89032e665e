/*
 * Holds one group-message addressee as an immutable pair of address and display name;
 * MessageBean.getMemberList builds these with only the address set and the name null.
 */
package org.belrito.iris.datamodel.db;

import java.io.Serializable;

/**
 * A member of a group message (alias, broadcast or alert group): the member's address and the
 * name shown for it.
 */
public class GroupMember implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String jid;
    private final String name;

    public GroupMember(String jid, String name) {
        this.jid = jid;
        this.name = name;
    }

    public String getJid() {
        return jid;
    }

    public String getName() {
        return name;
    }
}
