/*
 * Gives the app's screens one base for hosting dialogs and content fragments. Subclasses start
 * their onCreate with initLayout. They then reach dialogs through getDialogLauncher and screen
 * changes through getNavigator; both are created on first use and kept. Work that touches
 * fragments goes through runWhenReady: it is handed to the main thread, runs at once when isReady
 * holds, and otherwise waits in pendingActions until onPostResume drains them in order. onDestroy
 * drops queued and posted work, so none of it runs after the activity is gone.
 */
package org.belrito.iris.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Window;

import androidx.annotation.ColorRes;
import androidx.annotation.LayoutRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;

import com.belrito.android.umslibrary.model.ConfigDetailsBean;
import com.belrito.android.umslibrary.model.DeploymentModel;
import com.momentum.mobility.connect.and.R;

import org.belrito.iris.util.AppUtils;
import org.belrito.iris.util.BrandingUtils;
import org.belrito.iris.util.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;

import sdk.common.core.logging.AppLog;

/**
 * Base of the app's screens that host dialogs and content fragments: sets the layout and status
 * bar, shows dialogs once each, knows the deployment target of the configuration, navigates
 * between content fragments, and runs work on the main thread only while the activity can take
 * it (fragment transactions need a resumed activity whose state is not saved).
 */
public class DialogHostActivity extends AppCompatActivity {
    private static final String TAG = DialogHostActivity.class.getSimpleName();

    /** The preference the last known deployment target is kept under (its TargetType index). */
    public static final String KEY_LANDING_PAGE = "landing_page";
    /** The tag of the dialog that hosts content screens on tablets. */
    public static final String COMMON_DIALOG_TAG = "CommonDialogFragment";
    /** The tag of the fragment that holds the detail pane on tablets. */
    public static final String SPLIT_VIEW_TAG = "SplitViewFragment";

    /**
     * Bound to the main looper, so work posted from any thread runs on the UI thread; onDestroy
     * clears every message it holds.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** Work waiting for the activity to be ready, in the order it was asked for. */
    private final List<Runnable> pendingActions = new ArrayList<>();
    /**
     * Created lazily by getDialogLauncher and then reused, so all of the activity's dialogs go
     * through one presenter.
     */
    private DialogPresenter dialogLauncher;
    private FragmentNavigator navigator;

    /**
     * Opens screens in the content frame, or as dialogs when they are dialogs.
     */
    public class FragmentNavigator {
        private boolean backEnabled = true;

        /**
         * A dialog fragment is shown as a dialog (once under its tag); any other replaces the
         * content frame of the content screens' manager and goes on its back stack under the tag,
         * so Back returns to the screen before.
         */
        public void showFragment(Fragment fragment, String tag) {
            // Dialog fragments never enter the content frame or the back stack, and the presenter
            // skips them when a fragment with the tag is already there.
            if (fragment instanceof DialogFragment) {
                getDialogLauncher().show((DialogFragment) fragment, tag);
                return;
            }
            // Null unless the tablet hosting dialog is showing, in which case the screen replaces
            // the frame inside that dialog; otherwise the activity's own manager takes it.
            FragmentManager manager = getContentFragmentManager();
            if (manager == null) {
                manager = getSupportFragmentManager();
            }
            FragmentTransaction transaction = manager.beginTransaction();
            // The first pair animates the forward change; the second pair animates the reverse
            // change when Back pops this entry.
            transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left,
                    R.anim.slide_in_left, R.anim.slide_out_right);
            transaction.replace(R.id.content_frame, fragment, tag);
            transaction.addToBackStack(tag);
            // Commits without throwing even when the activity's state is already saved; a change
            // made then is not part of the saved state.
            transaction.commitAllowingStateLoss();
            setBackEnabled(true);
        }

