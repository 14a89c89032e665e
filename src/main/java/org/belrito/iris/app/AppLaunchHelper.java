/*
 * Decides whether the home screen may start signed in, and signs in with credentials kept in
 * preferences or carried by a launch intent. canLaunch and handleIntent pass the intent to
 * storeSignIn, which writes its credentials before any sign-in reads them back through
 * getStoredCredentials. signIn, login and both fastLogin variants then call AccountManager and end
 * in onSignedIn, which records branding, token expiry, login status and the own number. signIn and
 * the subscription methods are synchronized on the helper, so sign-ins through signIn never
 * overlap and the CompositeDisposable is swapped or cleared under one lock. The Observables do
 * their work only when subscribed, on whatever scheduler the caller picks.
 */
package org.belrito.iris.app;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import org.belrito.iris.util.AppUtils;
import org.belrito.iris.util.BrandingUtils;
import org.belrito.iris.util.PreferenceUtils;

import app.core.service.managers.ConfigStore;
import client.core.services.managers.AccountManager;
import client.core.services.messaging.SessionManager;
import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import sdk.common.core.logging.AppLog;
import sdk.common.core.model.Credentials;

/**
 * Starts the app signed in. There is no sign-in screen: a sign-in stored the user name and
 * password in the preferences (PreferenceUtils.KEY_LOGIN_USERNAME, KEY_LOGIN_PASSWORD), and this
 * helper signs in with them through the account server, which checks them. It also keeps the
 * subscriptions of the home screen's sign-in work so they are disposed together.
 */
public class AppLaunchHelper {
    private static final String TAG = AppLaunchHelper.class.getSimpleName();

    /** LOGIN_STATUS after a sign-in the server confirmed. */
    public static final int LOGIN_STATUS_ONLINE = 100;
    /**
     * LOGIN_STATUS of a session started without reaching the server: a fast sign-in is tried
     * again when the network comes back, and an expired password does not sign the user out.
     */
    public static final int LOGIN_STATUS_OFFLINE = 101;

    /**
     * Replaced by initialize once disposed, because a disposed CompositeDisposable disposes
     * anything added to it at once instead of keeping it.
     */
    private CompositeDisposable disposables = new CompositeDisposable();

    /**
     * A sign-in the account server refused; the reason is AccountManager's LOGIN_ code.
     */
    public static class LoginException extends Exception {
        public LoginException(int reason) {
            // The reason code lives only in the message text; the exception has no field that
            // exposes it.
            super("Sign-in refused (" + reason + ")");
        }
    }

    /**
     * The credentials a sign-in stored; null when either part is missing.
     */
    public Credentials getStoredCredentials() {
        // Both parts default to null when absent; isComplete decides whether the pair is usable,
        // so callers only have to test the result for null.
        Credentials credentials = new Credentials(PreferenceUtils.getString(PreferenceUtils.KEY_LOGIN_USERNAME, null),
                PreferenceUtils.getString(PreferenceUtils.KEY_LOGIN_PASSWORD, null));
        return credentials.isComplete() ? credentials : null;
    }

    /**
     * Keeps credentials for the next starts, as a sign-in does.
     */
    public void storeCredentials(Credentials credentials) {
        PreferenceUtils.putString(PreferenceUtils.KEY_LOGIN_USERNAME, credentials.getUsername());
        PreferenceUtils.putString(PreferenceUtils.KEY_LOGIN_PASSWORD, credentials.getPassword());
        // Setting the flag back to true undoes what logout clears, so canLaunch accepts the next
        // start.
        PreferenceUtils.putBoolean(PreferenceUtils.KEY_AUTO_LOGIN, true);
    }

    /**
     * Whether the home screen may start signed in: not for a sign-out intent, not after the user
     * signed out or turned automatic sign-in off, not without stored credentials; a sign-in the
     * intent carries (a provisioning link) is stored and allows it. Without a
     * sign-in screen there is nothing else to show, so the activity then closes.
     */
    public boolean canLaunch(Activity activity, Intent intent) {
        // Starts as allowed; each branch below can only refuse, and the first branch that matches
        // decides.
        boolean allowed = true;
        String action = intent == null ? null : intent.getAction();
        // Sign-out actions refuse before the intent is read for credentials, so a sign-out intent
        // that also carried a sign-in would not store it.
        if ("action_logout".equals(action) || "action_de_register".equals(action)) {
            allowed = false;
        } else if (storeSignIn(intent)) {
            AppLog.info(TAG, "Launched with a sign-in");
        } else if (!PreferenceUtils.getBoolean(PreferenceUtils.KEY_AUTO_LOGIN, true)) {
            AppLog.info(TAG, "Automatic sign-in is off");
            allowed = false;
        } else if (getStoredCredentials() == null) {
            AppLog.info(TAG, "No stored sign-in");
            allowed = false;
        }
        // finish is posted to the UI thread, so canLaunch may run on a background thread; with a
        // null activity only the result is returned.
        if (!allowed && activity != null) {
            activity.runOnUiThread(activity::finish);
        }
        return allowed;
    }

