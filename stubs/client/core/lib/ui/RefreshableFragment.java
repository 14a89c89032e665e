package client.core.lib.ui;

import shared.core.lib.ui.fragments.NetworkAwareFragment;

/**
 * Stand-in for the SDK's base of screens whose data can be reloaded on request: the host calls
 * refresh() on the screen in its content frame when a dialog over it is dismissed
 * (HomeScreenActivity.updateFragmentsOnDismiss).
 */
public abstract class RefreshableFragment extends NetworkAwareFragment {

    /**
     * Reloads what the screen shows.
     */
    public abstract void refresh();
}
