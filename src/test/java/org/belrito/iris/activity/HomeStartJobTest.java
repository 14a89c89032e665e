/*
 * Launches the home screen once for each deployment target and checks the landing screen and the
 * side menu that come with it. A second test stores a password the server refuses and checks that
 * the app closes and forgets that password. Every launch reseeds the data and stores the sign-in
 * first, so one start does not depend on another.
 */
package org.belrito.iris.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belrito.android.umslibrary.model.DeploymentModel;

import java.util.List;

import org.belrito.iris.AppRunner;
import org.belrito.iris.fragments.DialPadFragment;
import org.belrito.iris.fragments.MessagesFragment;
import org.belrito.iris.fragments.RecentCallsFragment;
import org.belrito.iris.fragments.WebViewFragment;
import org.belrito.iris.util.PreferenceUtils;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import client.core.services.managers.AccountManager;

/**
 * Job 1: the start signed in with the stored sign-in, on the landing screen the configuration's
 * deployment target chooses, with the side menu of the signed-in user.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeStartJobTest {

    @Test
    public void startsOnTheLandingScreenOfEachDeploymentTarget() throws Exception {
        // Target, its landing screen, and the side menu row the landing screen makes redundant.
        Object[][] targets = {
                {"MESSAGING", MessagesFragment.class, "Messages"},
                {"WEB_VIEW", WebViewFragment.class, null},
                {"RECENT_CALLS", RecentCallsFragment.class, "Recent calls"},
                {"DIAL_PAD", DialPadFragment.class, "Dial pad"},
        };
        // Each target gets fresh default data and a new activity, so one target's menu cannot
        // carry over into the next.
        for (Object[] target : targets) {
            JSONObject data = AppRunner.defaultData();
            data.getJSONObject("config").put("deploymentTarget", target[0]);
            AppRunner.useData(data);
            AppRunner.storeSignInOfData();
            HomeScreenActivity home = AppRunner.launch();

            assertFalse(home.isFinishing());
            assertEquals(DeploymentModel.TargetType.valueOf((String) target[0]), home.getTargetType());
            assertEquals(target[1], AppRunner.landingScreen(home).getClass());
            List<String> menu = AppRunner.sideMenuEntries(home);
            // Row 0 is the header with the signed-in user's name; the message argument prints the
            // row on failure.
            assertTrue(menu.get(0), menu.get(0).startsWith("Alice Archer"));
            for (String own : new String[] {"Messages", "Recent calls", "Dial pad"}) {
                boolean listed = menu.stream().anyMatch(entry -> entry.startsWith(own));
                // A row is listed unless it names the landing screen: for DIAL_PAD, "Dial pad" is
                // missing while "Messages" and "Recent calls" are listed; for WEB_VIEW, target[2]
                // is null, so all three are listed.
                assertEquals(target[0] + " " + own, !own.equals(target[2]), listed);
            }
        }
    }

    @Test
    public void aStoredSignInTheServerRefusesClosesTheApp() throws Exception {
        AppRunner.useData(AppRunner.defaultData());
        // The stored password is not the one the data accepts, so the sign-in at start fails.
        AppRunner.storeSignIn("alice@example.com", "not-her-password");
        HomeScreenActivity home = AppRunner.launch();

        // The app closes instead of staying open signed out.
        assertTrue(home.isFinishing());
        assertFalse(AccountManager.getInstance().isLoggedIn());
        // The refused password is not tried again at the next start.
        assertNull(PreferenceUtils.getString(PreferenceUtils.KEY_LOGIN_PASSWORD, null));
    }
}
