/*
 * Builds the recipients field under two message types. Each field has a limit of two, duplicates
 * off, and four addresses in which the second differs from the first only in letter case. Type 32
 * enforces the limit and never goes over it. Type 2 lets tokens go past the limit and shows the
 * text in the limit colour.
 */
package org.belrito.iris.customviews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import sdk.common.core.model.contact.ContactInfo;

/**
 * The new chat's recipients field: the group limit and no recipient twice.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsCompletionViewTest {

    private static ContactInfo person(String jid) {
        ContactInfo contact = new ContactInfo();
        contact.setJid(jid);
        return contact;
    }

    /**
     * The field is set as the activity's content so it is laid out. The looper is idled after
     * every add because adding a token completes in queued work.
     */
    private static ContactsCompletionView field(int messageType) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ContactsCompletionView field = new ContactsCompletionView(activity);
        activity.setContentView(field);
        field.allowDuplicates(false);
        field.setMaxTokenLimit(2);
        field.setMessageType(messageType);
        field.setDefaultTextColor(Color.BLACK);
        field.setLimitColor(Color.RED);
        for (String jid : new String[]{"bob@example.com", "BOB@example.com", "carol@example.com", "dan@example.com"}) {
            field.addObject(person(jid));
            shadowOf(Looper.getMainLooper()).idle();
        }
        return field;
    }

    @Test
    public void spacesStopAtTheLimitWithoutDuplicates() {
        ContactsCompletionView field = field(32);
        // With the limit enforced, at most two tokens are kept and the field never reports being
        // over.
        assertTrue(field.isLimitEnforced());
        assertEquals(2, field.getObjects().size());
        assertFalse(field.isOverLimit());
    }

    @Test
    public void newMessagesGoOverTheLimitInTheLimitColour() {
        ContactsCompletionView field = field(2);
        assertFalse(field.isLimitEnforced());
        // Three of the four are kept, so the address that differs only in letter case counts as
        // the same recipient. Three is one past the limit of two, which turns the text to the
        // limit colour.
        assertEquals(3, field.getObjects().size());
        assertTrue(field.isOverLimit());
        assertEquals(Color.RED, field.getCurrentTextColor());
    }
}
