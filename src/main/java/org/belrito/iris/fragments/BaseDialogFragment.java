/*
 * Builds a frame holding a toolbar, an action view, a shadow, a content container, a dimming view
 * and a spinner, then asks the subclass for its content through onCreateContentView and adds it at
 * full size. The toolbar field is shared state: setupToolbar may swap it for one inside the
 * content, after which every toolbar setter and onConnectionChanged act on that one. The search
 * and sliding-layer callbacks only toggle the spinner and the dimming view. Network reports are
 * stored in a flag and forwarded to onConnectionChanged, which prepares the toolbar menu again.
 */
package org.belrito.iris.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.momentum.mobility.connect.and.R;

import org.belrito.iris.customviews.AutoCompleteManager;
import org.belrito.iris.customviews.SlidingLayer;
import org.belrito.iris.util.AppUtils;
import org.belrito.iris.util.BrandingUtils;

import java.util.ArrayList;

import sdk.common.core.model.contact.ContactInfo;

/**
 * Full-screen dialog with a toolbar above the content its subclass creates. A subclass whose
 * content brings its own toolbar hands it to setupToolbar, and the frame's toolbar is hidden.
 * The frame also has a spinner and a dimming layer over the content, which a contact search
 * (AutoCompleteManager) and a sliding layer drive through the listener methods below; it is told
 * when the network comes and goes.
 */
