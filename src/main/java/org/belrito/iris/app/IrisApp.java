/*
 * Application subclass that publishes itself in a static field during onCreate, prepares shared
 * state and creates the AppLaunchHelper that screens reach through getLaunchHelper. startSession
 * signs in through that helper and opens the messaging connection. logout reverses this: it ends
 * the session, disposes the helper's subscriptions and removes the password, automatic sign-in
 * flag, token expiry, login status and saved deep link.
 */
package org.belrito.iris.app;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;

import org.belrito.iris.datamodel.db.MessageStore;
import org.belrito.iris.util.AppUtils;
import org.belrito.iris.util.LoginState;
import org.belrito.iris.util.PreferenceUtils;

import client.core.services.messaging.SessionManager;
import sdk.common.core.logging.AppLog;
import sdk.common.core.standin.StandInServer;

/**
 * The application: keeps the process-wide instance that helpers reach through
 * AppUtils.getAppContext(), starts the stand-in server state, and owns the sign-in helper, the
 * local store and the session's start and end.
 */
public class IrisApp extends Application {
    private static final String TAG = IrisApp.class.getSimpleName();
    /**
     * Assigned in onCreate; getInstance returns null until then, so static callers must not run
     * earlier.
     */
    private static IrisApp instance;

    private AppLaunchHelper launchHelper;
    /**
     * Volatile, so a value set on a worker thread is seen by the main thread without locking.
     */
    private volatile boolean loggedIn;

    public static IrisApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before the loads below, so code running during them can already call
        // getInstance.
        instance = this;
        // The servers behind the SDK are stand-ins here: their state is read from the data file
        // before any screen asks them for something.
        StandInServer.load();
        // A new process: no home screen has started the fast sign-in yet.
        LoginState.reset();
        launchHelper = new AppLaunchHelper();
    }

    /**
     * How often the character occurs in the text; a null text has none.
     */
    public static int countOccurrences(String text, char character) {
        // Example: "a,b,c" with ',' gives 2; the null test inside the loop condition makes a null
        // text return 0 without a separate branch.
        int count = 0;
        for (int i = 0; text != null && i < text.length(); i++) {
            if (text.charAt(i) == character) {
                count++;
            }
        }
        return count;
    }

    public AppLaunchHelper getLaunchHelper() {
        return launchHelper;
    }

    /**
     * The local store of conversations, messages and contacts.
     */
    public MessageStore getDatabase() {
        return MessageStore.getInstance();
    }

    public NotificationManager getNotificationManager() {
        return (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Starts the session of the stored account: signs in with the stored credentials when nobody
     * is signed in yet and opens the messaging connection. Runs off the main thread; returns
     * whether the session runs.
     */
    public boolean startSession() {
        // signIn returns true at once for a running session, so a repeated call skips the sign-in
        // and calls connect again.
        if (!launchHelper.signIn()) {
            AppLog.info(TAG, "Session not started: the sign-in failed");
            return false;
        }
        SessionManager.getInstance().connect();
        return true;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    /**
     * Signs out: the session ends on the server, the stored password goes (a password that was
     * just changed is stale anyway), the app stops signing in by itself, notifications are
     * cleared and the activity's task closes. The user name stays for the next sign-in.
     */
    public void logout(boolean isPasswordUpdated, Activity activity) {
        // The flag only changes the log line; the same state is removed either way.
        AppLog.info(TAG, "[logout] " + (isPasswordUpdated ? "password changed" : "signing out"));
        SessionManager.getInstance().endSession();
        launchHelper.clear();
        // The user name key stays; until a sign-in is stored again, canLaunch refuses later starts
        // because KEY_AUTO_LOGIN is now false.
        PreferenceUtils.remove(PreferenceUtils.KEY_LOGIN_PASSWORD);
        PreferenceUtils.putBoolean(PreferenceUtils.KEY_AUTO_LOGIN, false);
        PreferenceUtils.remove(PreferenceUtils.KEY_TOKEN_EXPIRY);
        PreferenceUtils.remove("LOGIN_STATUS");
        AppUtils.saveDeepLink(this, "");
        LoginState.reset();
        setLoggedIn(false);
        AppUtils.hideProgress();
        getNotificationManager().cancelAll();
        // finishAffinity closes this activity and those below it in the task; it is skipped for a
        // null activity or one already finishing.
        if (activity != null && !activity.isFinishing()) {
            activity.finishAffinity();
        }
    }
}
