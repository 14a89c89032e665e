package shared.core.lib.ui.fragments;

import androidx.fragment.app.Fragment;

/**
 * Stand-in for the SDK's base of screens that follow the network: the host activity tells every
 * attached screen when the device goes on or off line (HomeScreenActivity.notifyFragmentsOnline),
 * and the screen keeps the last state it was told.
 */
public class NetworkAwareFragment extends Fragment {
    private boolean online = true;

    /**
     * Called by the host on every connectivity change. Subclasses that override it call through,
     * so isOnline stays right.
     */
    public void onNetworkStateChanged(boolean online) {
        this.online = online;
    }

    /**
     * The last state the host reported; true until it reports one.
     */
    public boolean isOnline() {
        return online;
    }
}
