/*
 * Drives AppLaunchHelper.canLaunch and handleIntent against preferences and fresh activities.
 * canLaunch allows the signed-in start only with both credentials stored, no logout action and
 * auto-login not turned off. A refused activity is finished. A provisioning link that carries both
 * username and password is allowed even with nothing stored. Handling the link keeps its sign-in,
 * removes the password extra from the intent and turns auto-login on.
 */
package org.belrito.iris.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import org.belrito.iris.util.PreferenceUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * When the home screen may start signed in, and the sign-in a provisioning link brings.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLaunchHelperTest {
    /**
     * JUnit builds a new test instance per test, so each test gets its own helper.
     */
    private final AppLaunchHelper helper = new AppLaunchHelper();

    /**
     * Each check uses a new activity, because a refused one is finished and cannot be reused.
     */
    private static Activity activity() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static Intent signInLink(String username, String password) {
        return new Intent(Intent.ACTION_VIEW)
                .putExtra(PreferenceUtils.KEY_LOGIN_USERNAME, username)
                .putExtra(PreferenceUtils.KEY_LOGIN_PASSWORD, password);
    }

    @Test
    public void launchNeedsAutoSignInAndBothCredentialsAndNoSignOutIntent() {
        PreferenceUtils.putString(PreferenceUtils.KEY_LOGIN_USERNAME, "alice@example.com");
        Activity refused = activity();
        // Only the username is stored, so the launch is refused and the activity finishes.
        assertFalse(helper.canLaunch(refused, new Intent(Intent.ACTION_MAIN)));
        assertTrue(refused.isFinishing());

        PreferenceUtils.putString(PreferenceUtils.KEY_LOGIN_PASSWORD, "alice-secret");
        // Auto-login was never set before this passes, so an unset flag does not block the launch;
        // only an explicit false does, as the null intent check below shows.
        assertTrue(helper.canLaunch(activity(), new Intent(Intent.ACTION_MAIN)));
        assertFalse(helper.canLaunch(activity(), new Intent("action_logout")));
        PreferenceUtils.putBoolean(PreferenceUtils.KEY_AUTO_LOGIN, false);
        assertFalse(helper.canLaunch(activity(), null));
    }

    @Test
    public void aProvisioningLinkSignsInEvenOnAFreshInstall() {
        Intent link = signInLink("bob@example.com", "bob-secret");
        // No credentials are stored yet, but a link carrying both lets the launch through.
        assertTrue(helper.canLaunch(activity(), link));
        helper.handleIntent(activity(), link);
        assertEquals("bob@example.com", helper.getStoredCredentials().getUsername());
        // After the sign-in is stored, the password extra is removed from the link itself.
        assertNull(link.getStringExtra(PreferenceUtils.KEY_LOGIN_PASSWORD));

        // A new link replaces the kept sign-in; one without a password changes nothing.
        helper.handleIntent(activity(), signInLink("carol@example.com", "carol-secret"));
        helper.handleIntent(activity(), signInLink("dan@example.com", ""));
        // The link with an empty password is ignored, so the previous link's username remains.
        assertEquals("carol@example.com", helper.getStoredCredentials().getUsername());
        assertTrue(PreferenceUtils.getBoolean(PreferenceUtils.KEY_AUTO_LOGIN, false));
    }
}
