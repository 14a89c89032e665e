/*
 * Wraps the default shared preferences of the app context in static getters and setters, so every
 * class reading a key here sees what any other class wrote. Each put goes through apply: the value
 * is in memory at once, so a following get returns it, while the disk write happens later; flush
 * forces that write. The typed helpers further down fix the default for their key.
 */
package org.belrito.iris.util;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Static access to the app's default shared preferences, and the keys of the values several
 * classes share (the stored sign-in, the own number, the token expiry, the background flags).
 */
public class PreferenceUtils {

    /**
     * The user name a sign-in stored; the app signs in with it at start.
     */
    public static final String KEY_LOGIN_USERNAME = "login_username";
    /**
     * The password a sign-in stored. Signing out removes it, so the next start needs a sign-in.
     */
    public static final String KEY_LOGIN_PASSWORD = "login_password";
    /**
     * False once the user signed out or refused a sign-in error: the app then does not sign in by
     * itself.
     */
    public static final String KEY_AUTO_LOGIN = "autoLogin";
    /** The user's own phone number (the number this device calls from). */
    public static final String KEY_OWN_NUMBER = "own_phone_number";
    /** When the sign-in token expires, in seconds since the epoch. */
    public static final String KEY_TOKEN_EXPIRY = "token_expiry";
    /** When messages were last fetched, in milliseconds since the epoch. */
    public static final String KEY_LAST_SYNC_TIME = "last_sync_time";
    /** Set while the app is in the background. */
    public static final String KEY_IN_BACKGROUND = "app_in_background";

    /**
     * Looked up on every call from AppUtils' application context, so the class keeps no field and
     * always reaches the same default preferences file.
     */
    private static SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(AppUtils.getAppContext());
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return getPreferences().getBoolean(key, defaultValue);
    }

    public static void putBoolean(String key, boolean value) {
        // apply returns before the disk write; until that write happens, a stopped process loses
        // the value, which is what flush guards against.
        getPreferences().edit().putBoolean(key, value).apply();
    }

    public static String getString(String key, String defaultValue) {
        return getPreferences().getString(key, defaultValue);
    }

    public static void putString(String key, String value) {
        getPreferences().edit().putString(key, value).apply();
    }

    public static int getInt(String key, int defaultValue) {
        return getPreferences().getInt(key, defaultValue);
    }

    public static void putInt(String key, int value) {
        getPreferences().edit().putInt(key, value).apply();
    }

    public static long getLong(String key, long defaultValue) {
        return getPreferences().getLong(key, defaultValue);
    }

    public static void putLong(String key, long value) {
        getPreferences().edit().putLong(key, value).apply();
    }

    public static boolean contains(String key) {
        // Tells a stored value from an absent key, which the getters cannot do when the stored
        // value equals the default passed in.
        return getPreferences().contains(key);
    }

    public static void remove(String key) {
        // After removal the next get returns whatever default its caller passes.
        getPreferences().edit().remove(key).apply();
    }

    /**
     * Writes the values put so far to storage before returning (puts are otherwise written in the
     * background), so they survive the process being stopped in the background.
     */
    public static void flush() {
        getPreferences().edit().commit();
    }

    /**
     * The user's own phone number, or the default when none is stored.
     */
    public static String getOwnNumber(String defaultValue) {
        // When KEY_OWN_NUMBER is absent the caller's default comes back unchanged, including null.
        return getString(KEY_OWN_NUMBER, defaultValue);
    }

    /**
     * When the sign-in token expires, in seconds since the epoch; -1 when it does not.
     */
    public static Long getTokenExpiry() {
        return getLong(KEY_TOKEN_EXPIRY, -1L);
    }

    /**
     * When messages were last fetched, in milliseconds since the epoch; 0 (fetch everything)
     * before the first fetch.
     */
    public static long getLastSyncTime() {
        return getLong(KEY_LAST_SYNC_TIME, 0L);
    }

    /**
     * The app is in the foreground again: the flags set when it went to the background go.
     */
    public static void clearBackgroundFlags() {
        // Only KEY_IN_BACKGROUND is removed; afterwards getBoolean(KEY_IN_BACKGROUND, false) gives
        // false.
        getPreferences().edit().remove(KEY_IN_BACKGROUND).apply();
    }
}