        /**
         * Whether the screen shown can go back; a landing screen turns it off. The toolbar shows
         * no up arrow for it: like every screen opened from the side menu, the screen goes back
         * with the Back key, and the home screen sets the toolbar's navigation icon itself
         * (setHomeButton / updateHomeButton).
         */
        public void setBackEnabled(boolean enabled) {
            backEnabled = enabled;
        }
    }

    /**
     * Runs the activity's creation (the platform's onCreate) with savedInstanceState and sets the
     * layout; a subclass's onCreate starts with it instead of calling super.onCreate.
     */
    protected void initLayout(@LayoutRes int layoutResId, Bundle savedInstanceState) {
        // AppCompatActivity's creation has to come before setContentView, and this order keeps
        // that true for every subclass that starts here.
        super.onCreate(savedInstanceState);
        setContentView(layoutResId);
    }

    /**
     * Colours the status bar with the branded colour of the colour resource.
     */
    public void setStatusBarColor(@ColorRes int colorResId) {
        Window window = getWindow();
        // getWindow can be null before the activity is attached, and then the colour is left
        // unchanged.
        if (window != null) {
            window.setStatusBarColor(BrandingUtils.getColor(this, colorResId));
        }
    }

    public DialogPresenter getDialogLauncher() {
        if (dialogLauncher == null) {
            dialogLauncher = DialogPresenter.from(this);
        }
        return dialogLauncher;
    }

    public FragmentNavigator getNavigator() {
        if (navigator == null) {
            navigator = new FragmentNavigator();
        }
        return navigator;
    }

    /**
     * A dialog with a title, a message and OK.
     */
    public AlertDialog showInfoDialog(String title, String message) {
        // A finishing activity gets no dialog and the caller receives null, so callers must check
        // the result before using it.
        if (isFinishing()) {
            return null;
        }
        return new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    public ConfigDetailsBean getConfigDetails() {
        return AppUtils.getConfigDetails();
    }

    /**
     * The screen the deployment lands on: the configuration's target, kept for the next start;
     * before a configuration is loaded, the target kept last time; messaging when none is known.
     */
    public DeploymentModel.TargetType getTargetType() {
        ConfigDetailsBean config = getConfigDetails();
        // Each link of the chain can be missing before the configuration is loaded, and any null
        // falls through to the stored value.
        if (config != null && config.getDeploymentModel() != null && config.getDeploymentModel().getTargetType() != null) {
            DeploymentModel.TargetType type = config.getDeploymentModel().getTargetType();
            // Written only when the value differs, so repeated calls do not rewrite the
            // preference. The value is the enum's ordinal, so it depends on the declaration order
            // of TargetType.
            if (PreferenceUtils.getInt(KEY_LANDING_PAGE, -1) != type.ordinal()) {
                PreferenceUtils.putInt(KEY_LANDING_PAGE, type.ordinal());
            }
            return type;
        }
        int stored = PreferenceUtils.getInt(KEY_LANDING_PAGE, -1);
        DeploymentModel.TargetType[] types = DeploymentModel.TargetType.values();
        // A stored index outside the enum gives MESSAGING, and so does the default -1 when nothing
        // was ever stored. For example, 5 with three constants falls back to MESSAGING.
        return stored >= 0 && stored < types.length ? types[stored] : DeploymentModel.TargetType.MESSAGING;
    }

    /**
     * The manager of the content screens shown in the hosting dialog (tablets): the child manager
     * of the dialog tagged CommonDialogFragment while it shows; null otherwise, and the caller
     * uses the activity's own.
     */
    public FragmentManager getContentFragmentManager() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(COMMON_DIALOG_TAG);
        // A hosting dialog that is added but not yet showing, or no longer showing, counts as
        // absent, so navigation goes to the activity's frame.
        if (fragment instanceof DialogFragment && fragment.isAdded() && ((DialogFragment) fragment).getDialog() != null
                && ((DialogFragment) fragment).getDialog().isShowing()) {
            return fragment.getChildFragmentManager();
        }
        return null;
    }

    /**
     * The manager of the detail pane (tablets): the child manager of the fragment tagged
     * SplitViewFragment; null when there is none.
     */
    public FragmentManager getDetailFragmentManager() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(SPLIT_VIEW_TAG);
        return fragment != null && fragment.isAdded() ? fragment.getChildFragmentManager() : null;
    }

    /**
     * Whether fragment transactions and dialogs can run now: the activity is resumed, not
     * finishing, and its state is not saved.
     */
    public boolean isReady() {
        // isStateSaved turns true after onSaveInstanceState, and a commit then would throw; that
        // is why such work waits for the next resume.
        return getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED) && !isFinishing()
                && !getSupportFragmentManager().isStateSaved();
    }

    /**
     * Runs the work on the main thread after the current message, unless the activity is
     * finishing or destroyed by then.
     */
    public void postSafely(Runnable action) {
        // The finishing and destroyed checks run when the message is handled, not when it is
        // posted, because the activity may end in between.
        mainHandler.post(() -> {
            if (!isFinishing() && !isDestroyed()) {
                action.run();
            }
        });
    }

    /**
     * Runs the work on the main thread: at once when called there, else posted. Nothing runs for
     * a finishing activity.
     */
    public void invokeOnUi(Runnable action) {
        // On the main thread the action runs inline, before invokeOnUi returns; elsewhere it waits
        // for its message. Only isFinishing is checked on the inline path.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            if (!isFinishing()) {
                action.run();
            }
        } else {
            postSafely(action);
        }
    }

    /**
     * Runs the work now when the activity is ready, else as soon as it is (at its next resume).
     * Work asked for from another thread is handed to the main thread first.
     */
    public void runWhenReady(Runnable action) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // Reposting the same call makes the readiness check and the queue insertion both
            // happen on the main thread, where the lifecycle state changes.
            mainHandler.post(() -> runWhenReady(action));
            return;
        }
        if (isReady()) {
            action.run();
        } else {
            // The lock guards the list against cancelRunnable, which any thread may call.
            synchronized (pendingActions) {
                pendingActions.add(action);
            }
        }
    }

    /**
     * Runs an action the SDK asks for (restore the default screen ...): on the main thread, when
     * the activity is ready.
     */
    public void runAction(Runnable action) {
        runWhenReady(action);
    }

    /**
     * Drops the work if it was posted or is waiting for the activity to be ready.
     */
    public void cancelRunnable(Runnable action) {
        mainHandler.removeCallbacks(action);
        synchronized (pendingActions) {
            pendingActions.remove(action);
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        List<Runnable> ready;
        synchronized (pendingActions) {
            // Copied and cleared under the lock, then run outside it. An action that queues more
            // work adds to the new, empty list, and that work waits for the next resume instead of
            // running in this loop.
            ready = new ArrayList<>(pendingActions);
            pendingActions.clear();
        }
        for (Runnable action : ready) {
            try {
                action.run();
            } catch (RuntimeException e) {
                AppLog.error(TAG, "Deferred action failed", e);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The null token removes every callback and message of this handler, including the
        // wrappers posted by postSafely and runWhenReady.
        mainHandler.removeCallbacksAndMessages(null);
        synchronized (pendingActions) {
            pendingActions.clear();
        }
        super.onDestroy();
    }
}
