/*
 * Types a query into the toolbar's search field and reads all text under the drawer layout, first
 * on the landing screen and then on the directory.
 */
package org.belrito.iris.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MenuItem;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.momentum.mobility.connect.and.R;

import org.belrito.iris.AppRunner;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 3: the toolbar's search narrows the screen shown to what matches the query.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchJobTest {

    /**
     * Expands the search action and sets the query without submitting it (false), so the filtering
     * must follow the text change alone. It returns the text of the whole drawer layout.
     */
    private static String search(HomeScreenActivity home, String query) throws Exception {
        MenuItem item = ((Toolbar) home.findViewById(R.id.content_tool_bar)).getMenu().findItem(R.id.action_search);
        item.expandActionView();
        ((SearchView) item.getActionView()).setQuery(query, false);
        AppRunner.idle();
        return AppRunner.texts(home.findViewById(R.id.DrawerLayout));
    }

    @Test
    public void aQueryShowsTheMatchingConversationsThenContacts() throws Exception {
        AppRunner.useData(AppRunner.defaultData());
        AppRunner.storeSignInOfData();
        HomeScreenActivity home = AppRunner.launch();
        String all = AppRunner.texts(AppRunner.landingScreen(home).requireView());
        assertTrue(all, all.contains("Bob Baker") && all.contains("Team"));

        // The lowercase "team" matches "Team", so the match ignores case.
        String shown = search(home, "team");
        assertTrue(shown, shown.contains("Team"));
        assertFalse(shown, shown.contains("Bob Baker"));

        AppRunner.pickSideMenuEntry(home, "Directory");
        // "fos" matches the middle of a contact's name, so the match is not limited to the start
        // of the name.
        shown = search(home, "fos");
        assertTrue(shown, shown.contains("Frank Foster"));
        assertFalse(shown, shown.contains("Erin Evans"));
    }
}