    /**
     * Signs in with the stored credentials unless the account is signed in already; returns
     * whether it is. On success the token expiry and the account's own number are stored.
     */
    public synchronized boolean signIn() {
        // Because the method is synchronized, a second caller waits and then finds the account
        // signed in if the first caller succeeded, instead of sending another sign-in.
        AccountManager accountManager = AccountManager.getInstance();
        // An existing session returns true without calling onSignedIn, so on this path branding
        // and preferences are refreshed only by a new sign-in.
        if (accountManager.isLoggedIn()) {
            return true;
        }
        Credentials credentials = getStoredCredentials();
        if (credentials == null || !accountManager.signIn(credentials)) {
            return false;
        }
        onSignedIn();
        return true;
    }

    /**
     * Called after each successful sign-in from signIn and from both fastLogin variants.
     */
    private void onSignedIn() {
        AccountManager accountManager = AccountManager.getInstance();
        // The sign-in fetched the configuration; the branding published with it is applied.
        BrandingUtils.setBranding(ConfigStore.getInstance().getBranding());
        // The branding is applied to the application instance, so it reaches every screen and not
        // only the current one.
        BrandingUtils.applyBranding(IrisApp.getInstance());
        PreferenceUtils.putLong(PreferenceUtils.KEY_TOKEN_EXPIRY, accountManager.getTokenExpiry());
        PreferenceUtils.putInt("LOGIN_STATUS", LOGIN_STATUS_ONLINE);
        AccountManager.Account account = accountManager.getCurrentAccount();
        // The own number is written only when the account has one and none is stored yet, so a
        // number already kept locally is never overwritten.
        if (account != null && !TextUtils.isEmpty(account.getOwnNumber())
                && TextUtils.isEmpty(PreferenceUtils.getOwnNumber(null))) {
            PreferenceUtils.putString(PreferenceUtils.KEY_OWN_NUMBER, account.getOwnNumber());
        }
    }

    /**
     * Signs in (if the session has not already) and emits the credentials used; fails with a
     * LoginException when the server refuses them or none are stored.
     */
    public Observable<Credentials> login() {
        // fromCallable runs the blocking sign-in at subscription time and delivers a thrown
        // LoginException as onError.
        return Observable.fromCallable(() -> {
            if (!signIn()) {
                // The reason is chosen after the failure: with no stored credentials it is
                // LOGIN_MISSING_CREDENTIALS; otherwise AccountManager's last error is passed on.
                throw new LoginException(getStoredCredentials() == null ? AccountManager.LOGIN_MISSING_CREDENTIALS
                        : AccountManager.getInstance().getLastLoginError());
            }
            // Prefers the credentials held by the live session and falls back to the stored ones
            // when AccountManager returns null.
            Credentials credentials = AccountManager.getInstance().getCredentials();
            return credentials != null ? credentials : getStoredCredentials();
        });
    }

    /**
     * Signs in again with the credentials, as after the process was restarted or the network came
     * back, and reopens the messaging connection; emits whether the session runs.
     */
    public Observable<Boolean> fastLogin(Activity activity, Credentials credentials) {
        return Observable.fromCallable(() -> {
            AccountManager accountManager = AccountManager.getInstance();
            // Missing or incomplete credentials end with false rather than an error, unlike login.
            if (credentials == null || !credentials.isComplete()) {
                return false;
            }
            // A running session skips the server sign-in, yet onSignedIn still runs, so each fast
            // sign-in refreshes branding, token expiry and status.
            if (!accountManager.isLoggedIn() && !accountManager.signIn(credentials)) {
                return false;
            }
            onSignedIn();
            // The emitted value is what reinitialize reports, so a signed-in account whose
            // connection fails to reopen emits false.
            return SessionManager.getInstance().reinitialize();
        });
    }

