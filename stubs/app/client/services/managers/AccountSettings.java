package app.client.services.managers;

import org.json.JSONObject;

import client.core.services.managers.ReconnectManager;
import sdk.common.core.standin.StandInServer;

/**
 * Stand-in for the SDK's account settings: the user's own settings kept on the account server
 * (the stand-in server's "account.settings"), read at refresh().
 */
public class AccountSettings {
    private static AccountSettings instance;
    private boolean hubEnabled;
    private boolean loaded;

    public static synchronized AccountSettings getInstance() {
        if (instance == null) {
            instance = new AccountSettings();
        }
        return instance;
    }

    /**
     * Reads the settings again from the server, as the app does when it comes back to the
     * foreground; the server may also have disabled the account meanwhile, which signs the user
     * out.
     */
    public void refresh() {
        load();
        ReconnectManager.getInstance().checkAccountEnabled();
    }

    private void load() {
        JSONObject settings = StandInServer.section("account").optJSONObject("settings");
        synchronized (this) {
            hubEnabled = settings != null && settings.optBoolean("hubEnabled", false);
            loaded = true;
        }
    }

    /**
     * Whether the user has the hub (shared content) switched on; read from the server the first
     * time it is asked.
     */
    public boolean isHubEnabled() {
        synchronized (this) {
            if (loaded) {
                return hubEnabled;
            }
        }
        load();
        synchronized (this) {
            return hubEnabled;
        }
    }
}
