package org.belrito.iris.util;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Static access to the app's default shared preferences.
 */
public class PreferenceUtils {

    private static SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(AppUtils.getAppContext());
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return getPreferences().getBoolean(key, defaultValue);
    }

    public static void putBoolean(String key, boolean value) {
        getPreferences().edit().putBoolean(key, value).apply();
    }

    public static String getString(String key, String defaultValue) {
        return getPreferences().getString(key, defaultValue);
    }
}
