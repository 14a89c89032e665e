/*
 * Exercises DialogHostActivity's three rules: the landing target from getTargetType, work queued
 * with runWhenReady until the activity has resumed, and dialogs shown at most once per tag.
 * AccountManager is shared by all tests, so each test ends with a logout, which keeps a sign-in
 * from carrying over into the next test.
 */
package org.belrito.iris.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.belrito.android.umslibrary.model.DeploymentModel.TargetType;

import java.util.ArrayList;
import java.util.List;

import org.belrito.iris.AppRunner;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import client.core.services.managers.AccountManager;
import sdk.common.core.model.Credentials;

/**
 * The screen host's rules: the landing target, work deferred until the screen is resumed, and
 * dialogs shown once per tag.
 */
@RunWith(RobolectricTestRunner.class)
public class DialogHostActivityTest {

    @After
    public void signOut() {
        AccountManager.getInstance().logout();
    }

    @Test
    public void targetIsTheConfiguredOneElseTheOneKeptElseMessaging() throws Exception {
        DialogHostActivity host = Robolectric.buildActivity(DialogHostActivity.class).setup().get();
        // Signed out right after setup, with no configuration received and no target kept, the
        // target falls back to MESSAGING.
        AccountManager.getInstance().logout();
        assertEquals(TargetType.MESSAGING, host.getTargetType());

        JSONObject data = AppRunner.defaultData();
        data.getJSONObject("config").put("deploymentTarget", "DIAL_PAD");
        AppRunner.useData(data);
        // Sign-in returns true for the seeded credentials and brings in the configuration with the
        // DIAL_PAD target.
        assertTrue(AccountManager.getInstance().signIn(new Credentials("alice@example.com", "alice-secret")));
        assertEquals(TargetType.DIAL_PAD, host.getTargetType());
        // Signed out, before the next configuration arrives, the target kept last time holds.
        AccountManager.getInstance().logout();
        assertEquals(TargetType.DIAL_PAD, host.getTargetType());
    }

    @Test
    public void workWaitsForTheResumeUnlessCancelled() {
        // Only created and started, not resumed, so runWhenReady has to queue the work instead of
        // running it.
        ActivityController<DialogHostActivity> controller = Robolectric.buildActivity(DialogHostActivity.class).create().start();
        DialogHostActivity host = controller.get();
        List<String> ran = new ArrayList<>();
        Runnable first = () -> ran.add("first");
        Runnable cancelled = () -> ran.add("cancelled");
        host.runWhenReady(first);
        host.runWhenReady(cancelled);
        // cancelRunnable takes queued work off the queue by identity before it has run.
        host.cancelRunnable(cancelled);
        assertTrue(ran.isEmpty());

        // The queued work runs by the time postResume is done; only the work that was not
        // cancelled shows up in the list.
        controller.resume().postResume();
        assertEquals(List.of("first"), ran);
        // Once the activity has resumed, runWhenReady runs the work at once, so "now" is in the
        // list without any idling.
        host.runWhenReady(() -> ran.add("now"));
        assertEquals(List.of("first", "now"), ran);
    }

    @Test
    public void aDialogIsShownOncePerTag() {
        DialogHostActivity host = Robolectric.buildActivity(DialogHostActivity.class).setup().get();
        // Two shows through the launcher and one through DialogPresenter.from, all with the same
        // tag; idling the main looper runs the pending transactions, so any duplicate would be
        // added by then.
        host.getDialogLauncher().show(new DialogFragment(), "error");
        host.getDialogLauncher().show(new DialogFragment(), "error");
        DialogPresenter.from(host).show(new DialogFragment(), "error");
        shadowOf(Looper.getMainLooper()).idle();

        int shown = 0;
        // Counts every fragment tagged "error"; exactly one means the second and third show were
        // dropped.
        for (Fragment fragment : host.getSupportFragmentManager().getFragments()) {
            shown += "error".equals(fragment.getTag()) ? 1 : 0;
        }
        assertEquals(1, shown);
    }
}
