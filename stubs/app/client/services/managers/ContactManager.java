/*
 * A singleton answers contact lookups from the StandInServer "contacts" and "directory" lists, the
 * account profile for the user's own card, and an in-memory map of learned contacts keyed by
 * trimmed lower-case JID. The lookups search in different orders. findContactInfo tries the own
 * card, then the lists, then the learned map. findContact tries the learned map first and the own
 * card last. getContact matches only id or JID and turns a room id into its owner. Matching
 * compares id, JID, e-mail and full name ignoring case, and numbers by their digits after
 * stripSeparators. Reads of the lists lock on StandInServer.class.
 */
package app.client.services.managers;

import android.telephony.PhoneNumberUtils;

import org.belrito.iris.datamodel.db.Contact;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import client.core.services.managers.RoomManager;

import sdk.common.core.logging.AppLog;
import sdk.common.core.model.contact.ContactInfo;
import sdk.common.core.standin.StandInData;
import sdk.common.core.standin.StandInServer;
import services.core.logic.managers.ContentChangeNotifier;

/**
 * Stand-in for the SDK's contact manager: the user's contacts and the company directory, kept by
 * the stand-in server ("contacts", "directory": {id, jid, firstName, lastName, email, numbers:
 * [{label, number}], favorite, groups}), the user's own card (the account profile) and own room,
 * the contact the user selected, and contacts the app learned elsewhere (from a directory search).
 * Lookups find a contact by id, JID, e-mail, number (by its digits) or name.
 */
public class ContactManager {
    private static final String TAG = "ContactManager";

    private static ContactManager instance;

    /** Contacts the app handed over (updateContact), by lower-case JID. */
    private final Map<String, Contact> learned = new LinkedHashMap<>();
    private ContactInfo selectedContact;
    private long lastSyncTime;

    public static synchronized ContactManager getInstance() {
        if (instance == null) {
            instance = new ContactManager();
        }
        return instance;
    }

    // ---------------------------------------------------------------------------------------
    // Lookups
    // ---------------------------------------------------------------------------------------

    /**
     * The card of whoever the key names (contact id, JID, e-mail, number or full name): the user,
     * a contact, a directory entry, or a contact the app handed over; null when nobody matches.
     */
    public ContactInfo findContactInfo(String key) {
        if (isEmpty(key)) {
            return null;
        }
        ContactInfo own = getOwnContact();
        if (matches(own, key.trim())) {
            return own;
        }
        JSONObject entry = findEntry(key.trim(), "contacts", "directory");
        if (entry != null) {
            return toContactInfo(entry);
        }
        Contact contact;
        synchronized (learned) {
            contact = learned.get(key.trim().toLowerCase(Locale.ROOT));
        }
        return contact != null ? toContactInfo(contact) : null;
    }

    /**
     * The contact whoever the key names, as the app's Contact; null when nobody matches.
     */
    public Contact findContact(String key) {
        if (isEmpty(key)) {
            return null;
        }
        synchronized (learned) {
            Contact contact = learned.get(key.trim().toLowerCase(Locale.ROOT));
            if (contact != null) {
                return contact;
            }
        }
        JSONObject entry = findEntry(key.trim(), "contacts", "directory");
        if (entry != null) {
            return fromEntry(entry);
        }
        ContactInfo own = getOwnContact();
        return matches(own, key.trim()) ? toContact(own) : null;
    }

    /**
     * One of the user's contacts or directory entries (or the user's own card) by contact id or
     * JID; null when nobody has it. A room's id gives the room's owner, as rooms go by their owner.
     */
    public Contact getContact(String id) {
        if (isEmpty(id)) {
            return null;
        }
        ContactInfo own = getOwnContact();
        if (id.equalsIgnoreCase(own.getContactId()) || id.equalsIgnoreCase(own.getJid())) {
            return toContact(own);
        }
        JSONObject entry = findById(id, "contacts", "directory");
        if (entry == null) {
            String owner = roomOwner(id);
            if (owner != null) {
                return StandInData.isOwnJid(owner) ? toContact(own) : getContact(owner);
            }
        }
        return entry != null ? fromEntry(entry) : null;
    }

