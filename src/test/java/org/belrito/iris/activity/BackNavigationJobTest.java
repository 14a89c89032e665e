/*
 * Two Robolectric tests build the same stack of screens, "Call settings" from the side menu and
 * then its Anywhere row, and check it after a lifecycle change. The first checks after the
 * activity is recreated and then walks the stack back with Back; the second opens another side
 * menu screen while the activity is stopped. Each test writes its own copy of the default data, so
 * changes other tests make to their data don't reach it.
 */
package org.belrito.iris.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.FragmentManager;

import com.momentum.mobility.connect.and.R;

import org.belrito.iris.AppRunner;
import org.belrito.iris.fragments.AnywhereFragment;
import org.belrito.iris.fragments.DirectoryFragment;
import org.belrito.iris.fragments.MessagesFragment;
import org.belrito.iris.fragments.CallSettingsFragment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Job 17: screens opened before the activity is recreated are back after it, and Back walks them
 * to the landing screen.
 */
@RunWith(RobolectricTestRunner.class)
public class BackNavigationJobTest {

    @Test
    public void backWalksTheRestoredStackToTheLandingScreen() throws Exception {
        AppRunner.useData(AppRunner.defaultData());
        AppRunner.storeSignInOfData();
        ActivityController<? extends HomeScreenActivity> controller = AppRunner.launchController();
        AppRunner.pickSideMenuEntry(controller.get(), "Call settings");
        controller.get().findViewById(R.id.anywhere_row).performClick();
        AppRunner.idle();

        // recreate destroys the activity and builds a new one from its saved state, as after a
        // configuration change, so the stack must come back from that saved state alone.
        HomeScreenActivity home = controller.recreate().get();
        AppRunner.idle();
        FragmentManager screens = home.getSupportFragmentManager();
        assertTrue(screens.findFragmentById(R.id.content_frame) instanceof AnywhereFragment);
        assertEquals(3, screens.getBackStackEntryCount());

        home.onBackPressed();
        AppRunner.idle();
        assertTrue(screens.findFragmentById(R.id.content_frame) instanceof CallSettingsFragment);
        home.onBackPressed();
        AppRunner.idle();
        // Once the content frame is empty only the landing screen is left; with the default data
        // that is MessagesFragment.
        assertNull(screens.findFragmentById(R.id.content_frame));
        assertTrue(AppRunner.landingScreen(home) instanceof MessagesFragment);
        // Back on the landing screen puts the app in the background rather than closing it.
        home.onBackPressed();
        assertFalse(home.isFinishing());
    }

    @Test
    public void aSideMenuScreenOpenedWhileStoppedShowsOnReturn() throws Exception {
        AppRunner.useData(AppRunner.defaultData());
        AppRunner.storeSignInOfData();
        ActivityController<? extends HomeScreenActivity> controller = AppRunner.launchController();
        HomeScreenActivity home = controller.get();
        AppRunner.pickSideMenuEntry(home, "Call settings");
        home.findViewById(R.id.anywhere_row).performClick();
        AppRunner.idle();

        // Once stopped, the stack can't be trimmed; the screen opens on it all the same.
        controller.pause().stop();
        // The pick runs while the activity is stopped; the check after restart and resume shows
        // that the Directory screen was put on top of the kept stack and not lost.
        AppRunner.pickSideMenuEntry(home, "Directory");
        controller.restart().resume();
        AppRunner.idle();
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof DirectoryFragment);
    }
}
