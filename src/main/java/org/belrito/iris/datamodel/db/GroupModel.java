/*
 * Holds a named contact group whose members are copied out of the constructor's list, so later
 * changes to the caller's list don't reach it; a null list gives an empty group.
 */
package org.belrito.iris.datamodel.db;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A contact group of the address book (the groups screen lists them, its member screen shows one).
 */
public class GroupModel implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String name;
    private final ArrayList<Contact> members = new ArrayList<>();

    public GroupModel(String name, List<Contact> members) {
        this.name = name;
        if (members != null) {
            this.members.addAll(members);
        }
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the live internal list, so changes a caller makes show up in getMemberCount.
     */
    public ArrayList<Contact> getMembers() {
        return members;
    }

    public int getMemberCount() {
        return members.size();
    }
}
