/*
 * Mutable contact model, filled through its setters or by fromJson from a contact record and the
 * room list. Phone numbers and the messaging id share one entries list of ContactEntry values.
 * getPhoneNumber and getNumber search that list by type, and setPhoneNumber rewrites its work
 * entries. Bridges come from rooms whose owner matches the contact's JID. The list getters return
 * the contact's own lists, so changes made through them change the contact.
 */
package org.belrito.iris.datamodel.db;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A contact as the app stores it: names, messaging id, e-mail, its numbers and messaging id as
 * entries, the conference bridges it owns, its job and its groups. Built by the stores from the
 * service's contact records.
 */
public class Contact implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * The contact's job: title and department.
     */
    public static class JobInfo implements Serializable {
        private static final long serialVersionUID = 1L;
        private final String title;
        private final String department;

        public JobInfo(String title, String department) {
            this.title = title;
            this.department = department;
        }

        public String getTitle() {
            return title;
        }

        public String getDepartment() {
            return department;
        }
    }

    private String contactId;
    private String jid;
    private String impId;
    private String firstName;
    private String lastName;
    private String displayName;
    private String email;
    private boolean favorite;
    private JobInfo jobInfo;
    /**
     * The final lists are created empty, so the getters never return null lists.
     */
    private final ArrayList<ContactEntry> entries = new ArrayList<>();
    private final ArrayList<BridgeDetail> bridges = new ArrayList<>();
    private final ArrayList<String> groups = new ArrayList<>();

    public Contact() {
    }

    /**
     * Reads a contact record ("id", "jid", "firstName", "lastName", "displayName", "email",
     * "title", "department", "favorite", "groups", "numbers" [{"label", "number"}]). Rooms whose
     * "owner" is the contact become its bridges: its personal room (a room marked "myRoom") or a
     * conference bridge. rooms may be null.
     */
    public static Contact fromJson(JSONObject json, JSONArray rooms) {
        Contact contact = new Contact();
        contact.contactId = json.optString("id", null);
        contact.jid = json.optString("jid", null);
        // Defaults to the JID, so a record without impId still has a messaging id.
        contact.impId = json.optString("impId", contact.jid);
        contact.firstName = json.optString("firstName", "");
        contact.lastName = json.optString("lastName", "");
        contact.displayName = json.optString("displayName", null);
        contact.email = json.optString("email", null);
        contact.favorite = json.optBoolean("favorite", false);
        // Job info exists only when at least one of the two keys is present; the missing one is
        // null.
        if (json.has("title") || json.has("department")) {
            contact.jobInfo = new JobInfo(json.optString("title", null), json.optString("department", null));
        }
        JSONArray numbers = json.optJSONArray("numbers");
        for (int i = 0; numbers != null && i < numbers.length(); i++) {
            JSONObject number = numbers.optJSONObject(i);
            // Entries without a number are skipped, and a missing label becomes "Work". Example:
            // {"label":"Cell","number":"555"} becomes a TYPE_MOBILE entry labelled "Cell".
            if (number != null && number.optString("number", "").length() > 0) {
                String label = number.optString("label", "Work");
                contact.entries.add(new ContactEntry(contact.contactId, ContactEntry.typeOfLabel(label), label,
                        number.optString("number"), null));
            }
        }
        // Added after the numbers, so the messaging-id entry always comes last and carries no
        // phone number.
        if (contact.jid != null && contact.jid.length() > 0) {
            contact.entries.add(new ContactEntry(contact.contactId, ContactEntry.TYPE_IM, "IM", null, contact.jid));
        }
        JSONArray groupNames = json.optJSONArray("groups");
        for (int i = 0; groupNames != null && i < groupNames.length(); i++) {
            contact.groups.add(groupNames.optString(i));
        }
        // Rooms are matched only when the contact has a JID; a null rooms array adds no bridges.
        for (int i = 0; rooms != null && contact.jid != null && i < rooms.length(); i++) {
            JSONObject room = rooms.optJSONObject(i);
            // Owner and JID are compared ignoring case, so "Ann@Host" owns a room listed for
            // "ann@host".
            if (room != null && contact.jid.equalsIgnoreCase(room.optString("owner"))) {
                String roomId = room.optString("roomId");
                // A room flagged myRoom becomes the personal room (type 3); any other owned room
                // becomes a conference bridge (type 1).
                contact.bridges.add(new BridgeDetail(roomId, roomId, room.optBoolean("myRoom", false)
                        ? BridgeDetail.TYPE_PERSONAL_ROOM : BridgeDetail.TYPE_CONFERENCE));
            }
        }
        return contact;
    }

    public String getContactId() {
        return contactId;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    public String getJid() {
        return jid;
    }

    public void setJid(String jid) {
        this.jid = jid;
    }

    /**
     * The instant-messaging id; the JID unless the record names another.
     */
    public String getImpId() {
        // Falls back to the JID when impId has been set to null.
        return impId != null ? impId : jid;
    }

    public void setImpId(String impId) {
        this.impId = impId;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    /**
     * A name the record gives for display, which wins over first and last name; null when none.
     */
    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public JobInfo getJobInfo() {
        return jobInfo;
    }

    /**
     * The numbers and the messaging id, in the record's order (numbers first).
     */
    public List<ContactEntry> getEntries() {
        // The live list, not a copy: adding or removing through it changes what getNumber and
        // getPhoneNumber see.
        return entries;
    }

    /**
     * The number of the first kind the contact has, in the order work, mobile, extension, home;
     * null when it has no number.
     */
    public String getPhoneNumber() {
        // Example: entries mobile "555" and home "777" give "555", because work is tried first and
        // there is none. Messaging-id entries are never returned here.
        for (int type : new int[]{ContactEntry.TYPE_WORK, ContactEntry.TYPE_MOBILE,
                ContactEntry.TYPE_EXTENSION, ContactEntry.TYPE_HOME}) {
            String number = getNumber(type);
            if (number != null) {
                return number;
            }
        }
        return null;
    }

    /**
     * The first number of the kind (a ContactEntry type), or null.
     */
    public String getNumber(int type) {
        for (ContactEntry entry : entries) {
            // Entries with a null or empty number are passed over, which also skips the IM entry.
            if (entry.getType() == type && entry.getPhoneNumber() != null && !entry.getPhoneNumber().isEmpty()) {
                return entry.getPhoneNumber();
            }
        }
        return null;
    }

    /**
     * Makes the number the contact's work number, replacing the one it had; null or empty
     * removes it.
     */
    public void setPhoneNumber(String number) {
        // Walks backwards so that removing an entry does not shift the entries still to be
        // checked. Every work entry is removed, not just the first.
        for (int i = entries.size() - 1; i >= 0; i--) {
            if (entries.get(i).getType() == ContactEntry.TYPE_WORK) {
                entries.remove(i);
            }
        }
        if (number != null && !number.isEmpty()) {
            // Inserted at index 0 with the contact's current contactId, so the new work number
            // comes before the other numbers.
            entries.add(0, new ContactEntry(contactId, ContactEntry.TYPE_WORK, "Work", number, null));
        }
    }

    public List<BridgeDetail> getBridges() {
        return bridges;
    }

    public List<String> getGroups() {
        return groups;
    }
}
