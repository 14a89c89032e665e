/*
 * Gives content screens shared setup once their view exists: navigation on the layout's own
 * toolbar and, when the parent is a BaseDialogFragment, the options menu inflated into that
 * dialog's toolbar with clicks routed back through onMenuItemSelected. Menu clicks are split by
 * getSpecialMenuItemIds between onCustomMenuItemSelected and onOptionsItemSelected. Network
 * reports are stored in a flag and forwarded to onConnectionChanged, which invalidates the
 * activity's options menu. runOnUiThread and getHostContext guard against work that arrives after
 * detachment.
 */
package org.belrito.iris.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.momentum.mobility.connect.and.R;

import org.belrito.iris.activity.DialogHostActivity;
import org.belrito.iris.util.AppUtils;

/**
 * Base of the content screens. When its view is ready a screen sets up its navigation (the
 * menu icon on a first screen, the back arrow above one) and, when it is hosted in a dialog,
 * puts its menu into the dialog's toolbar. Menu items with action views of their own (the
 * special items) are handled by onCustomMenuItemSelected. The host tells it when the network
 * comes and goes.
 */
public abstract class BaseFragment extends Fragment {
    /**
     * One shared empty array, so the default getSpecialMenuItemIds allocates nothing per call.
     */
    private static final int[] NO_SPECIAL_ITEMS = new int[0];

    private boolean online = true;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // isMainNavigation is evaluated once, at view creation, so the icon reflects the back
        // stack as it is then and is not updated when the stack changes later.
        setupNavigation(isMainNavigation(), R.drawable.action_top_nav_arrow, v -> navigateBack());
        Fragment parent = getParentFragment();
        // Only a direct parent dialog counts, and getToolbar hands over the content's toolbar if
        // the dialog swapped it in.
        if (parent instanceof BaseDialogFragment && ((BaseDialogFragment) parent).getToolbar() != null) {
            configureToolbar(((BaseDialogFragment) parent).getToolbar(), (BaseDialogFragment) parent, this::onMenuItemSelected);
        }
    }

    /**
     * Whether the screen is the first of its stack, which shows the menu icon rather than the
     * back arrow.
     */
    protected boolean isMainNavigation() {
        // When not added it reports a first screen, which avoids getParentFragmentManager throwing
        // for a detached fragment. For example, one entry on the back stack gives false and so the
        // back arrow.
        return !isAdded() || getParentFragmentManager().getBackStackEntryCount() == 0;
    }

    /**
     * Sets up the navigation icon of the screen's own toolbar (R.id.content_tool_bar in its
     * layout): none on a first screen, else the icon, which calls the listener. A screen that
     * uses its host's toolbar overrides this.
     */
    protected void setupNavigation(boolean isMainNav, int iconResId, View.OnClickListener listener) {
        View view = getView();
        // getView is null until onCreateView returns. A layout without content_tool_bar, or with
        // that id on something other than a Toolbar, is left alone.
        View toolbarView = view == null ? null : view.findViewById(R.id.content_tool_bar);
        if (toolbarView instanceof Toolbar) {
            Toolbar toolbar = (Toolbar) toolbarView;
            // An icon id of 0 or less also clears the icon. The listener is set in both cases, but
            // without an icon there is nothing to tap.
            if (isMainNav || iconResId <= 0) {
                toolbar.setNavigationIcon(null);
            } else {
                toolbar.setNavigationIcon(iconResId);
                AppUtils.tintDrawable(toolbar.getNavigationIcon(), R.color.PrimaryText);
            }
            toolbar.setNavigationOnClickListener(listener);
        }
    }

    /**
     * Back within the screen's stack; the activity's Back when the screen is the first.
     */
    protected void navigateBack() {
        if (!isAdded()) {
            return;
        }
        FragmentManager manager = getParentFragmentManager();
        // popBackStack after state is saved would throw, so in that case, as on an empty stack,
        // the activity's Back takes over.
        if (manager.getBackStackEntryCount() > 0 && !manager.isStateSaved()) {
            manager.popBackStack();
        } else {
            requireActivity().onBackPressed();
        }
    }

    /**
     * Puts the screen's options menu into the toolbar of the dialog hosting it; the toolbar's
     * clicks go to the listener. A screen that manages its toolbar itself overrides this.
     */
    protected void configureToolbar(Toolbar toolbar, BaseDialogFragment dialog, Toolbar.OnMenuItemClickListener listener) {
        // Without an options menu on the fragment nothing is touched, so the dialog toolbar keeps
        // whatever menu it had.
        if (!hasOptionsMenu() || getActivity() == null) {
            return;
        }
        Menu menu = toolbar.getMenu();
        // Cleared first so that a repeated call, for example after the view is recreated, does not
        // add the items twice.
        menu.clear();
        // The fragment's menu callbacks are called directly here, outside the activity's options
        // menu flow.
        onCreateOptionsMenu(menu, requireActivity().getMenuInflater());
        onPrepareOptionsMenu(menu);
        toolbar.setOnMenuItemClickListener(listener);
    }

    /**
     * A toolbar item was clicked: special items go to onCustomMenuItemSelected, the others to
     * onOptionsItemSelected.
     */
    protected boolean onMenuItemSelected(MenuItem item) {
        // A linear scan; with the default empty array every item goes to onOptionsItemSelected.
        for (int id : getSpecialMenuItemIds()) {
            if (id == item.getItemId()) {
                return onCustomMenuItemSelected(item);
            }
        }
        return onOptionsItemSelected(item);
    }

    /**
     * Handles a special menu item (one with an action view of its own); false when not handled.
     */
    protected boolean onCustomMenuItemSelected(MenuItem item) {
        return false;
    }

    /**
     * The ids of the menu items that onCustomMenuItemSelected handles; none by default.
     */
    public int[] getSpecialMenuItemIds() {
        return NO_SPECIAL_ITEMS;
    }

    /**
     * The host tells every screen when the network comes or goes; the state is kept and
     * onConnectionChanged is called while the screen is attached.
     */
    public void onNetworkStateChanged(boolean isOnline) {
        online = isOnline;
        if (isAdded()) {
            // While detached only the flag changes; onConnectionChanged is not called again on a
            // later attach.
            onConnectionChanged(isOnline);
        }
    }

    /**
     * The connection changed: the options menu is built again, so actions that need the network
     * follow it. Screens refresh their own content too.
     */
    public void onConnectionChanged(boolean isOnline) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // Rebuilds the activity's options menu only; the dialog toolbar menu that
            // configureToolbar filled is not touched here.
            activity.invalidateOptionsMenu();
        }
    }

    public boolean isOnline() {
        return online;
    }

    /**
     * The hosting activity when it is one of the app's dialog hosts, else null.
     */
    public DialogHostActivity getHostActivity() {
        FragmentActivity activity = getActivity();
        return activity instanceof DialogHostActivity ? (DialogHostActivity) activity : null;
    }

    /**
     * The fragment's context while attached, else the application's.
     */
    public Context getHostContext() {
        Context context = getContext();
        return context != null ? context : AppUtils.getAppContext();
    }

    /**
     * Runs the work on the main thread while the screen is attached; dropped after it is gone.
     */
    public void runOnUiThread(Runnable action) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(() -> {
                // Checked when the work runs, since the screen may be removed between posting and
                // running.
                if (isAdded()) {
                    action.run();
                }
            });
        }
    }
}
