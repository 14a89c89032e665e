/*
 * Base for settings screens whose values are kept only on Save. A subclass supplies saveSettings,
 * and onSaveClicked runs it and closes the screen when it succeeds. Save is reached in one of two
 * ways. Under a BaseDialogFragment parent it is a toolbar menu item. Otherwise it is the home
 * screen's content-toolbar button, which gets this screen's listener in onResume and loses it in
 * onPause, so only the resumed screen answers it.
 */
package org.belrito.iris.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

import com.momentum.mobility.connect.and.R;

import sdk.common.core.logging.AppLog;

/**
 * Base of the settings screens that edit values and keep them only when the user saves: while
 * such a screen is shown the home screen turns its toolbar's cancel button into Save, and the
 * screen makes that button save its values and, when they were accepted, close the screen. In a
 * dialog, Save is a menu item of the dialog's toolbar instead.
 */
public abstract class EditableSettingsFragment extends BaseFragment {

    /**
     * Saves the values the screen shows.
     *
     * @return true when they were saved and the screen can close, false to stay (for example on
     * an invalid value, which the screen points out itself)
     */
    protected abstract boolean saveSettings();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inside a dialog (the tablet's menu screens) the home toolbar is out of reach, so Save
        // goes into the dialog's toolbar as a menu item.
        setHasOptionsMenu(getParentFragment() instanceof BaseDialogFragment);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The Save item is added in code and is requested only when onCreate set setHasOptionsMenu
        // to true.
        menu.add(Menu.NONE, R.id.action_save_settings, Menu.NONE, R.string.save)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.action_save_settings) {
            onSaveClicked();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        View save = saveButton();
        if (save != null) {
            save.setOnClickListener(v -> onSaveClicked());
        }
    }

    @Override
    public void onPause() {
        // The next screen decides what the button does; the home screen hides it on the others.
        View save = saveButton();
        if (save != null) {
            save.setOnClickListener(null);
        }
        super.onPause();
    }

    /**
     * The text button of the home screen's content toolbar (both toolbars carry one).
     */
    private View saveButton() {
        Activity activity = getActivity();
        View toolbar = activity != null ? activity.findViewById(R.id.content_tool_bar) : null;
        // Null when the fragment is detached or the activity lacks either view; onResume and
        // onPause then leave the button alone.
        return toolbar != null ? toolbar.findViewById(R.id.toolbar_cancel) : null;
    }

    void onSaveClicked() {
        // A click can arrive after the screen was removed; it is then ignored.
        if (!isAdded()) {
            return;
        }
        if (saveSettings()) {
            close();
        } else {
            AppLog.debug(getClass().getSimpleName(), "Settings not saved");
        }
    }

    /**
     * Takes the screen off the stack it was shown on.
     */
    protected void close() {
        FragmentManager fm = getParentFragmentManager();
        // popBackStack throws once the state is saved, so in that case the screen stays open
        // instead.
        if (!fm.isStateSaved()) {
            fm.popBackStack();
        }
    }
}
