/*
 * Each tap on the side menu's more shortcut opens a list menu, and choose picks one item from it.
 * Item 0 copies the guest join link, and a toast confirms the copy. Item 1 copies the room
 * invitation, kept to compare with the e-mail. Item 2 starts a chooser wrapping a mailto: SENDTO
 * intent whose text is that same invitation.
 */
package org.belrito.iris.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;

import com.momentum.mobility.connect.and.R;

import org.belrito.iris.AppRunner;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 5, room invitations: the side menu's invitation shortcut copies the guest join link or the
 * invitation to the user's room, or hands the invitation to an e-mail app.
 */
@RunWith(RobolectricTestRunner.class)
public class RoomInvitationJobTest {

    @Test
    public void copiesTheGuestLinkAndTheInvitationAndEmailsIt() throws Exception {
        AppRunner.useData(AppRunner.defaultData());
        AppRunner.storeSignInOfData();
        HomeScreenActivity home = AppRunner.launch();
        ClipboardManager clipboard = (ClipboardManager) home.getSystemService(Context.CLIPBOARD_SERVICE);

        choose(home, 0);
        assertEquals("https://meet.example.com/guest/alice", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(home.getString(R.string.content_copied), ShadowToast.getTextOfLatestToast());

        choose(home, 1);
        // Kept to show that the e-mail body is exactly the copied invitation.
        String invitation = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        assertTrue(invitation, invitation.startsWith("Alice Archer invites you to join the room \"Alice's room\"."));
        assertTrue(invitation, invitation.contains("Join by phone: +15550900"));

        choose(home, 2);
        Intent chooser = shadowOf(home).getNextStartedActivity();
        // The chooser carries the e-mail intent in its EXTRA_INTENT extra.
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("mailto:", email.getDataString());
        assertEquals(invitation, email.getStringExtra(Intent.EXTRA_TEXT));
    }

    /**
     * Taps the shortcut and the item at the position of the menu it opens.
     */
    private static void choose(HomeScreenActivity home, int item) throws Exception {
        // Each tap opens a new dialog, so getLatestAlertDialog picks the one just opened.
        home.findViewById(R.id.shortcut_more_layout).performClick();
        AppRunner.idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        AppRunner.idle();
    }
}
