package client.core.services.managers;

import android.content.Context;
import android.net.NetworkInfo;

import client.core.services.messaging.SessionManager;
import sdk.common.core.logging.AppLog;
import sdk.common.core.model.Credentials;
import sdk.common.core.standin.StandInContext;
import sdk.common.core.standin.StandInServer;

/**
 * Stand-in for the SDK's reconnect manager: brings the messaging session back after the network
 * or the app returns, signing in again with the kept credentials when the sign-in was lost. An
 * account the server has disabled meanwhile is signed out instead.
 */
public class ReconnectManager {
    private static final String TAG = "ReconnectManager";
    private static ReconnectManager instance;
    private int attempts;

    public static synchronized ReconnectManager getInstance() {
        if (instance == null) {
            instance = new ReconnectManager();
        }
        return instance;
    }

    /**
     * Reconnects; false when offline, when there is no sign-in to restore, or when the account
     * was disabled (the app is then asked to sign out).
     */
    public boolean reconnect() {
        synchronized (this) {
            attempts++;
        }
        if (!isOnline()) {
            AppLog.debug(TAG, "Offline, reconnect deferred");
            return false;
        }
        if (!checkAccountEnabled()) {
            return false;
        }
        AccountManager accountManager = AccountManager.getInstance();
        if (!accountManager.isLoggedIn()) {
            Credentials credentials = accountManager.getCredentials();
            if (credentials == null || !accountManager.signIn(credentials)) {
                AppLog.info(TAG, "Reconnect failed: no valid sign-in");
                return false;
            }
        }
        boolean connected = SessionManager.getInstance().isConnected() || SessionManager.getInstance().connect();
        if (connected) {
            synchronized (this) {
                attempts = 0;
            }
        }
        return connected;
    }

    /**
     * Checks with the server that the signed-in account is still enabled; a disabled account is
     * signed out (the app receives the account-disabled sign-out broadcast). True when the
     * session may go on.
     */
    public boolean checkAccountEnabled() {
        if (AccountManager.getInstance().isLoggedIn()
                && StandInServer.section("account").optBoolean("disabled", false)) {
            AppLog.info(TAG, "The server disabled the account");
            SessionManager.getInstance().signOutByServer(true);
            return false;
        }
        return true;
    }

    private static boolean isOnline() {
        Context context = StandInContext.get();
        if (context == null) {
            return true;
        }
        NetworkInfo info = CapabilityManager.getNetworkInfo(context);
        return info != null && info.isConnected();
    }
}
