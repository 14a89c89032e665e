package org.belrito.iris.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.belrito.iris.datamodel.db.Contact;
import org.belrito.iris.datamodel.db.MessageBean;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import client.core.services.managers.AccountManager;
import sdk.common.core.model.Credentials;
import sdk.common.core.standin.StandInServer;

/** Recipient, name, number and own-message rules, for the data file's user alice@example.com. */
@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {

    @Before
    public void signIn() {
        // Runs before every sign-in. Wrapping the sign-in in assertTrue fails the setup when the
        // credentials are rejected, so no test runs signed out.
        StandInServer.load();
        assertTrue(AccountManager.getInstance().signIn(new Credentials("alice@example.com", "alice-secret")));
    }

    @After
    public void signOut() {
        AccountManager.getInstance().logout();
        // JUnit runs @After even when a test fails, so this also runs after the display-name test
        // has changed the static name-order flag.
        AppUtils.applyDefaultContactSort();
    }

    @Test
    public void recipientMustSuitTheKindOfChat() {
        // A recipient of only spaces is rejected for kind 2, although a well-formed address passes
        // for the same kind below.
        assertFalse(AppUtils.isValidRecipient("  ", 2));
        // SMS: a number of three digits or more; + only in front.
        assertTrue(AppUtils.isValidRecipient("+1 (555) 010-1", 16));
        // Star and hash count as a number too, as spaces, parentheses and dashes do in the case
        // above.
        assertTrue(AppUtils.isValidRecipient("*72#", 16));
        // Two digits is below the three-digit minimum.
        assertFalse(AppUtils.isValidRecipient("12", 16));
        // A plus sign after the first character makes the number invalid.
        assertFalse(AppUtils.isValidRecipient("1+555", 16));
        // Letters mixed into the digits are rejected.
        assertFalse(AppUtils.isValidRecipient("bob555", 16));
        // Broadcast to all: the user's own domain.
        assertTrue(AppUtils.isValidRecipient("Example.com", 8));
        assertFalse(AppUtils.isValidRecipient("other.com", 8));
        // Others: one address with a dotted domain, or a number.
        assertTrue(AppUtils.isValidRecipient("bob@example.com", 2));
        // A plain number is accepted for kind 32 as well as for SMS.
        assertTrue(AppUtils.isValidRecipient("5550101", 32));
        // A doubled @ and, on the next line, a domain without a dot are both rejected.
        assertFalse(AppUtils.isValidRecipient("bob@@example.com", 2));
        assertFalse(AppUtils.isValidRecipient("bob@example", 2));
    }

    @Test
    public void displayNameFollowsTheNameOrderPreference() throws Exception {
        // org.json accepts this lenient form, with unquoted keys and single-quoted strings. The
        // second argument is passed as null.
        Contact ann = Contact.fromJson(new JSONObject("{id:'x1',firstName:'Ann',lastName:'Lee',"
                + "numbers:[{label:'Mobile',number:'+15550181'},{label:'Extension',number:'181'}]}"), null);
        assertEquals("Ann Lee", AppUtils.getDisplayName(ann));
        // A static switch: turning it off gives the last name first, separated by a comma.
        AppUtils.displayFirstNameFirst = false;
        assertEquals("Lee, Ann", AppUtils.getDisplayName(ann));
        // With an empty last name, neither a comma nor a space is left over.
        ann.setLastName("");
        assertEquals("Ann", AppUtils.getDisplayName(ann));
        // An explicit display name wins over the first and last names, whatever the order setting.
        ann.setDisplayName("Dr. Ann");
        assertEquals("Dr. Ann", AppUtils.getDisplayName(ann));
        // A number of the kind asked for; else the first number only when any number will do.
        assertEquals("181", AppUtils.getContactNumber(ann, 4, false));
        assertNull(AppUtils.getContactNumber(ann, 2, false));
        assertEquals("+15550181", AppUtils.getContactNumber(ann, 2, true));
    }

    @Test
    public void ownMessageBySenderFlagOrOwnAddress() {
        MessageBean message = new MessageBean();
        // The match ignores case and the "/tablet" suffix after the address.
        message.setFrom("Alice@Example.COM/tablet");
        assertTrue(AppUtils.isOwnMessage(message));
        message.setFrom("bob@example.com");
        assertFalse(AppUtils.isOwnMessage(message));
        // The sender flag makes the message the user's own even though it names bob as sender.
        message.setIsSender(true);
        assertTrue(AppUtils.isOwnMessage(message));
        // A null message is answered false; it does not throw.
        assertFalse(AppUtils.isOwnMessage(null));
    }
}
