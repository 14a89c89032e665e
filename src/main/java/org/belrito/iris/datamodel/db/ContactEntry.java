/*
 * Immutable address of a contact, holding either a phone number or a Jabber id together with its
 * type, label and owning contact id. typeOfLabel maps free-text labels to the type codes.
 */
package org.belrito.iris.datamodel.db;

import java.io.Serializable;

/**
 * One address of a contact: a phone number of a kind (work, mobile, extension, home) or the
 * contact's messaging (Jabber) id. The kinds are bit values, so a caller can ask for several.
 */
public class ContactEntry implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Powers of two, so types can be combined into a mask: TYPE_WORK | TYPE_MOBILE is 10.
     */
    public static final int TYPE_HOME = 1;
    public static final int TYPE_WORK = 2;
    public static final int TYPE_EXTENSION = 4;
    public static final int TYPE_MOBILE = 8;
    public static final int TYPE_IM = 16;

    private final String contactId;
    private final int type;
    private final String label;
    private final String phoneNumber;
    /**
     * Contact.fromJson sets either phoneNumber or jabberId and leaves the other null.
     */
    private final String jabberId;

    public ContactEntry(String contactId, int type, String label, String phoneNumber, String jabberId) {
        this.contactId = contactId;
        this.type = type;
        this.label = label;
        this.phoneNumber = phoneNumber;
        this.jabberId = jabberId;
    }

    /**
     * The kind a number label names ("Work", "Mobile", "Extension", "Home"), ignoring case; an
     * unknown label counts as work.
     */
    public static int typeOfLabel(String label) {
        if (label == null) {
            return TYPE_WORK;
        }
        // Locale.ROOT keeps the lowercasing the same whatever the device locale. Examples: " Cell
        // " gives mobile, "EXT" gives extension and "Fax" gives work.
        switch (label.trim().toLowerCase(java.util.Locale.ROOT)) {
            case "mobile":
            case "cell":
                return TYPE_MOBILE;
            case "extension":
            case "ext":
                return TYPE_EXTENSION;
            case "home":
                return TYPE_HOME;
            default:
                return TYPE_WORK;
        }
    }

    public String getContactId() {
        return contactId;
    }

    public int getType() {
        return type;
    }

    public String getLabel() {
        return label;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getJabberId() {
        return jabberId;
    }
}
