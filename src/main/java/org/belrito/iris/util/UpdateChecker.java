/*
 * Limits checks to one per CHECK_INTERVAL with a timestamp kept in the preferences, then compares
 * the version code stored under KEY_STORE_VERSION with the installed package's version code.
 */
package org.belrito.iris.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import sdk.common.core.logging.AppLog;

/**
 * Asks the app store whether a newer version of the app is out, at most once a day. The store
 * is not reachable from this build: the stand-in answers from the version the store last
 * reported (the preference "store_version_code", none by default), so no update is offered
 * unless one was recorded.
 */
public class UpdateChecker {
    private static final String TAG = UpdateChecker.class.getSimpleName();
    private static final String KEY_LAST_CHECK = "update_last_check";
    private static final String KEY_STORE_VERSION = "store_version_code";
    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms, one day.
     */
    private static final long CHECK_INTERVAL = 24 * 60 * 60 * 1000L;

    private final Context context;

    public UpdateChecker(Context context) {
        // Keeping the application context means a checker made from an activity does not hold on
        // to that activity.
        this.context = context.getApplicationContext();
    }

    /**
     * Checks unless the last check was less than a day ago; returns whether the store has a
     * newer version than the installed one.
     */
    public boolean checkForUpdates() {
        long now = System.currentTimeMillis();
        long lastCheck = PreferenceUtils.getLong(KEY_LAST_CHECK, 0L);
        // A stored 0 means no check yet. Example: with a check at hour 10 and a call at hour 20,
        // the difference is 10 hours, under a day, so the call returns false without comparing
        // anything.
        if (lastCheck > 0 && now - lastCheck < CHECK_INTERVAL) {
            return false;
        }
        // The time is stored before the comparison, so any call within the next day returns false
        // whatever this one found.
        PreferenceUtils.putLong(KEY_LAST_CHECK, now);
        // With no stored store version, -1 is compared, and it is never greater than a
        // non-negative installed version code.
        long storeVersion = PreferenceUtils.getLong(KEY_STORE_VERSION, -1L);
        boolean newer = storeVersion > getInstalledVersion();
        AppLog.info(TAG, newer ? "A newer version is in the store" : "The installed version is current");
        return newer;
    }

    private long getInstalledVersion() {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.getLongVersionCode();
        } catch (PackageManager.NameNotFoundException e) {
            // Long.MAX_VALUE makes storeVersion > installed always false, so a failed lookup never
            // offers an update.
            return Long.MAX_VALUE;
        }
    }
}