public abstract class BaseDialogFragment extends DialogFragment implements AutoCompleteManager.SearchListener,
        AutoCompleteManager.ProgressListener, AutoCompleteManager.SelectionListener, SlidingLayer.OnCloseListener {
    /**
     * Starts as the frame's toolbar and may be replaced by setupToolbar; the setters, getToolbar
     * and onConnectionChanged always use the current value.
     */
    protected Toolbar toolbar;
    protected View toolbarShadow;
    private TextView toolbarAction;
    private ViewGroup contentFrame;
    private View gradient;
    private View progress;
    /**
     * True until the host reports otherwise, so a dialog opened before any report counts as
     * online.
     */
    private boolean online = true;

    /**
     * Called from onCreateView with the content container as parent. The returned view must not
     * already have a parent, because it is added here; returning null leaves the content area
     * empty.
     */
    public abstract View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View frame = inflater.inflate(R.layout.fragment_base_dialog, container, false);
        toolbar = frame.findViewById(R.id.dialog_tool_bar);
        // Colours come from BrandingUtils at creation; a toolbar passed later to setupToolbar is
        // not recoloured here.
        toolbar.setBackgroundColor(BrandingUtils.getColor(getSafeContext(), R.color.PrimaryBackground));
        toolbar.setTitleTextColor(BrandingUtils.getColor(getSafeContext(), R.color.PrimaryText));
        toolbarAction = frame.findViewById(R.id.toolbar_action);
        toolbarShadow = frame.findViewById(R.id.toolbar_shadow);
        contentFrame = frame.findViewById(R.id.dialog_content);
        gradient = frame.findViewById(R.id.dialog_gradient);
        progress = frame.findViewById(R.id.dialog_progress);
        // All frame views are found before the subclass builds its content, so the subclass may
        // already call the toolbar and content setters from onCreateContentView.
        View content = onCreateContentView(inflater, contentFrame, savedInstanceState);
        if (content != null) {
            contentFrame.addView(content, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        return frame;
    }

    /**
     * Makes the content's own toolbar the one the toolbar setters act on.
     */
    public void setupToolbar(Toolbar contentToolbar) {
        // Passing null or the current toolbar does nothing. The current one is hidden, not
        // removed, so a second call with another content toolbar hides the first content toolbar
        // rather than the frame's.
        if (contentToolbar != null && contentToolbar != toolbar) {
            toolbar.setVisibility(View.GONE);
            toolbar = contentToolbar;
        }
    }

    /**
     * The toolbar the setters act on: the frame's, or the content's own after setupToolbar.
     */
    public Toolbar getToolbar() {
        return toolbar;
    }

    /**
     * Shows or hides the toolbar and its shadow (a screen hides them while the keyboard needs
     * the room).
     */
    public void setToolbarVisibility(int visibility) {
        // Both fields are null before onCreateView, and the call then does nothing. The shadow is
        // always the frame's, even after setupToolbar.
        if (toolbar != null) {
            toolbar.setVisibility(visibility);
        }
        if (toolbarShadow != null) {
            toolbarShadow.setVisibility(visibility);
        }
    }

    /**
     * The navigation icon closes the dialog.
     */
    public void setNavigationIcon(int iconResId) {
        // Unlike setToolbarVisibility, these setters do not check for null, so they need the view
        // created first; after setupToolbar they act on the content's toolbar.
        toolbar.setNavigationIcon(iconResId);
        toolbar.setNavigationOnClickListener(v -> dismiss());
    }

    public void setToolbarTitle(String title) {
        toolbar.setTitle(title);
    }

    public void setToolbarActionVisibility(int visibility) {
        // toolbarAction stays the frame's view even after setupToolbar has swapped the toolbar.
        toolbarAction.setVisibility(visibility);
    }

    public void setContentBackgroundColor(int colorResId) {
        contentFrame.setBackgroundColor(BrandingUtils.getColor(getSafeContext(), colorResId));
    }

    /**
     * The fragment's context while it is attached, else the application's.
     */
    public Context getSafeContext() {
        Context context = getContext();
        // Lets branding lookups and theme calls run before attachment or after detachment, when
        // getContext returns null.
        return context != null ? context : AppUtils.getAppContext();
    }

    /**
     * Runs the work on the main thread while the dialog is attached; dropped after it is gone.
     */
    public void runOnUiThread(Runnable action) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(() -> {
                // Checked when the posted work runs rather than when it is posted, since the
                // dialog may be detached in between.
                if (isAdded()) {
                    action.run();
                }
            });
        }
    }

    // ---------------------------------------------------------------------------------------
    // Network
    // ---------------------------------------------------------------------------------------

    /**
     * The host tells every dialog when the network comes or goes; the state is kept and
     * onConnectionChanged is called while the dialog is attached.
     */
    public void onNetworkStateChanged(boolean isOnline) {
        online = isOnline;
        // While detached only the flag changes. onConnectionChanged is not replayed on a later
        // attach, so isOnline is how to read the state then.
        if (isAdded()) {
            onConnectionChanged(isOnline);
        }
    }

    /**
     * The connection changed: the toolbar's menu is prepared again, so actions that need the
     * network follow it. Subclasses also enable or disable their own actions.
     */
    public void onConnectionChanged(boolean isOnline) {
        if (toolbar != null && toolbar.getMenu() != null && isAdded()) {
            // Runs onPrepareOptionsMenu on the toolbar's existing menu; nothing is inflated again,
            // so items must already be there for their state to change.
            onPrepareOptionsMenu(toolbar.getMenu());
        }
    }

    /**
     * The last network state the host reported (online until told otherwise).
     */
    public boolean isOnline() {
        return online;
    }

    // ---------------------------------------------------------------------------------------
    // Spinner, dimming and search results
    // ---------------------------------------------------------------------------------------

    /**
     * Shows the frame's spinner over the content (a search or a request is running).
     */
    @Override
    public void showProgress() {
        // progress and gradient are null before onCreateView, so these listener calls may arrive
        // early and simply do nothing.
        if (progress != null) {
            progress.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideSpinner() {
        if (progress != null) {
            progress.setVisibility(View.GONE);
        }
    }

    /**
     * Dims the content while something covers part of it (search results, a sliding layer).
     */
    @Override
    public void showGradient() {
        if (gradient != null) {
            gradient.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The covering layer or result list closed: the content is no longer dimmed.
     */
    @Override
    public void onClose() {
        // Only the dimming is removed; a spinner shown by showProgress stays until one of the
        // callbacks below hides it.
        if (gradient != null) {
            gradient.setVisibility(View.GONE);
        }
    }

    /**
     * A search's results arrived; a dialog that shows them itself overrides this, the drop-down
     * of the search field shows them otherwise.
     */
    @Override
    public void onSearchResults(ArrayList<ContactInfo> searchList) {
        // Hides only the spinner; dimming set by showGradient stays until onClose.
        hideSpinner();
    }

    /**
     * The search text was cleared: no search runs any more.
     */
    @Override
    public void onCleared() {
        hideSpinner();
    }

    /**
     * A search finished, with or without results.
     */
    @Override
    public void onLoadFinished() {
        hideSpinner();
    }

    /**
     * A contact was picked from the search results; the search field has added it already, and a
     * dialog that needs more overrides this.
     */
    @Override
    public void onContactSelected(ContactInfo contactInfo) {
        hideSpinner();
    }
}