    /**
     * Fast sign-in with the stored credentials; with storedConfig the configuration kept from the
     * last start is used instead of waiting for the server's.
     */
    public Observable<Boolean> fastLogin(Activity activity, boolean storedConfig) {
        // defer postpones both the restore and the credential read until subscription, so
        // credentials stored after the Observable was built are still used.
        return Observable.defer(() -> {
            // When nothing was kept, the restore is skipped and the configuration comes from the
            // server during the sign-in.
            if (storedConfig && ConfigStore.getInstance().hasStoredConfig()) {
                ConfigStore.getInstance().restore();
            }
            return fastLogin(activity, getStoredCredentials());
        });
    }

    /**
     * The stored credentials; fails when none are stored (the user must sign in again).
     */
    public Observable<Credentials> getCredentials() {
        // Reads only the preferences; no server call is made.
        return Observable.fromCallable(() -> {
            Credentials credentials = getStoredCredentials();
            if (credentials == null) {
                throw new LoginException(AccountManager.LOGIN_MISSING_CREDENTIALS);
            }
            return credentials;
        });
    }

    /**
     * An intent that carries a sign-in (extras "login_username" and "login_password", as a
     * provisioning link sends them) replaces the stored one; the extras are removed so the
     * password does not stay in the intent. A deep link that arrives before the sign-in is kept
     * until the session runs.
     */
    public void handleIntent(Activity activity, Intent intent) {
        if (intent == null) {
            return;
        }
        // The result is ignored: any sign-in in the intent is stored, and the deep-link check
        // below runs either way.
        storeSignIn(intent);
        // A link that arrives while already signed in is not saved here.
        if (intent.getData() != null && !AccountManager.getInstance().isLoggedIn()) {
            AppUtils.saveDeepLink(activity, intent.getDataString());
        }
    }

    /**
     * Stores the sign-in the intent carries, if any (the launch checks it before the home screen
     * handles the intent); returns whether there was one.
     */
    private boolean storeSignIn(Intent intent) {
        // The intent extras use the same keys as the preferences.
        String username = intent == null ? null : intent.getStringExtra(PreferenceUtils.KEY_LOGIN_USERNAME);
        String password = intent == null ? null : intent.getStringExtra(PreferenceUtils.KEY_LOGIN_PASSWORD);
        // Both parts must be non-empty; a lone user name or password leaves the stored sign-in
        // unchanged.
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
            return false;
        }
        storeCredentials(new Credentials(username, password));
        // Only the password extra is removed, so a second storeSignIn on the same intent
        // (canLaunch, then handleIntent) finds no password and returns false.
        intent.removeExtra(PreferenceUtils.KEY_LOGIN_PASSWORD);
        AppLog.info(TAG, "Stored the sign-in of " + username);
        return true;
    }

    /**
     * Readies the helper for a new home screen: subscriptions of an earlier one are dropped.
     */
    public synchronized void initialize() {
        // A live container is cleared instead, which disposes its contents but keeps it usable for
        // new subscriptions.
        if (disposables.isDisposed()) {
            disposables = new CompositeDisposable();
        } else {
            disposables.clear();
        }
    }

    /**
     * Subscriptions added here are disposed together by initialize and by clear, which logout
     * calls.
     */
    public synchronized void addDisposable(Disposable disposable) {
        disposables.add(disposable);
    }

    /**
     * The home screen is in front again. If the server ended the session meanwhile (the account
     * was disabled or the token expired), the app is told to sign out.
     */
    public void attach(Activity activity) {
        AccountManager accountManager = AccountManager.getInstance();
        // Both checks are needed: an account that is not signed in has no session to end.
        if (accountManager.isLoggedIn() && accountManager.isSessionInvalid()) {
            AppLog.info(TAG, "The session ended while the app was away");
            SessionManager.getInstance().signOutByServer(false);
        }
    }

    /**
     * Drops the subscriptions, on sign-out.
     */
    public synchronized void clear() {
        disposables.clear();
    }

    /**
     * Settings work runs one task at a time, in order.
     */
    public Scheduler getBackgroundScheduler() {
        return Schedulers.single();
    }

    /**
     * Schedulers.io grows a thread pool as needed, so blocking network calls can run in parallel,
     * unlike the single background thread.
     */
    public Scheduler getNetworkScheduler() {
        return Schedulers.io();
    }
}
