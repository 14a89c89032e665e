package client.core.services.managers;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;

import client.core.services.messaging.SessionManager;
import sdk.common.core.logging.AppLog;

/**
 * Stand-in for the SDK's Data Saver helper: follows the system's background-data restriction.
 * While the app's background data is restricted the messaging connection is closed (it would be
 * cut in the background anyway); when the restriction is lifted it is opened again.
 */
public class DataSaverHelper {
    private static final String TAG = "DataSaverHelper";
    private static boolean restricted;

    private DataSaverHelper() {
    }

    /**
     * Called when the system's Data Saver setting changed.
     */
    public static void onRestrictBackgroundChanged(Activity activity) {
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean nowRestricted = manager != null
                && manager.getRestrictBackgroundStatus() == ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED;
        synchronized (DataSaverHelper.class) {
            if (nowRestricted == restricted) {
                return;
            }
            restricted = nowRestricted;
        }
        AppLog.info(TAG, "Background data " + (nowRestricted ? "restricted" : "allowed"));
        if (nowRestricted) {
            SessionManager.getInstance().disconnect();
        } else {
            ReconnectManager.getInstance().reconnect();
        }
    }

    public static synchronized boolean isRestricted() {
        return restricted;
    }
}