    /**
     * A directory entry by id or JID; null when the directory has none.
     */
    public Contact getDirectoryContact(String id) {
        JSONObject entry = isEmpty(id) ? null : findById(id, "directory");
        return entry != null ? fromEntry(entry) : null;
    }

    /**
     * The contact or directory entry with the number (compared by digits); null when none.
     */
    public Contact getContactByNumber(String number) {
        if (isEmpty(number) || PhoneNumberUtils.stripSeparators(number).isEmpty()) {
            return null;
        }
        JSONObject entry = findEntry(number, "contacts", "directory");
        return entry != null && hasNumber(entry, number) ? fromEntry(entry) : null;
    }

    /**
     * The user's contacts, in the server's order.
     */
    public List<Contact> getContacts() {
        return entries("contacts");
    }

    /**
     * The company directory, in the server's order.
     */
    public List<Contact> getDirectoryContacts() {
        return entries("directory");
    }

    private static List<Contact> entries(String listName) {
        List<Contact> contacts = new ArrayList<>();
        synchronized (StandInServer.class) {
            JSONArray list = StandInServer.list(listName);
            for (int i = 0; i < list.length(); i++) {
                JSONObject entry = list.optJSONObject(i);
                if (entry != null) {
                    contacts.add(fromEntry(entry));
                }
            }
        }
        return contacts;
    }

    /**
     * Contacts and directory entries whose name, JID, e-mail or number contains the text.
     */
    public ArrayList<ContactInfo> search(String text) {
        ArrayList<ContactInfo> results = new ArrayList<>();
        if (isEmpty(text)) {
            return results;
        }
        String needle = text.trim().toLowerCase(Locale.ROOT);
        String digits = PhoneNumberUtils.stripSeparators(text);
        synchronized (StandInServer.class) {
            for (String listName : new String[]{"contacts", "directory"}) {
                JSONArray list = StandInServer.list(listName);
                for (int i = 0; i < list.length(); i++) {
                    JSONObject entry = list.optJSONObject(i);
                    if (entry != null && contains(entry, needle, digits)) {
                        ContactInfo info = toContactInfo(entry);
                        if (!results.contains(info)) {
                            results.add(info);
                        }
                    }
                }
            }
        }
        return results;
    }

    /**
     * The number to call the contact on: the primary one, else the first listed.
     */
    public String getPrimaryNumber(ContactInfo contact) {
        if (contact == null) {
            return null;
        }
        String number = contact.getPhoneNumber();
        if (isEmpty(number) && !contact.getNumbers().isEmpty()) {
            number = contact.getNumbers().get(0).getNumber();
        }
        return number;
    }

    // ---------------------------------------------------------------------------------------
    // The user
    // ---------------------------------------------------------------------------------------

    /**
     * The user's own card, from the account profile.
     */
    public ContactInfo getOwnContact() {
        JSONObject profile;
        synchronized (StandInServer.class) {
            profile = StandInData.profile();
        }
        String jid = StandInData.ownJid();
        ContactInfo own = new ContactInfo();
        own.setContactId(jid);
        own.setUserId(StandInServer.section("account").optString("userId", jid));
        own.setJid(jid);
        own.setImpId(jid);
        own.setFirstName(profile.optString("firstName", ""));
        own.setLastName(profile.optString("lastName", ""));
        own.setEmail(profile.optString("email", ""));
        own.addNumber("Work", profile.optString("phoneNumber", ""));
        own.addNumber("Mobile", profile.optString("mobileNumber", ""));
        own.setAvatarUrl(profile.optString("avatarUrl", null));
        return own;
    }

    public String getOwnContactId() {
        return getOwnContact().getContactId();
    }

    /**
     * The card of the user's own room (its id, name and dial-in number), or null when the user
     * has no room.
     */
    public ContactInfo getMyRoomContact() {
        synchronized (StandInServer.class) {
            JSONArray rooms = StandInServer.list("rooms");
            for (int i = 0; i < rooms.length(); i++) {
                JSONObject room = rooms.optJSONObject(i);
                if (room != null && room.optBoolean("myRoom", false) && StandInData.isOwnJid(room.optString("owner"))) {
                    return RoomManager.toRoomContact(room);
                }
            }
        }
        return null;
    }

    // ---------------------------------------------------------------------------------------
    // Selection and sync
    // ---------------------------------------------------------------------------------------

