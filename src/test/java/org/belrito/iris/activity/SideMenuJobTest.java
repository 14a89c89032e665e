/*
 * Walks every row of the side menu and checks what each one opens: a screen, a call, a page or a
 * dialog. After each row it checks that Back or ending the call returns to the WEB_VIEW landing
 * page. Rows are bound into fresh view holders through the menu's adapter, so a row can be read
 * without scrolling. ENTRIES must list the text rows in menu order, dividers left out. The second
 * test toggles the outgoing call option through the row's switch and through a tap on the row.
 */
package org.belrito.iris.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrito.android.common.calls.CallSettings;
import com.momentum.mobility.connect.and.R;

import org.belrito.iris.AppRunner;
import org.belrito.iris.fragments.AboutFragment;
import org.belrito.iris.fragments.CallForwardFragment;
import org.belrito.iris.fragments.CallSettingsFragment;
import org.belrito.iris.fragments.DialPadFragment;
import org.belrito.iris.fragments.DirectoryFragment;
import org.belrito.iris.fragments.FavoritesFragment;
import org.belrito.iris.fragments.GroupsFragment;
import org.belrito.iris.fragments.MessagesFragment;
import org.belrito.iris.fragments.NavigationFragment;
import org.belrito.iris.fragments.PersonalAssistantFragment;
import org.belrito.iris.fragments.PreferencesFragment;
import org.belrito.iris.fragments.RecentCallsFragment;
import org.belrito.iris.fragments.RoomListFragment;
import org.belrito.iris.fragments.SupportLinksFragment;
import org.belrito.iris.fragments.WebViewFragment;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import platform.core.services.chat.ChatCenter;

/**
 * Job 2 and 16: the side menu's entries, each opening its screen, and its outgoing call option
 * switch.
 */
@RunWith(RobolectricTestRunner.class)
public class SideMenuJobTest {

    /**
     * The rows in menu order and what each opens: a screen class, a call to a number ("tel:"),
     * an opened page (a URL), or nothing (a header).
     */
    private static final Object[][] ENTRIES = {
            {"Messages", MessagesFragment.class},
            {"Call my room", "tel:+15550900"},
            {"Dial pad", DialPadFragment.class},
            {"Recent calls", RecentCallsFragment.class},
            {"Voicemail", "tel:*62"},
            {"Call over the internet", null},
            {"Pull call", "tel:*11"},
            {"Directory", DirectoryFragment.class},
            {"Favorites", FavoritesFragment.class},
            {"Groups", GroupsFragment.class},
            {"Rooms and meetings", RoomListFragment.class},
            {"Help", "https://support.example.com/help?lang=en"},
            {"Self-care portal", "https://portal.example.com/?user=alice"},
            {"Call settings", CallSettingsFragment.class},
            {"Call forwarding", CallForwardFragment.class},
            {"Personal assistant", PersonalAssistantFragment.class},
            {"Preferences", PreferencesFragment.class},
            {"Location", NavigationFragment.class},
            {"Help and info", null},
            {"Help", "https://www.example.com/help"},
            {"About", AboutFragment.class},
    };

    /**
     * Starts with the "native" outgoing call option, which the second test expects to read as
     * OPTION_CELLULAR.
     */
    private static HomeScreenActivity launch(String target) throws Exception {
        JSONObject data = AppRunner.defaultData();
        data.getJSONObject("config").put("deploymentTarget", target);
        data.getJSONObject("callSettings").put("outgoingCallOption", "native");
        AppRunner.useData(data);
        AppRunner.storeSignInOfData();
        return AppRunner.launch();
    }

    /**
     * Creates and binds a new holder straight from the adapter, so any position can be read
     * whether or not the RecyclerView has laid it out.
     */
    private static RecyclerView.ViewHolder row(HomeScreenActivity home, int position) {
        RecyclerView menu = home.findViewById(R.id.RecyclerView);
        RecyclerView.ViewHolder holder = menu.getAdapter().createViewHolder(menu, menu.getAdapter().getItemViewType(position));
        menu.getAdapter().bindViewHolder(holder, position);
        return holder;
    }

