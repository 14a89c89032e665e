/*
 * Each test seeds the data, stores the sign-in taken from it, launches the home screen and then
 * signs out by one route: the side menu entry, a logout intent sent to the running screen, a local
 * broadcast, or the OK button of the error dialog. Every route must finish the home screen and
 * leave no password stored. The account-disabled route must also leave its reason in the
 * SignOutState singleton. Broadcasts go through the local broadcast manager and the main looper is
 * idled before any check, because delivery is queued rather than immediate.
 */
package org.belrito.iris.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.momentum.mobility.connect.and.R;

import org.belrito.iris.AppRunner;
import org.belrito.iris.util.PreferenceUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import sdk.common.core.auth.state.SignOutState;

/**
 * Job 9: sign-out from the side menu and by the server's broadcasts; the error broadcast's dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class SignOutJobTest {
    private HomeScreenActivity home;

    /**
     * The order matters: the data must be chosen before the sign-in is stored from it, and both
     * must happen before launch, because launching reads them.
     */
    @Before
    public void start() throws Exception {
        AppRunner.useData(AppRunner.defaultData());
        AppRunner.storeSignInOfData();
        home = AppRunner.launch();
    }

    @Test
    public void signOutFromTheMenuEndsTheSession() throws Exception {
        AppRunner.pickSideMenuEntry(home, "Sign out");

        assertTrue(home.isFinishing());
        // With null as the default, a null result shows that nothing is left under the password
        // key.
        assertNull(PreferenceUtils.getString(PreferenceUtils.KEY_LOGIN_PASSWORD, null));
    }

    @Test
    public void logoutIntentToTheRunningScreenSignsOut() throws Exception {
        // The intent is handed straight to onNewIntent, as a running screen receives it, and the
        // idle step lets the sign-out work queued on the main looper finish.
        home.onNewIntent(new Intent("action_logout"));
        AppRunner.idle();

        assertTrue(home.isFinishing());
        assertNull(PreferenceUtils.getString(PreferenceUtils.KEY_LOGIN_PASSWORD, null));
    }

    @Test
    public void accountDisabledBroadcastSignsOutWithItsReason() throws Exception {
        broadcast(new Intent("connect.app.SIGN_OUT_ON_ACCOUNTDISABLED"));

        assertTrue(home.isFinishing());
        assertNull(PreferenceUtils.getString(PreferenceUtils.KEY_LOGIN_PASSWORD, null));
        // SignOutState is a singleton, so the reason set by the broadcast can still be read after
        // the home screen has finished.
        assertEquals(SignOutState.REASON_ACCOUNT_DISABLED, SignOutState.getInstance().getSignOutReason());
    }

    @Test
    public void errorBroadcastShowsItsDialogWhoseOkSignsOut() throws Exception {
        // The action is read from the string resource, so this broadcast matches whatever action
        // the screen registers for. The "error_message" extra becomes the dialog's text.
        broadcast(new Intent(home.getString(R.string.ucaas_error)).putExtra("error_message", "Service unavailable"));

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Service unavailable", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The positive button's sign-out completes only after the queued main-looper work runs.
        AppRunner.idle();
        assertTrue(home.isFinishing());
    }

    /**
     * LocalBroadcastManager.sendBroadcast delivers through a main-thread handler, so receivers run
     * only once AppRunner.idle drains the looper.
     */
    private void broadcast(Intent intent) throws InterruptedException {
        LocalBroadcastManager.getInstance(home).sendBroadcast(intent);
        AppRunner.idle();
    }
}
