package org.belrito.iris.activity;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

/**
 * Shows dialog fragments for an activity, once each: a dialog already showing under the same tag
 * is not shown again.
 */
public class DialogPresenter {
    private final FragmentActivity activity;

    private DialogPresenter(FragmentActivity activity) {
        this.activity = activity;
    }

    public static DialogPresenter from(FragmentActivity activity) {
        return new DialogPresenter(activity);
    }

    public void show(DialogFragment dialog, FragmentManager fragmentManager, String tag) {
        if (activity.isFinishing() || fragmentManager.isStateSaved() || fragmentManager.findFragmentByTag(tag) != null) {
            return;
        }
        dialog.show(fragmentManager, tag);
    }
}
