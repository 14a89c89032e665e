package platform.core.services.managers;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import app.core.service.managers.ConfigStore;
import client.core.services.managers.AccountManager;
import sdk.common.core.logging.AppLog;

/**
 * Stand-in for the SDK's session helper: knows when the home screen's session is ready (signed
 * in and set up), runs the work the screen deferred until then, and updates the session when the
 * user's own number was added.
 */
public class SessionHelper {
    private static final String TAG = "SessionHelper";

    private static Activity readyActivity;
    private static final List<PendingTask> pending = new ArrayList<>();

    private SessionHelper() {
    }

    /**
     * The screen finished its setup for the signed-in user: the session is ready, and the work
     * deferred for this screen runs now, on its UI thread. Without a sign-in nothing is ready.
     */
    public static void initialize(Activity activity) {
        if (!AccountManager.getInstance().isLoggedIn()) {
            AppLog.info(TAG, "Session not ready: nobody is signed in");
            return;
        }
        List<Runnable> toRun = new ArrayList<>();
        synchronized (SessionHelper.class) {
            readyActivity = activity;
            for (PendingTask task : new ArrayList<>(pending)) {
                if (task.activity == activity) {
                    toRun.add(task.work);
                    pending.remove(task);
                } else if (task.activity.isFinishing() || task.activity.isDestroyed()) {
                    // Work for a screen that is gone is dropped with it.
                    pending.remove(task);
                }
            }
        }
        for (Runnable work : toRun) {
            activity.runOnUiThread(work);
        }
    }

    /**
     * Runs the work on the screen's UI thread once its session is ready: at once when it is
     * already, else when initialize() is called for the screen.
     */
    public static void runWhenReady(Activity activity, Runnable work) {
        synchronized (SessionHelper.class) {
            if (readyActivity != activity || !AccountManager.getInstance().isLoggedIn()) {
                pending.add(new PendingTask(activity, work));
                return;
            }
        }
        activity.runOnUiThread(work);
    }

    public static synchronized boolean isReady(Activity activity) {
        return readyActivity == activity && AccountManager.getInstance().isLoggedIn();
    }

    /**
     * The user's own number was added to their account: the configuration depends on it, so it
     * is fetched again.
     */
    public static void onNumberAdded(Activity activity) {
        if (!AccountManager.getInstance().isLoggedIn()) {
            return;
        }
        ConfigStore.getInstance().fetch();
    }

    private static final class PendingTask {
        final Activity activity;
        final Runnable work;

        PendingTask(Activity activity, Runnable work) {
            this.activity = activity;
            this.work = work;
        }
    }
}
