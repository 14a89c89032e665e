/*
 * Seeds password and sign-in expiry days into the account data, launches the home screen, and
 * collects "title: message" from every alert dialog still showing after start. Each test varies
 * only the two day counts against the warning limits given in the class comment, 7 days for the
 * password and 3 for the sign-in.
 */
package org.belrito.iris.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;

import org.belrito.iris.AppRunner;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Job 14: the password and sign-in (token) expiry warnings at start, within the configured
 * number of days (7 and 3) and not before.
 */
@RunWith(RobolectricTestRunner.class)
public class ExpiryJobTest {

    @Test
    public void passwordExpiringWithinTheWarningDaysIsWarned() throws Exception {
        // 3 days is within the 7-day limit, so it is warned; the sign-in's 30 days is past its
        // 3-day limit, so it is not.
        assertEquals(List.of("Password expiry: Your password expires in 3 days. Change it now?"), warningsAtStart(3, 30));
    }

    @Test
    public void signInExpiringWithinTheWarningDaysIsWarned() throws Exception {
        // Two days less the time since the sign-in are one whole day.
        assertEquals(List.of("Sign-in expiry: Your sign-in expires in 1 day. Sign in again before then."),
                warningsAtStart(30, 2));
    }

    @Test
    public void farExpiriesAreNotWarned() throws Exception {
        // 8 is past the 7-day limit and 5 is past the 3-day limit, so neither is warned and the
        // list is empty.
        assertEquals(List.of(), warningsAtStart(8, 5));
    }

    private static List<String> warningsAtStart(int passwordDays, int tokenDays) throws Exception {
        JSONObject data = AppRunner.defaultData();
        data.getJSONObject("account").put("passwordExpiryDays", passwordDays).put("tokenExpiryDays", tokenDays);
        AppRunner.useData(data);
        AppRunner.storeSignInOfData();
        AppRunner.launch();
        List<String> warnings = new ArrayList<>();
        // getShownDialogs also returns dialogs shown earlier and since dismissed, so the isShowing
        // filter keeps only those still open.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // The platform AlertDialog class, so a dialog of another kind is not counted.
            if (dialog instanceof AlertDialog && dialog.isShowing()) {
                warnings.add(shadowOf((AlertDialog) dialog).getTitle() + ": " + shadowOf((AlertDialog) dialog).getMessage());
            }
        }
        return warnings;
    }
}