    public synchronized ContactInfo getSelectedContact() {
        return selectedContact;
    }

    /**
     * The contact the user picked on a list (null clears it).
     */
    public synchronized void setSelectedContact(ContactInfo contact) {
        selectedContact = contact;
    }

    /**
     * Brings the contacts up to date with the server and tells the observers.
     */
    public void syncContacts() {
        int count;
        synchronized (StandInServer.class) {
            count = StandInServer.list("contacts").length();
        }
        synchronized (this) {
            lastSyncTime = System.currentTimeMillis();
        }
        AppLog.debug(TAG, "contacts synced: " + count);
        ContentChangeNotifier.getInstance().notifyChange(ContentChangeNotifier.CONTACTS_UPDATE);
    }

    /**
     * When the contacts were last synced; 0 before the first sync.
     */
    public synchronized long getLastSyncTime() {
        return lastSyncTime;
    }

    /**
     * Keeps a contact the app learned elsewhere (a directory search result) under the JID, so
     * later lookups find it.
     */
    public void updateContact(Contact contact, String jid) {
        if (contact == null || isEmpty(jid)) {
            return;
        }
        synchronized (learned) {
            learned.put(jid.trim().toLowerCase(Locale.ROOT), contact);
        }
        ContentChangeNotifier.getInstance().notifyContactChange(jid);
    }

    // ---------------------------------------------------------------------------------------
    // Conversions
    // ---------------------------------------------------------------------------------------

    /**
     * The app's Contact for a card.
     */
    public Contact toContact(ContactInfo info) {
        Contact contact = new Contact();
        contact.setContactId(!isEmpty(info.getContactId()) ? info.getContactId() : info.getJid());
        contact.setJid(info.getJid());
        contact.setImpId(info.getImpId());
        contact.setFirstName(info.getFirstName());
        contact.setLastName(info.getLastName());
        contact.setEmail(info.getEmail());
        contact.setPhoneNumber(getPrimaryNumber(info));
        return contact;
    }

    /**
     * The cards of a list of the app's Contacts (entries of other types are skipped).
     */
    public ArrayList<ContactInfo> toContactInfoList(List<?> contacts) {
        ArrayList<ContactInfo> infos = new ArrayList<>();
        for (Object item : contacts) {
            if (item instanceof Contact) {
                infos.add(toContactInfo((Contact) item));
            } else if (item instanceof ContactInfo) {
                infos.add((ContactInfo) item);
            }
        }
        return infos;
    }

    /**
     * The card of the app's Contact: the stored card when the contact is known, else one built
     * from the Contact's own fields.
     */
    public ContactInfo toContactInfo(Contact contact) {
        String key = !isEmpty(contact.getJid()) ? contact.getJid() : contact.getContactId();
        JSONObject entry = isEmpty(key) ? null : findById(key, "contacts", "directory");
        if (entry != null) {
            return toContactInfo(entry);
        }
        ContactInfo info = new ContactInfo();
        info.setContactId(contact.getContactId());
        info.setJid(contact.getJid());
        info.setUserId(contact.getJid());
        info.setImpId(contact.getImpId());
        info.setFirstName(contact.getFirstName());
        info.setLastName(contact.getLastName());
        info.setEmail(contact.getEmail());
        info.setPhoneNumber(contact.getPhoneNumber());
        return info;
    }

    /**
     * The card of a stored contact or directory entry.
     */
    public static ContactInfo toContactInfo(JSONObject entry) {
        ContactInfo info = new ContactInfo();
        String jid = entry.optString("jid", null);
        info.setContactId(entry.optString("id", jid));
        info.setUserId(jid);
        info.setJid(jid);
        info.setImpId(jid);
        info.setSipAddress(entry.optString("sip", null));
        info.setFirstName(entry.optString("firstName", ""));
        info.setLastName(entry.optString("lastName", ""));
        info.setEmail(entry.optString("email", ""));
        info.setAvatarUrl(entry.optString("avatarUrl", null));
        JSONArray numbers = entry.optJSONArray("numbers");
        for (int i = 0; numbers != null && i < numbers.length(); i++) {
            JSONObject number = numbers.optJSONObject(i);
            if (number != null) {
                info.addNumber(number.optString("label", ""), number.optString("number", ""));
            }
        }
        return info;
    }

