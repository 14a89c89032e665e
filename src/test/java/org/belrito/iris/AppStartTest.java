/*
 * Loads the data file, stores its account's sign-in and starts the app, then saves a screenshot
 * and prints the title, the deployment target, the landing screen with its texts and the side
 * menu. The printing comes before the assertions, so the output is there even when one fails. The
 * assertions require an activity that is not finishing, more than three menu rows and the landing
 * fragment that landingScreenOf names for the activity's target type.
 */
package org.belrito.iris;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;

import com.belrito.android.umslibrary.model.DeploymentModel;
import com.momentum.mobility.connect.and.R;

import java.io.File;
import java.util.List;

import org.belrito.iris.activity.HomeScreenActivity;
import org.belrito.iris.fragments.DialPadFragment;
import org.belrito.iris.fragments.MessagesFragment;
import org.belrito.iris.fragments.RecentCallsFragment;
import org.belrito.iris.fragments.WebViewFragment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import sdk.common.core.standin.StandInServer;

/**
 * The README's start: the app signed in with the stored sign-in of the data file's account
 * (system property iris.data, else stubs/data/server.json), a screenshot of the window
 * (iris.screenshot, else target/start.png) and what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStartTest {

    @Test
    public void startsSignedInOnTheLandingScreenOfTheDeploymentTarget() throws Exception {
        StandInServer.load();
        AppRunner.storeSignInOfData();
        HomeScreenActivity home = AppRunner.launch();

        // A relative path resolves against the working directory, which is why the absolute path
        // is printed below.
        File screenshot = new File(System.getProperty("iris.screenshot", "target/start.png"));
        AppRunner.screenshot(home, screenshot);
        List<String> menu = AppRunner.sideMenuEntries(home);
        Fragment landing = AppRunner.landingScreen(home);
        System.out.println("Screenshot: " + screenshot.getAbsolutePath());
        System.out.println("Title: " + AppRunner.texts(home.findViewById(R.id.menu_tool_bar)).trim());
        System.out.println("Deployment target: " + home.getTargetType());
        System.out.println("Landing screen: " + (landing == null ? "none" : landing.getClass().getSimpleName()
                + " (" + AppRunner.texts(landing.requireView()).trim() + ")"));
        System.out.println("Side menu: " + String.join(" | ", menu));

        assertFalse(home.isFinishing());
        assertTrue(menu.size() > 3);
        assertEquals(landingScreenOf(home.getTargetType()), landing.getClass());
    }

    /**
     * Maps each target type to the fragment expected in the landing frame; every type not listed
     * here expects MessagesFragment.
     */
    private static Class<?> landingScreenOf(DeploymentModel.TargetType target) {
        switch (target) {
            case WEB_VIEW:
                return WebViewFragment.class;
            case RECENT_CALLS:
                return RecentCallsFragment.class;
            case DIAL_PAD:
                return DialPadFragment.class;
            default:
                return MessagesFragment.class;
        }
    }
}
