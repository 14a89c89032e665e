package app.core.service.managers;

import android.content.Context;
import android.content.SharedPreferences;

import com.belrito.android.umslibrary.model.ConfigDetailsBean;
import com.belrito.android.umslibrary.response.DynamicBrandingResponse;

import org.json.JSONException;
import org.json.JSONObject;

import client.core.services.managers.AccountManager;
import io.reactivex.Observable;
import sdk.common.core.logging.AppLog;
import sdk.common.core.standin.StandInContext;
import sdk.common.core.standin.StandInServer;

/**
 * Stand-in for the SDK's configuration store: fetches the signed-in user's configuration and the
 * branding from the configuration server (the stand-in server's "config" and "branding"
 * sections), keeps the configuration in memory and, on save(), in the app's private storage, so
 * a later start can sign in with the stored configuration.
 */
public class ConfigStore {
    private static final String TAG = "ConfigStore";
    private static final String PREFERENCES = "sdk_config_store";
    private static final String KEY_CONFIG = "config";

    private static ConfigStore instance;
    private ConfigDetailsBean configDetails;

    public static synchronized ConfigStore getInstance() {
        if (instance == null) {
            instance = new ConfigStore();
        }
        return instance;
    }

    /**
     * The configuration fetched or restored last; null before that or after clear().
     */
    public synchronized ConfigDetailsBean getConfigDetails() {
        return configDetails;
    }

    /**
     * Reads the user's configuration from the server. The server hands it only to a signed-in
     * user.
     */
    public synchronized ConfigDetailsBean fetch() {
        if (!AccountManager.getInstance().isLoggedIn()) {
            throw new IllegalStateException("The configuration server needs a signed-in user");
        }
        JSONObject config = StandInServer.section("config");
        try {
            // A copy, so the stored configuration does not change with later server changes.
            configDetails = new ConfigDetailsBean(new JSONObject(config.toString()));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return configDetails;
    }

    /**
     * The branding the configuration server publishes: colours, texts, logo and Xsi addresses.
     * It is public, so no sign-in is needed.
     */
    public DynamicBrandingResponse getBranding() {
        return DynamicBrandingResponse.fromJson(StandInServer.section("branding"));
    }

    /**
     * Drops the configuration, in memory and in storage, so the next fetch starts afresh.
     */
    public synchronized void clear() {
        configDetails = null;
        SharedPreferences preferences = preferences();
        if (preferences != null) {
            preferences.edit().remove(KEY_CONFIG).apply();
        }
    }

    /**
     * Keeps the current configuration in storage; without one, nothing is kept.
     */
    public synchronized void save() {
        SharedPreferences preferences = preferences();
        if (preferences == null) {
            return;
        }
        if (configDetails == null) {
            preferences.edit().remove(KEY_CONFIG).apply();
        } else {
            preferences.edit().putString(KEY_CONFIG, configDetails.toJson().toString()).apply();
        }
    }

    public synchronized boolean hasStoredConfig() {
        SharedPreferences preferences = preferences();
        return preferences != null && preferences.contains(KEY_CONFIG);
    }

    /**
     * Makes the stored configuration the current one; false when none is stored or it cannot be
     * read.
     */
    public synchronized boolean restore() {
        SharedPreferences preferences = preferences();
        String stored = preferences == null ? null : preferences.getString(KEY_CONFIG, null);
        if (stored == null) {
            return false;
        }
        try {
            configDetails = new ConfigDetailsBean(new JSONObject(stored));
            return true;
        } catch (JSONException e) {
            AppLog.error(TAG, "Stored configuration is unreadable", e);
            return false;
        }
    }

    private static SharedPreferences preferences() {
        Context context = StandInContext.get();
        return context == null ? null : context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