    @Test
    public void everyEntryOpensItsScreenAndBackReturnsToTheLandingPage() throws Exception {
        HomeScreenActivity home = launch("WEB_VIEW");
        Fragment landing = AppRunner.landingScreen(home);
        WebView page = landing.requireView().findViewById(R.id.web_view);
        int entry = 0;
        int count = ((RecyclerView) home.findViewById(R.id.RecyclerView)).getAdapter().getItemCount();
        // Position 0 is the header and the last position is left out, so the walk covers rows 1 to
        // count minus 2.
        for (int position = 1; position < count - 1; position++) {
            String text = AppRunner.texts(row(home, position).itemView).trim();
            // Rows without text are dividers; they do not advance entry, which keeps ENTRIES
            // aligned with the text rows only.
            if (text.isEmpty()) {
                continue; // a divider
            }
            String label = (String) ENTRIES[entry][0];
            Object expected = ENTRIES[entry++][1];
            assertTrue(text + " at " + label, text.startsWith(label));
            if (label.startsWith("Call over")) {
                continue; // the switch: its own test
            }
            home.onDrawerItemSelected(position);
            AppRunner.idle();
            // A dialog screen (About) is found by AboutFragment.TAG, checked as showing, and
            // closed through its own Back.
            if (expected instanceof Class && DialogFragment.class.isAssignableFrom((Class<?>) expected)) {
                DialogFragment dialog = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag(AboutFragment.TAG);
                assertTrue(label, dialog.getDialog().isShowing());
                dialog.getDialog().onBackPressed();
            } else if (expected instanceof Class) {
                assertEquals(label, expected, home.getSupportFragmentManager().findFragmentById(R.id.content_frame).getClass());
                // No screen opened from the side menu shows an up arrow (Back goes back).
                assertNull(label, ((Toolbar) home.findViewById(R.id.content_tool_bar)).getNavigationIcon());
                home.onBackPressed();
            } else if (expected != null && expected.toString().startsWith("tel:")) {
                // A call row must place a call to the listed number, and the call is ended so that
                // the next call row starts clean.
                assertEquals(label, expected, "tel:" + ChatCenter.getInstance().getActiveCall().getNumber());
                ChatCenter.getInstance().endActiveCall();
            } else if (expected != null) {
                // An external link goes to the browser; the portal opens in the landing page.
                Intent browser = shadowOf(home).getNextStartedActivity();
                // With no started activity, the page must have loaded in the landing WebView.
                String opened = browser != null ? browser.getDataString() : shadowOf(page).getLastLoadedUrl();
                assertTrue(label + ": " + opened, opened.startsWith(expected.toString()));
            }
            AppRunner.idle();
            // Every row must end with an empty content frame, one back-stack entry and the
            // WEB_VIEW landing screen, whatever kind of row it was.
            assertNull(label, home.getSupportFragmentManager().findFragmentById(R.id.content_frame));
            assertEquals(label, 1, home.getSupportFragmentManager().getBackStackEntryCount());
            assertTrue(label, AppRunner.landingScreen(home) instanceof WebViewFragment);
        }
        // Every ENTRIES row was matched to a menu row, so the menu has no missing rows at its end.
        assertEquals(ENTRIES.length, entry);

        // The personal assistant's presence is read from the call settings and saved back.
        AppRunner.pickSideMenuEntry(home, "Personal assistant");
        RadioButton outOfOffice = home.findViewById(R.id.assistant_out_of_office);
        // The assistant starts with no presence, as read from CallSettings.
        assertTrue(((RadioButton) home.findViewById(R.id.assistant_none)).isChecked());
        outOfOffice.performClick();
        assertEquals(CallSettings.ASSISTANT_OUT_OF_OFFICE, CallSettings.getInstance().getPersonalAssistantPresence());
        home.onBackPressed();
        AppRunner.idle();

        // Do Not Disturb turned on elsewhere shows on the call settings row.
        Intent dnd = new Intent(home.getString(R.string.call_fwd_donotdisturb)).putExtra("donotdisturb_value", true);
        // The broadcast action is the string resource; the extra turns Do Not Disturb on.
        LocalBroadcastManager.getInstance(home).sendBroadcast(dnd);
        AppRunner.idle();
        assertTrue(AppRunner.sideMenuEntries(home).contains("Call settings Do Not Disturb is on"));

        // Links the configuration groups share one row that lists them.
        JSONObject data = AppRunner.defaultData();
        // With grouped links, a fresh launch replaces the separate link rows with one "Support
        // links" row that opens a list of them.
        data.getJSONObject("config").getJSONObject("links").put("type", "grouped");
        AppRunner.useData(data);
        home = AppRunner.launch();
        AppRunner.pickSideMenuEntry(home, "Support links");
        Fragment links = home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertTrue(links instanceof SupportLinksFragment);
        assertTrue(AppRunner.texts(links.requireView()).contains("Self-care portal"));

        AppRunner.pickSideMenuEntry(home, "Sign out");
        // Sign out finishes the activity.
        assertTrue(home.isFinishing());
    }

    @Test
    public void theOutgoingCallOptionSwitchTurnsVoipOnAndBack() throws Exception {
        HomeScreenActivity home = launch("MESSAGING");
        // "native" from the data reads as OPTION_CELLULAR.
        assertEquals(CallSettings.OPTION_CELLULAR, CallSettings.getInstance().getOutgoingCallOption());
        int position = -1;
        // The search starts at row 1, past the header, and stops at the first row that starts with
        // the switch's label.
        for (int i = 1; position < 0; i++) {
            position = AppRunner.texts(row(home, i).itemView).startsWith("Call over the internet") ? i : -1;
        }
        CompoundButton slider = row(home, position).itemView.findViewById(R.id.slideswitch);
        assertFalse(slider.isChecked());

        // setChecked fires the switch's listener, which stores OPTION_VOIP.
        slider.setChecked(true);
        AppRunner.idle();
        assertEquals(CallSettings.OPTION_VOIP, CallSettings.getInstance().getOutgoingCallOption());
        // A freshly bound holder shows the stored option, so the switch state is read from
        // CallSettings and not left over from the old view.
        assertTrue(((CompoundButton) row(home, position).itemView.findViewById(R.id.slideswitch)).isChecked());

        // A tap on the row flips it back to the option used before.
        home.onDrawerItemSelected(position);
        AppRunner.idle();
        assertEquals(CallSettings.OPTION_CELLULAR, CallSettings.getInstance().getOutgoingCallOption());
        assertFalse(((CompoundButton) row(home, position).itemView.findViewById(R.id.slideswitch)).isChecked());
    }
}
