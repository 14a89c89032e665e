/*
 * Shows dialog fragments at most once per tag. A request is dropped when the activity is
 * finishing, the manager's state is saved, or a fragment already has the tag. Otherwise the dialog
 * is shown and its transaction run at once, so a second request made right after finds it. Each
 * call to from makes a new presenter.
 */
package org.belrito.iris.activity;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

/**
 * Shows dialog fragments for an activity, once each: a dialog already showing under the same tag
 * is not shown again.
 */
public class DialogPresenter {
    /** The tag the call screen's dialog is shown under. */
    public static final String CALL_DIALOG_TAG = "calldialogfragment";

    private final FragmentActivity activity;

    private DialogPresenter(FragmentActivity activity) {
        this.activity = activity;
    }

    public static DialogPresenter from(FragmentActivity activity) {
        return new DialogPresenter(activity);
    }

    public void show(DialogFragment dialog, FragmentManager fragmentManager, String tag) {
        // A saved state would make the commit throw, and an existing fragment under the tag blocks
        // the duplicate whether or not it is showing.
        if (activity.isFinishing() || fragmentManager.isStateSaved() || fragmentManager.findFragmentByTag(tag) != null) {
            return;
        }
        dialog.show(fragmentManager, tag);
        try {
            // show() commits later; run it now so a second request finds the dialog by its tag.
            fragmentManager.executePendingTransactions();
        } catch (IllegalStateException e) {
            // Asked while the manager runs a transaction: the dialog comes with it.
        }
    }

    /**
     * Shows the dialog over the activity itself.
     */
    public void show(DialogFragment dialog, String tag) {
        show(dialog, activity.getSupportFragmentManager(), tag);
    }

    /**
     * Whether the call screen's dialog is up.
     */
    public boolean isCallActive() {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(CALL_DIALOG_TAG);
        // A fragment kept under the tag whose dialog is gone or hidden counts as no call.
        return fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() != null
                && ((DialogFragment) fragment).getDialog().isShowing();
    }
}
