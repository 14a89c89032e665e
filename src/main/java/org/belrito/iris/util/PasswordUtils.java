/*
 * Builds the address of the password page from the signed-in account's portal and a path string of
 * the build, then opens it through an ACTION_VIEW intent; with no portal the user sees a toast
 * instead.
 */
package org.belrito.iris.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.momentum.mobility.connect.and.R;

import client.core.services.managers.AccountManager;
import sdk.common.core.logging.AppLog;

/**
 * Changing the password happens on the service's self-care portal (the Xsp address the account
 * names); the app opens its password page in the browser.
 */
public final class PasswordUtils {
    private static final String TAG = PasswordUtils.class.getSimpleName();

    private PasswordUtils() {
    }

    /**
     * The portal's password page: the account's portal address with the build's password path;
     * null when the account names no portal.
     */
    public static String getUpdatePasswordUrl(Activity activity) {
        AccountManager.LoginDetails details = AccountManager.getInstance().getLoginDetails();
        // Missing login details and a null or empty portal both lead to null.
        String portal = details == null ? null : details.getXspUrl();
        if (TextUtils.isEmpty(portal)) {
            return null;
        }
        String path = activity.getString(R.string.support_password_path);
        // A slash is inserted only when neither part brings its own: a portal without a trailing
        // slash and the path "pw" give portal + "/pw", while a portal ending in "/" gives portal +
        // "pw".
        return portal.endsWith("/") || path.startsWith("/") ? portal + path : portal + "/" + path;
    }

    public static void launchUpdatePassword(Activity activity) {
        String url = getUpdatePasswordUrl(activity);
        if (url == null) {
            // Logs and shows a long toast instead of opening anything, so the user learns why
            // nothing happened.
            AppLog.info(TAG, "No self-care portal to change the password on");
            AppUtils.showToast(activity, activity.getString(R.string.support_password_portal_missing), android.widget.Toast.LENGTH_LONG);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        AppUtils.launchIntent(intent);
    }
}
