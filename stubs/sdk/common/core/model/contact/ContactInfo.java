package sdk.common.core.model.contact;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the SDK's contact card: who a contact is (contact id, user id, IM/presence id,
 * JID, SIP address), the names shown, e-mail, avatar and the contact's numbers. The app passes it
 * between screens (serialised in bundles) and uses it as a recipient token, so two cards of the
 * same person are equal.
 */
public class ContactInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * One number of the contact with the label of its kind ("Work", "Mobile" ...).
     */
    public static class Number implements Serializable {
        private static final long serialVersionUID = 1L;
        private final String label;
        private final String number;

        public Number(String label, String number) {
            this.label = label;
            this.number = number;
        }

        public String getLabel() {
            return label;
        }

        public String getNumber() {
            return number;
        }
    }

    private String contactId;
    private String userId;
    private String impId;
    private String jid;
    private String sipAddress;
    private String firstName;
    private String lastName;
    private String displayName;
    private String email;
    private String phoneNumber;
    private String avatarUrl;
    private final ArrayList<Number> numbers = new ArrayList<>();

    public String getContactId() {
        return contactId;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * The IM and presence id; the JID when none was set apart.
     */
    public String getImpId() {
        return impId != null ? impId : jid;
    }

    public void setImpId(String impId) {
        this.impId = impId;
    }

    public String getJid() {
        return jid;
    }

    public void setJid(String jid) {
        this.jid = jid;
    }

    public String getSipAddress() {
        return sipAddress;
    }

    public void setSipAddress(String sipAddress) {
        this.sipAddress = sipAddress;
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
     * The name set for display, else "first last", else the JID, else the phone number.
     */
    public String getDisplayName() {
        if (displayName != null && !displayName.isEmpty()) {
            return displayName;
        }
        String full = ((firstName != null ? firstName : "") + " " + (lastName != null ? lastName : "")).trim();
        if (!full.isEmpty()) {
            return full;
        }
        return jid != null && !jid.isEmpty() ? jid : phoneNumber;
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

    /**
     * The primary number: the one set, else the first of the numbers.
     */
    public String getPhoneNumber() {
        if ((phoneNumber == null || phoneNumber.isEmpty()) && !numbers.isEmpty()) {
            return numbers.get(0).getNumber();
        }
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public List<Number> getNumbers() {
        return numbers;
    }

    public void addNumber(String label, String number) {
        if (number != null && !number.isEmpty()) {
            numbers.add(new Number(label, number));
        }
    }

    /**
     * What identifies the person: the JID, else the contact id, else the phone number.
     */
    private String identity() {
        String key = jid;
        if (key == null || key.isEmpty()) {
            key = contactId;
        }
        if (key == null || key.isEmpty()) {
            key = getPhoneNumber();
        }
        return key != null ? key.toLowerCase(Locale.ROOT) : null;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ContactInfo)) {
            return false;
        }
        String key = identity();
        return key != null && key.equals(((ContactInfo) other).identity());
    }

    @Override
    public int hashCode() {
        String key = identity();
        return key != null ? key.hashCode() : 0;
    }

    @Override
    public String toString() {
        String name = getDisplayName();
        return name != null ? name : "";
    }
}