    /**
     * The app's Contact of a stored contact or directory entry, with its rooms as bridges.
     */
    private static Contact fromEntry(JSONObject entry) {
        synchronized (StandInServer.class) {
            return Contact.fromJson(entry, StandInServer.list("rooms"));
        }
    }

    /**
     * The owner of the room with the id, or null when it is no room.
     */
    private static String roomOwner(String roomId) {
        synchronized (StandInServer.class) {
            JSONObject room = StandInServer.find(StandInServer.list("rooms"), "roomId", roomId);
            String owner = room != null ? room.optString("owner", "") : "";
            return owner.isEmpty() ? null : owner;
        }
    }

    // ---------------------------------------------------------------------------------------
    // Matching
    // ---------------------------------------------------------------------------------------

    private static JSONObject findById(String id, String... listNames) {
        synchronized (StandInServer.class) {
            for (String listName : listNames) {
                JSONArray list = StandInServer.list(listName);
                for (int i = 0; i < list.length(); i++) {
                    JSONObject entry = list.optJSONObject(i);
                    if (entry != null && (id.equalsIgnoreCase(entry.optString("id")) || id.equalsIgnoreCase(entry.optString("jid")))) {
                        return entry;
                    }
                }
            }
        }
        return null;
    }

    private static JSONObject findEntry(String key, String... listNames) {
        synchronized (StandInServer.class) {
            for (String listName : listNames) {
                JSONArray list = StandInServer.list(listName);
                for (int i = 0; i < list.length(); i++) {
                    JSONObject entry = list.optJSONObject(i);
                    if (entry != null && matches(entry, key)) {
                        return entry;
                    }
                }
            }
        }
        return null;
    }

    private static boolean matches(JSONObject entry, String key) {
        if (key.equalsIgnoreCase(entry.optString("id")) || key.equalsIgnoreCase(entry.optString("jid"))
                || key.equalsIgnoreCase(entry.optString("email"))) {
            return true;
        }
        String name = (entry.optString("firstName", "") + " " + entry.optString("lastName", "")).trim();
        return (!name.isEmpty() && key.equalsIgnoreCase(name)) || hasNumber(entry, key);
    }

    private static boolean matches(ContactInfo info, String key) {
        if (info == null) {
            return false;
        }
        if (key.equalsIgnoreCase(info.getContactId()) || key.equalsIgnoreCase(info.getJid())
                || key.equalsIgnoreCase(info.getEmail()) || key.equalsIgnoreCase(info.getDisplayName())) {
            return true;
        }
        String digits = PhoneNumberUtils.stripSeparators(key);
        for (ContactInfo.Number number : info.getNumbers()) {
            if (!digits.isEmpty() && digits.equals(PhoneNumberUtils.stripSeparators(number.getNumber()))) {
                return true;
            }
        }
        return false;
    }

    private static boolean hasNumber(JSONObject entry, String key) {
        String digits = PhoneNumberUtils.stripSeparators(key);
        JSONArray numbers = entry.optJSONArray("numbers");
        for (int i = 0; numbers != null && !digits.isEmpty() && i < numbers.length(); i++) {
            JSONObject number = numbers.optJSONObject(i);
            if (number != null && digits.equals(PhoneNumberUtils.stripSeparators(number.optString("number")))) {
                return true;
            }
        }
        return false;
    }

    private static boolean contains(JSONObject entry, String needle, String digits) {
        String name = (entry.optString("firstName", "") + " " + entry.optString("lastName", "")).toLowerCase(Locale.ROOT);
        if (name.contains(needle) || entry.optString("jid").toLowerCase(Locale.ROOT).contains(needle)
                || entry.optString("email").toLowerCase(Locale.ROOT).contains(needle)) {
            return true;
        }
        JSONArray numbers = entry.optJSONArray("numbers");
        for (int i = 0; numbers != null && !digits.isEmpty() && i < numbers.length(); i++) {
            JSONObject number = numbers.optJSONObject(i);
            if (number != null && PhoneNumberUtils.stripSeparators(number.optString("number")).contains(digits)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isEmpty(String value) {
        return value == null || value.trim().isEmpty();
    }
}
